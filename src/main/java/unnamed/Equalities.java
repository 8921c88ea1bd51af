/*
 * Null-tolerant equality helpers: a null first argument equals only null, and otherwise the first
 * argument's equals decides. equalVectors applies the same rule to each pair of elements at the
 * same position, after checking identity and size.
 */
package unnamed;

import java.util.Vector;

public final class Equalities {
    private Equalities() {
    }

    public static boolean equal(final Object o, final Object o2) {
        if (o == null) {
            return o2 == null;
        }
        return o.equals(o2);
    }

    /**
     * The String overload is chosen at compile time when both arguments are statically String, and
     * it gives the same answer as the Object overload.
     */
    public static boolean equal(final String anObject, final String anObject2) {
        if (anObject == null) {
            return anObject2 == null;
        }
        return anObject.equals(anObject2);
    }

    public static boolean equalVectors(final Vector vector, final Vector vector2) {
        // The identity check makes two nulls, or a vector compared with itself, equal without a
        // scan.
        if (vector == vector2) {
            return true;
        }
        if (vector == null || vector2 == null) {
            return false;
        }
        final int size = vector.size();
        if (size != vector2.size()) {
            return false;
        }
        for (int i = 0; i < size; ++i) {
            final Object elementAt = vector.elementAt(i);
            final Object elementAt2 = vector2.elementAt(i);
            if (elementAt == null) {
                if (elementAt2 != null) {
                    return false;
                }
                continue;
            } else {
                if (!elementAt.equals(elementAt2)) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }
}
