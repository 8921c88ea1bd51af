package unnamed;

/**
 * Compares a search key with a list item: negative, zero or positive as the key sorts before,
 * matches or sorts after the item.
 */
public interface KeyComparator {

    int compare(Object key, Object item);
}
