/*
 * Widget that becomes focusable when a scrollable container is attached and stops being focusable
 * when that same container clears it. Only the attached container may change showTop and
 * showBottom, which subclasses read in paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that can be tied to a scrollable container.
 */
public abstract class SelectableWidget extends Widget {

    public boolean showTop;
    public boolean showBottom;
    public ScrollableContainer selection;

    public final ScrollableContainer getSelection() {
        return selection;
    }

    public final void setSelection(final ScrollableContainer selection) {
        // Reattaching the same container does nothing, and attaching a new one repaints only if
        // focusability changed.
        if (this.selection == selection) {
            return;
        }
        this.selection = selection;
        if (selection != null && !isFocusable()) {
            setFocusable(true);
            requestRepaint();
        }
    }

    public final void clearSelection(final ScrollableContainer selection) {
        // A call from any other container is ignored, so a container that is no longer attached
        // cannot detach the current one.
        if (this.selection == selection) {
            this.selection = null;
            if (isFocusable()) {
                setFocusable(false);
                repaintRegion(0, 0,
                        bounds.width, bounds.height);
            }
        }
    }

    public final void setShowEdges(final ScrollableContainer selection, final boolean showTop,
            final boolean showBottom, final boolean reversed) {
        if (this.selection == selection) {
            this.showTop = showTop;
            this.showBottom = showBottom;
        }
    }

    public final void refreshIfSelected() {
        if (selection != null) {
            requestRepaint();
        }
    }

    public abstract void paintContent(Graphics g);

    public final void paint(final Graphics g) {
        paintContent(g);
    }
}
