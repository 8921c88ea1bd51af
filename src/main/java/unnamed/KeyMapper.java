package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Maps key codes from numeric keys to alphabetic characters.
 */
public final class KeyMapper {

    /**
     * Each row holds a key code first, then the characters that key cycles through.
     */
    private static final int[][] multiTapTable = {
        {Canvas.KEY_NUM2, 'A', 'B', 'C'},
        {Canvas.KEY_NUM3, 'D', 'E', 'F'},
        {Canvas.KEY_NUM4, 'G', 'H', 'I'},
        {Canvas.KEY_NUM5, 'J', 'K', 'L'},
        {Canvas.KEY_NUM6, 'M', 'N', 'O'},
        {Canvas.KEY_NUM7, 'P', 'Q', 'R', 'S'},
        {Canvas.KEY_NUM8, 'T', 'U', 'V'},
        {Canvas.KEY_NUM9, 'W', 'X', 'Y', 'Z'}
    };

    private static final int[][] ArabicTable = {
        {Canvas.KEY_NUM2, 1579, 1577, 1578, 1576},
        {Canvas.KEY_NUM3, 1569, 1575},
        {Canvas.KEY_NUM4, 1590, 1589, 1588, 1587},
        {Canvas.KEY_NUM5, 1586, 1585, 1584, 1583},
        {Canvas.KEY_NUM6, 1582, 1581, 1580},
        {Canvas.KEY_NUM7, 1609, 1608, 1607, 1606},
        {Canvas.KEY_NUM8, 1605, 1604, 1603, 1602, 1601},
        {Canvas.KEY_NUM9, 1594, 1593, 1592, 1591}
    };

    private static final int[][] ChineseTable = {
        {Canvas.KEY_NUM1, 0x4e00},
        {Canvas.KEY_NUM2, 0x4e28},
        {Canvas.KEY_NUM3, 0x4e3f},
        {Canvas.KEY_NUM4, 0x4e36},
        {Canvas.KEY_NUM5, 0x4e5b}
    };

    private static final int[][] TaiwaneseTable = {
        {Canvas.KEY_NUM1, 12549, 12550, 12551, 12552},
        {Canvas.KEY_NUM2, 12553, 12554, 12555, 12556},
        {Canvas.KEY_NUM3, 12557, 12558, 12559},
        {Canvas.KEY_NUM4, 12560, 12561, 12562},
        {Canvas.KEY_NUM5, 12563, 12564, 12565, 12566},
        {Canvas.KEY_NUM6, 12567, 12568, 12569},
        {Canvas.KEY_NUM7, 12570, 12571, 12572, 12573},
        {Canvas.KEY_NUM8, 12574, 12575, 12576, 12577},
        {Canvas.KEY_NUM9, 12578, 12579, 12580, 12581, 12582},
        {Canvas.KEY_NUM0, 12583, 12584, 12585}
    };

    private static final int[][] RussianTable = {
        {Canvas.KEY_NUM2, 1072, 1073, 1074, 1075},
        {Canvas.KEY_NUM3, 1076, 1077, 1078, 1079},
        {Canvas.KEY_NUM4, 1080, 1081, 1082, 1083},
        {Canvas.KEY_NUM5, 1084, 1085, 1086, 1087},
        {Canvas.KEY_NUM6, 1088, 1089, 1090, 1091},
        {Canvas.KEY_NUM7, 1092, 1093, 1094, 1095},
        {Canvas.KEY_NUM8, 1096, 1097, 1098, 1099},
        {Canvas.KEY_NUM9, 1100, 1101, 1102, 1103}
    };

    private static final int[][] fallbackTable = multiTapTable;
    private static Hashtable tablesByLocale = new Hashtable();

    static {
        // Only "en" is registered, so every other language code uses fallbackTable.
        tablesByLocale.put("en", multiTapTable);
    }

    public static char nextChar(final int code, final int[] state) {
        return nextCharInTable(code, state, true);
    }

    /**
     * state holds {row, column} between calls and needs length 2. Repeating the row's code
     * advances the column modulo the character count, so with A, B, C presses give A, B, C, A. A
     * different code restarts at column 0. An unknown code returns 0 and leaves the state
     * unchanged. A row outside the table just forces a search.
     */
    public static char nextCharInTable(final int code, final int[] state, final boolean useLocale) {
        int row = state[0];
        int col = state[1];
        final int[][] table = getTable(useLocale);
        boolean codeFound = false;
        char result = 0;
        if (row >= 0 && row < table.length) {
            if (table[row][0] == code) {
                codeFound = true;
                col = (col + 1) % (table[row].length - 1);
            }
        }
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
        state[0] = row;
        state[1] = col;
        return result;
    }

    /**
     * Accepts KEY_NUM2 to KEY_NUM9 inclusive, whatever useLocale is.
     */
    public static boolean isDigitKey(final boolean useLocale, final int code) {
        if (useLocale) {
            if (code >= Canvas.KEY_NUM2 && code <= Canvas.KEY_NUM9) {
                return true;
            }
        } else {
            if (code >= Canvas.KEY_NUM2 && code <= Canvas.KEY_NUM9) {
                return true;
            }
        }
        return false;
    }

    /**
     * The locale is consulted only when useLocale is set.
     */
    private static int[][] getTable(final boolean useLocale) {
        if (useLocale) {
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
