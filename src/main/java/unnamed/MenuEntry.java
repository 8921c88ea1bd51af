/*
 * Holds the data for one menu command: id, label, an optional title that getLabel prefers, command
 * type and priority, an action handler, and ordering values. copy() duplicates an entry, and
 * equals compares every field. sameAs is a looser match on how the entry is displayed.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuEntry {
    public String label;
    private String title;
    public int id;
    public int commandPriority;
    public boolean enabled = true;
    public int commandType;
    public EventHandler action;
    public int priority;
    public int weight;

    /**
     * The third argument becomes commandType and the fourth becomes commandPriority. priority and
     * weight stay 0.
     */
    public MenuEntry(int id, String label, int level, int value) {
        this.id = id;
        this.label = label;
        this.commandType = level;
        this.commandPriority = value;
    }

    public MenuEntry() {
    }

    /**
     * commandType defaults to Command.EXIT and commandPriority to 0.
     */
    public MenuEntry(int id, String label) {
        this.id = id;
        this.commandType = Command.EXIT;
        this.label = label;
    }

    public final String getLabel() {
        if (this.title == null) {
            return this.label;
        }
        return this.title;
    }

    public final MenuEntry copy() {
        MenuEntry entry = new MenuEntry();
        copyTo(entry);
        return entry;
    }

    /**
     * enabled is not copied, so a copy always starts with enabled true.
     */
    private void copyTo(MenuEntry dest) {
        dest.id = this.id;
        dest.label = this.label;
        dest.title = this.title;
        dest.commandPriority = this.commandPriority;
        dest.commandType = this.commandType;
        dest.action = this.action;
        dest.priority = this.priority;
        dest.weight = this.weight;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof MenuEntry) {
            return equalsAll((MenuEntry) other);
        }
        return false;
    }

    private boolean equalsAll(MenuEntry other) {
        // action is compared by reference, so two entries match only when they share the same
        // handler object.
        if (this.id == other.id && Equalities.equal(this.label, other.label) && Equalities.equal(this.title, other.title) && this.commandPriority == other.commandPriority && this.commandType == other.commandType && this.priority == other.priority && this.weight == other.weight && this.enabled == other.enabled && this.action == other.action) {
            return true;
        }
        return false;
    }

    /**
     * This is a looser match than equals. Only label, title, commandPriority and commandType count;
     * id, enabled, action, priority and weight are ignored.
     */
    public final boolean sameAs(Object other) {
        if (other instanceof MenuEntry) {
            return matches((MenuEntry) other);
        }
        return false;
    }

    private boolean matches(MenuEntry other) {
        if (other == this) {
            return true;
        }
        if (Equalities.equal(this.label, other.label) && Equalities.equal(this.title, other.title) && this.commandPriority == other.commandPriority && this.commandType == other.commandType) {
            return true;
        }
        return false;
    }
}
