/*
 * Accumulates text in one fixed char array whose valid part is chars[0..length), so a single
 * buffer can be refilled repeatedly, as ScrollList does for each drawn row, without allocating a
 * new one. Every append writes straight into chars and finishes through setLength, and it
 * truncates silently at capacity instead of growing or throwing. toString copies out only the
 * first length characters.
 */
package unnamed;

/**
 * Reusable, fixed-capacity string builder backed by a char array.
 */
public final class TextBuffer {
    public final char[] chars;
    public int length;

    public TextBuffer(int maxLen) {
        // A zero or negative size still gets one slot, so the array is never empty.
        this.chars = new char[maxLen > 0 ? maxLen : 1];
        this.reset();
    }

    public final void reset() {
        this.setLength(0);
    }

    private void setLength(int newLen) {
        length = newLen;
        // A 0 terminator is written only when there is room before the last slot, so length, not a
        // terminator, marks the end of the text.
        if (newLen < chars.length - 1) {
            chars[newLen] = 0;
        }
    }

    public final void appendChar(int ch) {
        int pos = length;
        // A character that does not fit is dropped without error.
        if (pos < chars.length) {
            chars[pos] = (char) ch;
            setLength(pos + 1);
        }
    }

    public final void setText(String text) {
        this.reset();
        this.appendText(text);
    }

    public final void appendText(String src) {
        int pos = length;
        if (src != null && pos < chars.length) {
            int srcLen = src.length();
            // Text longer than the free space is cut; for example, a 50-character string into an
            // empty 40-slot buffer keeps its first 40.
            if (srcLen > chars.length - pos) {
                srcLen = chars.length - pos;
            }
            src.getChars(0, srcLen, chars, pos);
            setLength(pos + srcLen);
        }
    }

    public final void appendChars(char[] data, int count) {
        int pos = length;
        if (data != null && pos < chars.length) {
            // A negative count or one beyond the array length means the whole array, and the count
            // is then cut to the free space.
            if (count > data.length || count < 0) {
                count = data.length;
            }
            if (count > chars.length - pos) {
                count = chars.length - pos;
            }
            System.arraycopy(data, 0, chars, pos, count);
            setLength(pos + count);
        }
    }

    /**
     * Writes only the two lowest decimal digits without sign, e.g. 123 gives "23" and 7 with
     * padZero gives "07"; digits past capacity are dropped.
     */
    public final void appendInt(int value, boolean padZero) {
        int pos = length;
        if (value < 0) {
            value = -value;
        }
        int ones = value % 10;
        int tens = value / 10 % 10;
        if (pos < chars.length) {
            // A value below 10 gives one digit unless padZero is set; for example, 105 without
            // padZero gives "5".
            if (tens > 0) {
                chars[pos++] = (char) ('0' + tens);
            } else if (padZero) {
                chars[pos++] = '0';
            }
            if (pos < chars.length) {
                chars[pos++] = (char) ('0' + ones);
            }
            setLength(pos);
        }
    }

    public final void appendPadded(int value, int minWidth) {
        int pos = length;
        if (minWidth > chars.length) {
            minWidth = chars.length;
        }
        // Zero writes max(minWidth, 1) zeros, with minWidth already capped at capacity.
        if (value == 0) {
            this.appendChar(48);
            while (--minWidth > 0) {
                this.appendChar(48);
            }
            return;
        }
        if (value < 0) {
            value = -value;
            if (pos < chars.length) {
                // The sign is written at pos, and length is not updated until setLength at the
                // end.
                chars[pos++] = '-';
            }
        }
        int digits = 0;
        int tmp = value;
        // The count grows until both the digits are used up and minWidth is reached; for example,
        // 42 with minWidth 4 gives 4 digits, "0042".
        while (tmp > 0 || minWidth > digits) {
            tmp /= 10;
            ++digits;
        }
        tmp = value;
        int i = pos + digits - 1;
        // Digits are filled from the right and positions at or past capacity are skipped, so an
        // overflowing number keeps its leading digits and loses its trailing ones.
        while (i >= pos) {
            if (i < chars.length) {
                chars[i] = (char) (48 + tmp % 10);
            }
            tmp /= 10;
            --i;
        }
        pos += digits;
        if (pos > chars.length) {
            pos = chars.length;
        }
        this.setLength(pos);
    }

    @Override
    public final String toString() {
        return new String(chars, 0, length);
    }
}
