/*
 * A ManagedScreen built with true that refreshes the active screen each time it becomes visible,
 * before the base class handles the change.
 */
package unnamed;

public abstract class Panel extends ManagedScreen {
    public Panel() {
        super(true);
    }

    @Override // unnamed.ManagedScreen
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            updateActiveScreen();
        }
        super.onVisibilityChanged(visible);
    }
}
