package unnamed;

public abstract class ActionItem extends Widget implements EventHandler
{
    private String label;
    public int commandType;
    private boolean pending;
    
    public ActionItem() {
        this.commandType = 1281;
        this.pending = false;
    }
    
    /**
     * Pressing registers this item's command at level 5 while the key is down, and release removes
     * it again. Only items with a label take part.
     */
    public final boolean onKeyPressed(final CommandManager commandManager) {
        if (this.label != null) {
            this.pending = true;
            final MenuEntry menuEntry;
            (menuEntry = new MenuEntry(this.commandType, this.label)).level = 5;
            menuEntry.action = this;
            commandManager.handleCommand(menuEntry);
            return true;
        }
        return false;
    }
    
    public final boolean onKeyReleased(final CommandManager commandManager) {
        if (this.pending) {
            this.pending = false;
            commandManager.removeCommand(this, this.commandType);
            return true;
        }
        return false;
    }
    
    /**
     * Default reaction to its own command: the parent gets event 3.
     */
    public void handleEvent(final MenuEntry menuEntry) {
        if (menuEntry.id == this.commandType) {
            this.notifyParent(3);
        }
    }
}
