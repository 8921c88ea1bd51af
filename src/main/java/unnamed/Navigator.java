/*
 * Base layout strategy for the children of a Container model, with focus moves between them.
 * layout() calls the subclass's layoutChildren and asks the model to repaint only when it reports
 * a change, and measure plus the visible-index hooks are left to subclasses. items maps each
 * Widget to its own LayoutHelper, and style holds the navigator's LayoutHelper, which falls back
 * to createDefaultStyle(). findNext and findPrevious look for a child that can take focus and wrap
 * to the other end when wrapAround is set.
 */
package unnamed;

public abstract class Navigator {
    public Container model;
    public LayoutHelper style;
    public ValueMap items;
    public boolean paused;
    public int styleFlags = 2;
    public boolean styled = false;
    public boolean dirty = false;
    public boolean wrapAround;

    public abstract boolean layoutChildren(Rect area);

    public abstract void measure(Point size, int widthMeasureSpec, int heightMeasureSpec);

    public Navigator(LayoutHelper style) {
        this.items = new ValueMap();
        this.wrapAround = false;
        setStyle(style);
    }

    public final void setModel(Container model) {
        // Passing the same non-null model keeps the items map. A different model, or null, clears
        // the map first.
        if (this.model != model || model == null) {
            clear();
        }
        this.model = model;
    }

    public final void reset() {
        clear();
    }

    public final void clear() {
        this.model = null;
        this.items.clear();
    }

    public final void layout(Rect area) {
        // While paused, or with no model, layout does nothing, and styled keeps its last value.
        if (!this.paused && this.model != null) {
            // styled is refreshed on every layout. The model is notified only when layoutChildren
            // reports a change.
            this.styled = isStyleEnabled();
            if (layoutChildren(area)) {
                this.model.requestRepaint();
            }
        }
    }

    public final void removeItem(Widget item) {
        this.items.remove(item);
    }

    public final void addItemWithStyle(Widget item, LayoutHelper style) {
        this.items.put(item, style);
    }

    public final void setStyle(LayoutHelper style) {
        this.style = style == null ? createDefaultStyle() : style;
    }

    public static LayoutHelper createDefaultStyle() {
        LayoutHelper container = new LayoutHelper();
        container.defaultModeX = 2;
        container.defaultModeY = 8;
        container.wrapX = false;
        container.wrapY = false;
        container.wrap = false;
        container.modeX = 4;
        container.maxX = -1;
        container.modeY = 4;
        container.maxY = -1;
        return container;
    }

    /**
     * Subclasses override this, and -1 here means no index is known.
     */
    public int lastVisibleIndex(Rect view, int first) {
        return -1;
    }

    public int firstVisibleIndex(Rect view, int start) {
        return -1;
    }

    public final int findNext(int currentItem) {
        return findNextIndex(currentItem, this.wrapAround);
    }

    public final int findNextIndex(int currentItem, boolean isWrapAround) {
        Container model = this.model;
        if (model == null) {
            return -1;
        }
        int total = model.childCount();
        if (total <= 0) {
            return -1;
        }
        // A negative currentItem starts the scan at 0. The forward scan stops at the first null
        // child, so childCount is used only to catch the empty case.
        int index = currentItem >= 0 ? currentItem + 1 : 0;
        int item = index;
        int i = -1;
        while (true) {
            Widget widget = model.getChild(item);
            if (widget != null) {
                if (widget.canTakeFocus()) {
                    i = item;
                    break;
                }
                item++;
            } else {
                break;
            }
        }
        if (i < 0 && isWrapAround) {
            // The wrap scan covers the indexes below index - 1. For currentItem 3 it checks 0, 1
            // and 2 and skips the current item.
            for (int k = 0; k < index - 1; k++) {
                Widget widget2 = model.getChild(k);
                if (widget2 == null) {
                    break;
                }
                if (widget2.canTakeFocus()) {
                    return k;
                }
            }
        }
        return i;
    }

    public final int findPrevious(int currentItem) {
        return findPreviousIndex(currentItem, this.wrapAround);
    }

    public final int findPreviousIndex(int currentItem, boolean isWrapAround) {
        Container model = this.model;
        if (model == null) {
            return -1;
        }
        int total = model.childCount();
        if (total <= 0) {
            return -1;
        }
        // The backward scan ends at the first index for which getChild returns null.
        int index = currentItem - 1;
        int item = index;
        int i = -1;
        while (true) {
            Widget widget = model.getChild(item);
            if (widget != null) {
                if (widget.canTakeFocus()) {
                    i = item;
                    break;
                }
                item--;
            } else {
                break;
            }
        }
        if (i < 0 && isWrapAround) {
            // The wrap scan runs from the last child down to index + 1. With currentItem 2 and 5
            // children it checks 4, 3 and 2, the current item included.
            for (int k = total - 1; k > index; k--) {
                Widget widget2 = model.getChild(k);
                if (widget2 == null) {
                    break;
                }
                if (widget2.canTakeFocus()) {
                    return k;
                }
            }
        }
        return i;
    }

    public final boolean isStyleEnabled() {
        return LayoutHelper.isAutoMode(this.styleFlags);
    }

    public int getOrientation() {
        return 0;
    }
}
