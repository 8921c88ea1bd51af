package unnamed;

/**
 * Screen with a modal flag fixed at construction, plus two ways to leave its parent.
 */
public abstract class ManagedScreen extends NavigableScreen
{
    // === Fields ===

    /** Flag fixed at construction; FixedScreen passes false. */
    public final boolean modal;

    // === Constructor ===

    public ManagedScreen(boolean modal)
    {
        this.modal = modal;
    }

    // === Lifecycle ===

    /** Remove this screen from its parent, if any. */
    public final void finish()
    {
        Container p = this.parent;
        if (p != null)
        {
            // finish removes this screen directly, while dismiss asks the parent to close it. Both
            // do nothing when the screen has no parent.
            p.removeChild(this);
        }
    }

    /** Let the parent close this screen, if there is a parent. */
    public final void dismiss()
    {
        Container p = this.parent;
        if (p != null)
        {
            p.removeChildAsync(this);
        }
    }
}
