package unnamed;

public final class MenuEntry {
    public String label;
    private String title;
    public int id;
    public int value;
    public boolean enabled = true;
    public int level;
    public EventHandler action;
    public int priority;
    public int weight;

    public MenuEntry(int id, String label, int level, int value) {
        this.id = id;
        this.label = label;
        this.level = level;
        this.value = value;
    }

    public MenuEntry() {
    }

    /**
     * level defaults to 7 and value to 0.
     */
    public MenuEntry(int id, String label) {
        this.id = id;
        this.level = 7;
        this.label = label;
    }

    public final String getLabel() {
        // A set title takes precedence over label.
        if (this.title == null) {
            return this.label;
        }
        return this.title;
    }

    /**
     * enabled is not copied, so a copy is always enabled and is not equal to a disabled original.
     */
    public final MenuEntry copy() {
        MenuEntry entry = new MenuEntry();
        copyTo(entry);
        return entry;
    }

    private void copyTo(MenuEntry dest) {
        dest.id = this.id;
        dest.label = this.label;
        dest.title = this.title;
        dest.value = this.value;
        dest.level = this.level;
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
        // action is compared by identity.
        if (this.id == other.id && Equalities.equal(this.label, other.label) && Equalities.equal(this.title, other.title) && this.value == other.value && this.level == other.level && this.priority == other.priority && this.weight == other.weight && this.enabled == other.enabled && this.action == other.action) {
            return true;
        }
        return false;
    }

    /**
     * This is a looser match than equals. Only label, title, value and level count; id, enabled,
     * action, priority and weight are ignored.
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
        if (Equalities.equal(this.label, other.label) && Equalities.equal(this.title, other.title) && this.value == other.value && this.level == other.level) {
            return true;
        }
        return false;
    }
}
