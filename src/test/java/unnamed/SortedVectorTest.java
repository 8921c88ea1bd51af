/*
 * Checks SortedVector.indexOf with a case-insensitive prefix comparator: it gives the lowest index
 * whose item starts with the typed key, or minus the insertion point minus one when nothing
 * matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jumping to the first city that starts with the typed letters. */
public class SortedVectorTest {

    // Case-insensitive prefix comparison, as the city and currency records compare a typed key.
    private static final KeyComparator PREFIX = (key, item) -> {
        String k = (String) key;
        String s = (String) item;
        // Only the shorter length is compared, so "san" matches both "San Diego" and "Santiago".
        int n = Math.min(k.length(), s.length());
        return k.substring(0, n).compareToIgnoreCase(s.substring(0, n));
    };

    @Test
    public void indexOfGivesTheFirstMatchOrMinusTheInsertionPointMinusOne() {
        SortedVector cities = new SortedVector();
        // An empty vector gives insertion point 0, hence -1.
        assertEquals(-1, cities.indexOf("a", PREFIX));
        for (String name : new String[] {"Aarhus", "Sacramento", "Saint Louis", "Salt Lake City",
                "San Diego", "Santiago", "Seoul", "Sydney", "Tokyo"}) {
            cities.addElement(name);
        }
        assertEquals(0, cities.indexOf("a", PREFIX));
        // "s" matches indexes 1 to 7, and the lowest one is returned.
        assertEquals(1, cities.indexOf("s", PREFIX));
        assertEquals(1, cities.indexOf("SA", PREFIX));
        assertEquals(4, cities.indexOf("san", PREFIX));
        assertEquals(7, cities.indexOf("Sy", PREFIX));
        assertEquals(8, cities.indexOf("t", PREFIX));
        assertEquals(-2, cities.indexOf("B", PREFIX));
        // "Sw" sorts after "Seoul" and before "Sydney", so the insertion point is 7 and the result
        // is -8.
        assertEquals(-8, cities.indexOf("Sw", PREFIX));
        // "Zurich" sorts after all nine names, so the result is -(9) - 1 = -10.
        assertEquals(-10, cities.indexOf("Zurich", PREFIX));
    }
}
