/*
 * Defines a check that accepts or rejects an item, given a target value and a record index.
 */
package unnamed;

public interface ItemFilter {

    boolean accept(Object item, long target, int recordIndex);
}
