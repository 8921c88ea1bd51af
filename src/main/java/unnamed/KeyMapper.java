/*
 * Implements multi-tap text entry: each table row pairs a key code with the characters it cycles
 * through, and a two-element caller array carries the current row and column between presses.
 * nextCharInTable moves along the row when the same key is pressed again, and starts at the row's
 * first character when a different key arrives. The table is chosen by the current language code,
 * through tablesByLocale, only when firstWord is set; otherwise, and for unregistered languages,
 * the fallback table is used.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Maps key codes from numeric keys to alphabetic characters.
 */
public final class KeyMapper {

    /**
     * Key codes 50 to 57 are the MIDP codes for keys 2 to 9, and each row holds the code followed
     * by its letters in press order.
     */
    private static final int[][] multiTapTable = {
        {50, 'A', 'B', 'C'},
        {51, 'D', 'E', 'F'},
        {52, 'G', 'H', 'I'},
        {53, 'J', 'K', 'L'},
        {54, 'M', 'N', 'O'},
        {55, 'P', 'Q', 'R', 'S'},
        {56, 'T', 'U', 'V'},
        {57, 'W', 'X', 'Y', 'Z'}
    };

    private static final int[][] ArabicTable = {
        {50, (int) 1579, (int) 1577, (int) 1578, (int) 1576},
        {51, (int) 1569, (int) 1575},
        {52, (int) 1590, (int) 1589, (int) 1588, (int) 1587},
        {53, (int) 1586, (int) 1585, (int) 1584, (int) 1583},
        {54, (int) 1582, (int) 1581, (int) 1580},
        {55, (int) 1609, (int) 1608, (int) 1607, (int) 1606},
        {56, (int) 1605, (int) 1604, (int) 1603, (int) 1602, (int) 1601},
        {57, (int) 1594, (int) 1593, (int) 1592, (int) 1591}
    };

    private static final int[][] ChineseTable = {
        {49, (int) 0x4e00},
        {50, (int) 0x4e28},
        {51, (int) 0x4e3f},
        {52, (int) 0x4e36},
        {53, (int) 0x4e5b}
    };

    private static final int[][] TaiwaneseTable = {
        {49, (int) 12549, (int) 12550, (int) 12551, (int) 12552},
        {50, (int) 12553, (int) 12554, (int) 12555, (int) 12556},
        {51, (int) 12557, (int) 12558, (int) 12559},
        {52, (int) 12560, (int) 12561, (int) 12562},
        {53, (int) 12563, (int) 12564, (int) 12565, (int) 12566},
        {54, (int) 12567, (int) 12568, (int) 12569},
        {55, (int) 12570, (int) 12571, (int) 12572, (int) 12573},
        {56, (int) 12574, (int) 12575, (int) 12576, (int) 12577},
        {57, (int) 12578, (int) 12579, (int) 12580, (int) 12581, (int) 12582},
        {48, (int) 12583, (int) 12584, (int) 12585}
    };

    private static final int[][] RussianTable = {
        {50, (int) 1072, (int) 1073, (int) 1074, (int) 1075},
        {51, (int) 1076, (int) 1077, (int) 1078, (int) 1079},
        {52, (int) 1080, (int) 1081, (int) 1082, (int) 1083},
        {53, (int) 1084, (int) 1085, (int) 1086, (int) 1087},
        {54, (int) 1088, (int) 1089, (int) 1090, (int) 1091},
        {55, (int) 1092, (int) 1093, (int) 1094, (int) 1095},
        {56, (int) 1096, (int) 1097, (int) 1098, (int) 1099},
        {57, (int) 1100, (int) 1101, (int) 1102, (int) 1103}
    };

    private static final int[][] fallbackTable = multiTapTable;
    /**
     * Maps a language code string to its table, and only "en" is registered here.
     */
    private static Hashtable tablesByLocale = new Hashtable();

    static {
        tablesByLocale.put("en", multiTapTable);
    }

    /**
     * Always passes firstWord as true, so the locale decides the table.
     */
    public static char nextChar(final int code, final int[] resetValue) {
        return nextCharInTable(code, resetValue, true);
    }

    public static char nextCharInTable(final int code, final int[] resetValue, final boolean firstWord) {
        // resetValue holds the row and column from the previous call, and a row outside the table
        // forces a fresh search.
        int row = resetValue[0];
        int col = resetValue[1];
        final int[][] table = getTable(firstWord);
        boolean codeFound = false;
        char result = 0;
        if (row >= 0 && row < table.length) {
            if (table[row][0] == code) {
                codeFound = true;
                // The column wraps by the number of characters, so on key 57, which has four
                // letters, successive presses give W, X, Y, Z and then W again.
                col = (col + 1) % (table[row].length - 1);
            }
        }
        // Reached when the stored row is out of range or belongs to another key; a code found in
        // no row leaves the result 0 and writes back the unchanged state.
        for (int i = 0; !codeFound && i < table.length; i++) {
            if (code == table[i][0]) {
                codeFound = true;
                row = i;
                col = 0;
            }
        }
        if (codeFound) {
            result = (char) table[row][col + 1];
        }
        resetValue[0] = row;
        resetValue[1] = col;
        return result;
    }

    /**
     * Accepts KEY_NUM2 to KEY_NUM9 inclusive, whatever firstWord is.
     */
    public static boolean isDigitKey(final boolean firstWord, final int code) {
        if (firstWord) {
            if (code >= 50 && code <= 57) {
                return true;
            }
        } else {
            if (code >= 50 && code <= 57) {
                return true;
            }
        }
        return false;
    }

    /**
     * The locale is consulted only when firstWord is set.
     */
    private static int[][] getTable(final boolean firstWord) {
        if (firstWord) {
            final String locale = LocaleHelper.languageCode;
            int[][] table = (int[][]) tablesByLocale.get(locale);
            if (table != null) {
                return table;
            }
            return fallbackTable;
        } else {
            return fallbackTable;
        }
    }
}
