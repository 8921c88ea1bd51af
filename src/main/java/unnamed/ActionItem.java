/*
 * Base for widgets that offer one menu command while they have a label. addCommands registers an
 * entry whose action is the item, removeCommands withdraws it, and handleEvent notifies the
 * listener with 3 when that entry is chosen.
 */
package unnamed;

public abstract class ActionItem extends Widget implements EventHandler
{
    private String label;
    public int commandId;
    /**
     * Set only after a successful addCommands, so removeCommands removes nothing unless a command
     * was registered.
     */
    private boolean pending;
    
    public ActionItem() {
        // Default command id. It is public, and removeCommands uses whatever value it holds at
        // that time.
        this.commandId = 1281;
        this.pending = false;
    }
    
    /**
     * Gaining focus registers this item's command with type 5, and losing it removes the command
     * again. Only items with a label take part.
     */
    public final boolean addCommands(final CommandManager commandManager) {
        if (this.label != null) {
            this.pending = true;
            final MenuEntry menuEntry;
            (menuEntry = new MenuEntry(this.commandId, this.label)).commandType = 5;
            menuEntry.action = this;
            commandManager.handleCommand(menuEntry);
            return true;
        }
        return false;
    }
    
    public final boolean removeCommands(final CommandManager commandManager) {
        if (this.pending) {
            this.pending = false;
            commandManager.removeCommand(this, this.commandId);
            return true;
        }
        return false;
    }
    
    public void handleEvent(final MenuEntry menuEntry) {
        if (menuEntry.id == this.commandId) {
            this.notifyListener(3);
        }
    }
}
