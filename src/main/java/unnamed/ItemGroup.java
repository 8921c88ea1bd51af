/*
 * Holds a menu's entries in two Vectors, primary and secondary, alongside head and tail entries, a
 * label, a type and flags. The static helpers work on any Vector of MenuEntry, and itemAt also
 * backs the indexed getters, which return null instead of throwing when a position is out of
 * range. copyTo pushes the group's contents into a CommandManager and either shares or copies the
 * entries. Equality comes in two strengths: equals compares every field through Equalities, while
 * hasSamePrimary and hasSameSecondary each compare a single list, the primary one entry by entry
 * through MenuEntry.sameAs.
 */
package unnamed;

import java.util.Vector;

/**
 * Two ordered lists of menu entries plus a head and tail entry and a label.
 */
public class ItemGroup {
    public Vector secondaryItems;
    public Vector primaryItems = new Vector(2, 4);
    public MenuEntry headItem;
    public MenuEntry tailItem;
    public String label;
    public int type;
    public int flags;

    public ItemGroup() {
        this.secondaryItems = new Vector(6, 4);
    }

    /**
     * Empties both Vectors in place rather than replacing them, so code that kept a reference to
     * either list sees it emptied; type and flags return to 0.
     */
    public final void clear() {
        primaryItems.removeAllElements();
        secondaryItems.removeAllElements();
        headItem = null;
        tailItem = null;
        label = null;
        type = 0;
        flags = 0;
    }

    public final int primaryCount() {
        return primaryItems.size();
    }

    public final MenuEntry primaryAt(int pos) {
        return itemAt(primaryItems, pos);
    }

    public final int secondaryCount() {
        return secondaryItems.size();
    }

    public final MenuEntry secondaryAt(int pos) {
        return itemAt(secondaryItems, pos);
    }

    /**
     * Membership is decided by Vector.contains, so a duplicate is judged by MenuEntry.equals; the
     * result is true only when the entry was actually appended.
     */
    public static boolean addUnique(Vector vector, MenuEntry item) {
        if (vector.contains(item)) return false;
        vector.addElement(item);
        return true;
    }

    /**
     * Removes every entry whose action handler and id both match.
     */
    public static void removeMatching(Vector vector, EventHandler action, int id) {
        int size = vector.size();
        // Walks from the end so that removing an element never shifts an index still to be
        // visited; the handler is compared by reference and the id by value.
        for (int i = vector.size() - 1; i >= 0; --i) {
            MenuEntry cmd = (MenuEntry) vector.elementAt(i);
            if (cmd.action != action || cmd.id != id) continue;
            vector.removeElementAt(i);
        }
    }

    public static MenuEntry itemAt(Vector vector, int pos) {
        // Negative or too-large positions yield null, so callers must handle a missing entry
        // rather than catch an exception.
        if (pos >= vector.size() || pos < 0) return null;
        return (MenuEntry) vector.elementAt(pos);
    }

    public final void copyTo(CommandManager target) {
        this.copyTo(target, false);
    }

    /**
     * With createNew each entry is copied; otherwise the target shares the same MenuEntry objects.
     * Entries are appended after whatever clearCommands leaves, and type and flags are not
     * copied.
     */
    public final void copyTo(CommandManager target, boolean createNew) {
        int primaryCount = primaryItems.size();
        int secondaryCount = secondaryItems.size();
        // Runs before head, tail and label are assigned, so nothing it resets can undo those
        // assignments.
        target.clearCommands();
        if (createNew) {
            target.headItem = headItem == null ? null : headItem.copy();
            target.tailItem = tailItem == null ? null : tailItem.copy();
        } else {
            target.headItem = headItem;
            target.tailItem = tailItem;
        }
        target.label = label;
        Vector vPrimaryTarget = target.primaryItems;
        Vector vSecondaryTarget = target.secondaryItems;
        if (primaryCount > 0 || secondaryCount > 0) {
            if (primaryCount > 0) {
                // Reserving the space up front avoids repeated growth while the loops below append
                // one entry at a time.
                vPrimaryTarget.ensureCapacity(primaryCount);
            }
            if (secondaryCount > 0) {
                vSecondaryTarget.ensureCapacity(secondaryCount);
            }
            if (createNew) {
                for (int n = 0; n < primaryCount; ++n) {
                    vPrimaryTarget.addElement(((MenuEntry) primaryItems.elementAt(n)).copy());
                }
                for (int n2 = 0; n2 < secondaryCount; ++n2) {
                    vSecondaryTarget.addElement(((MenuEntry) secondaryItems.elementAt(n2)).copy());
                }
            } else {
                for (int n = 0; n < primaryCount; ++n) {
                    vPrimaryTarget.addElement(primaryItems.elementAt(n));
                }
                for (int n2 = 0; n2 < secondaryCount; ++n2) {
                    vSecondaryTarget.addElement(secondaryItems.elementAt(n2));
                }
            }
        }
        // More than 20 unused slots are released after appending; for example, capacity 40 holding
        // 10 entries is trimmed to 10, while capacity 24 holding 10 is left as is.
        if (vPrimaryTarget.capacity() - vPrimaryTarget.size() > 20) {
            vPrimaryTarget.trimToSize();
        }
        if (vSecondaryTarget.capacity() - vSecondaryTarget.size() > 20) {
            vSecondaryTarget.trimToSize();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ItemGroup)) return false;
        ItemGroup menu = (ItemGroup) other;
        // The int fields are compared first, so groups that differ there return before any label,
        // entry or list comparison.
        if (type != menu.type) return false;
        if (flags != menu.flags) return false;
        if (!Equalities.equal(label, menu.label)) return false;
        if (!Equalities.equal(headItem, menu.headItem)) return false;
        if (!Equalities.equal(tailItem, menu.tailItem)) return false;
        if (!Equalities.equalVectors(secondaryItems, menu.secondaryItems)) return false;
        if (!Equalities.equalVectors(primaryItems, menu.primaryItems)) return false;
        return true;
    }

    /**
     * The same group is equal to itself at once, and a null group gives false before any list is
     * compared.
     */
    public final boolean hasSameSecondary(ItemGroup menu) {
        if (this == menu) return true;
        if (menu == null) return false;
        return this.sameSecondaryItems(menu.secondaryItems);
    }

    private boolean sameSecondaryItems(Vector other) {
        return Equalities.equalVectors(secondaryItems, other);
    }

    public final boolean hasSamePrimary(ItemGroup menu) {
        if (this == menu) return true;
        if (menu == null) return false;
        return this.samePrimaryItems(menu.primaryItems);
    }

    /**
     * Unlike the secondary check, entries here are compared with MenuEntry.sameAs instead of
     * through Equalities; two nulls at the same position count as equal, and a null against a
     * non-null does not.
     */
    private boolean samePrimaryItems(Vector other) {
        int i;
        if (primaryItems == other) return true;
        if (primaryItems == null || other == null) return false;
        int size = primaryItems.size();
        // Lists of different sizes fail before any element is looked at, for example 3 entries
        // against 4.
        if (size != other.size()) return false;
        i = 0;
        while (i < size) {
            Object left = primaryItems.elementAt(i);
            Object right = other.elementAt(i);
            if (left == null ? right != null : !((MenuEntry) left).sameAs(right)) return false;
            ++i;
        }
        return true;
    }
}
