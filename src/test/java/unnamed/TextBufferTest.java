package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The clock, date and temperature digits written into fixed-size text buffers. */
public class TextBufferTest {

    @Test
    public void appendIntWritesTheTwoLowDigitsUpToTheLastSlot() {
        // "9:05" fills a 4-slot buffer: the ones digit takes the last slot.
        TextBuffer time = new TextBuffer(4);
        time.appendInt(9, false);
        time.appendChar(':');
        time.appendInt(5, true);
        assertEquals("9:05", time.toString());

        TextBuffer b = new TextBuffer(10);
        b.appendInt(123, false);
        b.appendChar(' ');
        b.appendInt(0, false);
        b.appendChar(' ');
        b.appendInt(-7, true);
        assertEquals("23 0 07", b.toString());

        // Digits past the capacity are dropped, and a full buffer takes nothing more.
        TextBuffer one = new TextBuffer(1);
        one.appendInt(59, true);
        one.appendInt(1, true);
        assertEquals("5", one.toString());
    }

    @Test
    public void appendPaddedZeroPadsDatesAndSignsTemperatures() {
        TextBuffer b = new TextBuffer(24);
        b.appendPadded(5, 2);
        b.appendChar('/');
        b.appendPadded(2024 % 100, 2);
        b.appendChar(' ');
        b.appendPadded(0, 2);
        b.appendChar(' ');
        b.appendPadded(-3, 0);
        b.appendChar(' ');
        b.appendPadded(-42, 4);
        b.appendChar(' ');
        b.appendPadded(104, 0);
        assertEquals("05/24 00 -3 -0042 104", b.toString());

        TextBuffer small = new TextBuffer(3);
        small.appendPadded(12345, 0);
        assertEquals("123", small.toString());
    }
}
