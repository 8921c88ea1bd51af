/*
 * Sits at the top of a screen hierarchy and ties it to a canvas. It rejects any parent, sizes
 * itself to the canvas and forwards repaint requests. When shown, it refocuses the current screen,
 * reapplies its commands and repaints. refresh pushes the nearest title from the current screen or
 * its ancestors to the canvas, and every canvas access is skipped while the canvas is null.
 */
package unnamed;

public abstract class RootScreen extends NavigableScreen {
    public Listing canvas;

    public RootScreen(Listing listing) {
        this.canvas = listing;
    }
    /**
     * On becoming visible, the current screen is focused with itself as both arguments and its
     * command set is applied before the canvas repaints.
     */
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if(visible) {
            NavigableScreen currentScreen;
            (currentScreen = this.getCurrentScreen()).onFocus(currentScreen, 4, null);
            currentScreen.applyCommandSet();
            this.repaintCanvas();
        }

    }

    public final void repaintCanvas() {
        if(this.canvas != null) {
            this.canvas.repaint();
        }

    }

    public final void repaintRegion2(int x, int y, int width, int height) {
        if(this.canvas != null) {
            this.canvas.repaint(x, y, width, height);
        }

    }

    public final boolean handleEvent(ManagedScreen screen) {
        return this.pushChild(screen);
    }

    public final RootScreen getRoot() {
        return this;
    }

    /**
     * Only null is accepted, so a root never has a parent.
     */
    public final void setOwner(Container parent) {
        if(parent != null) {
            throw new IllegalStateException("RootScreen can't have a parent");
        } else {
            super.parent = null;
        }
    }

    public final void updateActiveScreen() {
        if(this.canvas != null) {
            this.setBounds(0, 0, this.canvas.getScreenWidth(), this.canvas.getScreenHeight());
        }

    }

    public final void applyCommands() {
        this.getCurrentScreen().applyCommandSet();
    }

    public final void refresh() {
        DisplayHost display;
        if((display = this.canvas) != null) {
            NavigableScreen current;
            String screenTitle = (current = this.getCurrentScreen()).title;
            Container parent;

            // Walk up the parents until one of them provides a title.
            while(screenTitle == null && current != null && (parent = current.parent) != null) {
                String parentTitle;
                // If a parent has no screen, current becomes null and the walk stops without a
                // title.
                if((current = parent.getScreen()) != null && (parentTitle = current.title) != null) {
                    screenTitle = parentTitle;
                }
            }

            // The title is set only when it differs from the one the canvas already holds.
            if(!Equalities.equal(screenTitle, display.getScreenTitle())) {
                display.setScreenTitle(screenTitle);
            }
        }

    }
}
