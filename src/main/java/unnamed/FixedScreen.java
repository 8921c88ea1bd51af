package unnamed;

public abstract class FixedScreen extends ManagedScreen
{
    // === Constructor ===

    /**
     * Base class for screens created with the modal flag cleared.
     */
    public FixedScreen()
    {
        // Always passes false for the modal flag.
        super(false);
    }
}
