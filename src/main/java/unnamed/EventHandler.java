package unnamed;

/**
 * Target interface for dispatching command events to screen objects.
 */
public interface EventHandler {

    /**
     * Receives the chosen MenuEntry; implementers dispatch on its id.
     */
    void handleEvent(MenuEntry cmd);
}
