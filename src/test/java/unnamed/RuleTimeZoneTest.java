package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * World clock offsets: city records of src/main/data/Cities.txt turned into zones by
 * TimeZoneEntry.toTimeZone. Daylight time starts at 00:00 standard time and ends at 00:00 daylight
 * time (23:00 standard time the day before).
 */
public class RuleTimeZoneTest {

    private static final int H = 3600000;

    // Fields as TimeZoneEntry.read leaves them: the ordinal is 1..4 or -1 (last), weekday 1 is
    // Sunday, month 0 is January.
    private static final TimeZoneEntry NEW_YORK = city(-20, 1, 2, 2, 1, 10);  // -20|1|1|0|2|0|0|10|1
    private static final TimeZoneEntry LONDON = city(0, 1, -1, 2, -1, 9);     // 0|1|4|0|2|4|0|9|1
    private static final TimeZoneEntry SYDNEY = city(40, 1, 1, 9, 1, 3);      // 40|1|0|0|9|0|0|3|1
    private static final TimeZoneEntry TOKYO = city(36, 0, 1, 0, 1, 0);       // 36|0|0|0|0|0|0|0|1

    private final RuleTimeZone savedHome = new RuleTimeZone();

    private static TimeZoneEntry city(int quarterHours, int dst, int startOrd, int startMonth, int endOrd, int endMonth) {
        TimeZoneEntry e = new TimeZoneEntry();
        e.utcOffset = (short) quarterHours;
        e.hasDst = (byte) dst;
        e.startOrdinal = (byte) startOrd;
        e.startWeekday = 1;
        e.startMonth = (byte) startMonth;
        e.endOrdinal = (byte) endOrd;
        e.endWeekday = 1;
        e.endMonth = (byte) endMonth;
        e.dstSavingHours = 1;
        return e;
    }

    /** Offset at hour:00 standard local time, in hours. */
    private static double at(TimeZone tz, int year, int month, int day, int hour) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month, day);
        return tz.getOffset(1, year, month, day, c.get(Calendar.DAY_OF_WEEK), hour * H) / (double) H;
    }

    @Before
    public void gmtHome() {
        savedHome.copyFrom(RuleTimeZone.getHome());
        RuleTimeZone.setHome(new RuleTimeZone(0, "GMT"));
    }

    @After
    public void restoreHome() {
        RuleTimeZone.setHome(savedHome);
    }

    @Test
    public void northernDaylightTimeStartsAndEndsOnTheRuleSundays() {
        RuleTimeZone ny = NEW_YORK.toTimeZone(null);
        assertTrue(ny.useDaylightTime());
        assertEquals(-5 * H, ny.getRawOffset());
        // 2024: second Sunday of March is the 10th, first Sunday of November the 3rd.
        assertEquals(-5, at(ny, 2024, Calendar.JANUARY, 15, 12), 0);
        assertEquals(-5, at(ny, 2024, Calendar.MARCH, 9, 23), 0);
        assertEquals(-4, at(ny, 2024, Calendar.MARCH, 10, 0), 0);
        assertEquals(-4, at(ny, 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(-4, at(ny, 2024, Calendar.NOVEMBER, 2, 22), 0);
        assertEquals(-5, at(ny, 2024, Calendar.NOVEMBER, 2, 23), 0);
        assertEquals(-5, at(ny, 2024, Calendar.NOVEMBER, 3, 12), 0);
        // 2026: March 1 and November 1 are Sundays; the end crosses from October 31 into November.
        assertEquals(-5, at(ny, 2026, Calendar.MARCH, 1, 12), 0);
        assertEquals(-5, at(ny, 2026, Calendar.MARCH, 7, 12), 0);
        assertEquals(-4, at(ny, 2026, Calendar.MARCH, 8, 12), 0);
        assertEquals(-4, at(ny, 2026, Calendar.OCTOBER, 31, 22), 0);
        assertEquals(-5, at(ny, 2026, Calendar.OCTOBER, 31, 23), 0);

        // Last Sunday rules: March 31 and October 27, 2024.
        RuleTimeZone london = LONDON.toTimeZone(null);
        assertEquals(0, at(london, 2024, Calendar.MARCH, 30, 12), 0);
        assertEquals(1, at(london, 2024, Calendar.MARCH, 31, 12), 0);
        assertEquals(1, at(london, 2024, Calendar.OCTOBER, 26, 12), 0);
        assertEquals(0, at(london, 2024, Calendar.OCTOBER, 27, 12), 0);
    }

    @Test
    public void southernDaylightTimeWrapsOverTheYearEnd() {
        // First Sunday of April 2024 is the 7th, first Sunday of October the 6th.
        RuleTimeZone sydney = SYDNEY.toTimeZone(null);
        assertEquals(11, at(sydney, 2024, Calendar.JANUARY, 15, 12), 0);
        assertEquals(11, at(sydney, 2024, Calendar.APRIL, 6, 12), 0);
        assertEquals(10, at(sydney, 2024, Calendar.APRIL, 7, 12), 0);
        assertEquals(10, at(sydney, 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(10, at(sydney, 2024, Calendar.OCTOBER, 5, 12), 0);
        assertEquals(11, at(sydney, 2024, Calendar.OCTOBER, 6, 12), 0);
        assertEquals(11, at(sydney, 2024, Calendar.DECEMBER, 31, 23), 0);
    }

    @Test
    public void cityWithoutDaylightTimeAlsoWhenAZoneIsReused() {
        // Tokyo's rule bytes are all 0, which the reader turns into "1st Sunday of January".
        RuleTimeZone fresh = TOKYO.toTimeZone(null);
        RuleTimeZone reused = TOKYO.toTimeZone(NEW_YORK.toTimeZone(null));
        for (RuleTimeZone tokyo : new RuleTimeZone[] {fresh, reused}) {
            assertFalse(tokyo.useDaylightTime());
            assertEquals(9, at(tokyo, 2024, Calendar.JANUARY, 7, 12), 0);
            assertEquals(9, at(tokyo, 2024, Calendar.JULY, 1, 12), 0);
        }
    }

    @Test
    public void aCopyKeepsWeekdayOnOrAfterAndOnOrBeforeRules() {
        // Sunday on or after March 8 to Sunday on or before November 7: 2024's March 10 and
        // November 3, as for New York.
        RuleTimeZone rules = new RuleTimeZone(-5 * H, "US", Calendar.MARCH, 8, -Calendar.SUNDAY, 0,
                Calendar.NOVEMBER, -7, -Calendar.SUNDAY, 0, H);
        RuleTimeZone copy = new RuleTimeZone();
        copy.copyFrom(rules);
        for (RuleTimeZone zone : new RuleTimeZone[] {rules, copy}) {
            assertEquals(-5, at(zone, 2024, Calendar.MARCH, 9, 12), 0);
            assertEquals(-4, at(zone, 2024, Calendar.MARCH, 10, 0), 0);
            assertEquals(-4, at(zone, 2024, Calendar.NOVEMBER, 2, 22), 0);
            assertEquals(-5, at(zone, 2024, Calendar.NOVEMBER, 2, 23), 0);
        }
    }

    @Test
    public void offsetsAreMeasuredFromTheHomeZone() {
        RuleTimeZone ny = NEW_YORK.toTimeZone(null);
        RuleTimeZone tokyo = TOKYO.toTimeZone(null);
        RuleTimeZone sydney = SYDNEY.toTimeZone(null);
        RuleTimeZone.setHome(LONDON.toTimeZone(null));
        assertEquals(-5 * H, ny.getRawOffset());
        assertEquals(-5, at(ny, 2024, Calendar.JANUARY, 15, 12), 0);
        // Between the US start (March 10) and the UK start (March 31) only New York is on daylight time.
        assertEquals(-4, at(ny, 2024, Calendar.MARCH, 20, 12), 0);
        assertEquals(-5, at(ny, 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(8, at(tokyo, 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(11, at(sydney, 2024, Calendar.JANUARY, 15, 12), 0);
        assertEquals(9, at(sydney, 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(0, at(RuleTimeZone.getHome(), 2024, Calendar.JULY, 1, 12), 0);
        assertEquals(0, RuleTimeZone.getHome().getRawOffset());

        RuleTimeZone.setHome(TOKYO.toTimeZone(null));
        assertEquals(-14 * H, ny.getRawOffset());
        assertEquals(-13, at(ny, 2024, Calendar.JULY, 1, 12), 0);
        // A failed conversion gives null, which leaves the home zone as it was.
        RuleTimeZone.setHome(null);
        assertEquals(-13, at(ny, 2024, Calendar.JULY, 1, 12), 0);
    }
}
