/*
 * Adds a KeyComparator-driven binary search to Vector; the elements must already be in that
 * comparator's order, which this class does not arrange.
 */
package unnamed;

import java.util.Vector;

public final class SortedVector extends Vector {
    public SortedVector() {}

    public SortedVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public final synchronized int indexOf(Object key, KeyComparator comparator) {
        return binarySearch(elementData, elementCount, key, comparator);
    }

    private static int binarySearch(Object[] array, int size, Object key,
                                    KeyComparator comparator) {
        int result;
        int prev;
        // After a hit above index 0, the search repeats on the range before it until no earlier
        // match exists; for [a, b, b, b, c] and key b it finds 2, then 1, then misses, and returns
        // 1, the first match.
        if ((result = searchRange(array, size, key, comparator, 0, -1)) > 0) {
            do
                prev = result;
            while ((result = searchRange(array, size, key, comparator, 0, result - 1)) > 0
                    && prev > result);
        } else {
            prev = result;
        }
        if (result == 0) {
            return 0;
        }
        return prev;
    }

    private static int searchRange(Object[] array, int size, Object key,
                                   KeyComparator comparator, int low, int high) {
        if (low < 0) {
            low = 0;
        }
        // A negative high means the whole list, which is why the first call passes -1.
        if (high < 0 || high > size - 1) {
            high = size - 1;
        }
        while (low <= high) {
            // + binds tighter than >>, so this is (low + high) >> 1.
            int mid = low + high >> 1;
            int cmp;
            if ((cmp = comparator.compare(key, array[mid])) > 0) {
                low = mid + 1;
                continue;
            }
            if (cmp >= 0) {
                return mid;
            }
            high = mid - 1;
        }
        // A miss returns -(insertion point + 1); a key before every element gives -1.
        return -(low + 1);
    }

    public final Object getUnchecked(int index) throws ArrayIndexOutOfBoundsException {
        return elementData[index];
    }
}
