/*
 * Holds commands in ItemGroup's primaryItems: handleCommand adds through addUnique, removeCommand
 * drops entries matching a handler and id, and clearCommands empties the group.
 */
package unnamed;

public final class CommandManager extends ItemGroup
{
    public final void clearCommands() {
        super.clear();
    }
    
    public final boolean handleCommand(final MenuEntry menuEntry) {
        return this.addUnique(this.primaryItems, menuEntry);
    }
    
    public final void removeCommand(final EventHandler eventHandler, final int n) {
        this.removeMatching(this.primaryItems, eventHandler, n);
    }
}
