/*
 * Canvas item that carries a single arrows widget from UiUtils.createArrows and places it again on
 * each layout. attach creates the widget on its first call and on later calls detaches it before
 * adding it back, so it is never added twice. updateWidget sizes it from the item's current size
 * and the navigator's style mode before the base layout runs.
 */
package unnamed;

public class WidgetItem extends BackdropCanvas {
    public SelectableWidget widget;

    public final void attach(ScrollableContainer listCanvas) {
        if (this.widget == null) {
            this.widget = UiUtils.createArrows(listCanvas);
        } else {
            detachChild(this.widget);
        }
        addChild(this.widget);
    }

    public final void updateWidget() {
        if (this.widget != null) {
            Navigator nav = this.navigator;
            // Without a navigator, auto mode counts as off.
            boolean autoMode = nav == null ? false : nav.isStyleEnabled();
            Rect position = UiUtils.computePosition(getWidth(), getHeight(), this.widget, autoMode, 3, 2);
            this.widget.setBounds(position);
        }
    }

    public void doLayout() {
        updateWidget();
        super.doLayout();
    }
}
