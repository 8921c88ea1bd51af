package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rates and amounts of the currency converter, and the trigonometry of the day/night map. */
public class DecimalNumberTest {

    private static void parsesTo(String expected, String text) {
        assertEquals(expected, DecimalNumber.parse(text).toString());
        assertEquals(expected, DecimalNumber.parse(text == null ? null : text.getBytes()).toString());
    }

    /** amount * rateTo / rateFrom, shown with 2 decimals, as the converter fills the other fields. */
    private static String convert(String amount, String rateTo, String rateFrom) {
        DecimalNumber value = DecimalNumber.parse(amount);
        DecimalNumber a = new DecimalNumber();
        DecimalNumber b = new DecimalNumber();
        value.multiply(DecimalNumber.parse(rateTo), value, a, b);
        if (value.isEqual(DecimalNumber.ZERO, a, b)) {
            value.copyFrom(DecimalNumber.ZERO);
        } else {
            value.divide(DecimalNumber.parse(rateFrom), value);
        }
        value.roundToScale(2);
        return value.toString();
    }

    /** rateTo / rateFrom with 3 decimals, as the "1 USD = ..." labels show it. */
    private static String rate(String rateTo, String rateFrom) {
        DecimalNumber value = new DecimalNumber();
        DecimalNumber.parse(rateTo).divide(DecimalNumber.parse(rateFrom), value);
        value.roundToScale(3);
        return value.toString();
    }

    private static double value(DecimalNumber d) {
        return Double.parseDouble(d.toString());
    }

    @Test
    public void parseReadsDigitsAndOnePointAndStopsAtAnythingElse() {
        parsesTo("12.50", "12.50x");
        parsesTo("1.2", "1.2.3");
        parsesTo("0.5", ".5");
        parsesTo("0.005", "0.005");
        parsesTo("149.5", "149.5\r");
        parsesTo("0", "");
        parsesTo("0", null);
    }

    @Test
    public void converterMultipliesByTheTargetRateAndDividesByTheSourceRate() {
        assertEquals("79", convert("100", "0.79", "1"));
        assertEquals("1495", convert("10", "149.5", "1"));
        assertEquals("1.27", convert("1", "1", "0.79"));
        assertEquals("0.53", convert("100", "0.79", "149.5"));
        assertEquals("6688.96", convert("1000000", "1", "149.5"));
        assertEquals("0", convert("0", "0.79", "1"));
        // A zero source rate cannot be divided by: the field shows the "*" marker.
        assertEquals("*", convert("5", "0.79", "0"));
    }

    @Test
    public void rateLabelsRoundRepeatingQuotientsHalfAwayFromZero() {
        assertEquals("189.241", rate("149.5", "0.79"));
        assertEquals("0.79", rate("0.79", "1"));
        assertEquals("0.667", rate("2", "3"));
        assertEquals("0.333", rate("1", "3"));
        assertEquals("1.267", rate("1", "0.789"));
        assertEquals("*", rate("1", "0"));
    }

    @Test
    public void trigonometryOfTheDayNightMap() {
        DecimalNumber r = new DecimalNumber();
        DecimalNumber t1 = new DecimalNumber();
        DecimalNumber t2 = new DecimalNumber();
        DecimalNumber t3 = new DecimalNumber();
        DecimalNumber t4 = new DecimalNumber();
        DecimalNumber t5 = new DecimalNumber();
        DecimalNumber t6 = new DecimalNumber();
        DecimalNumber minusHalfPi = new DecimalNumber();
        DecimalNumber.HALF_PI.negateInto(minusHalfPi);

        // sin and cos work in whole degrees; each quadrant mirrors into the table.
        DecimalNumber.sin(DecimalNumber.HALF_PI, r, t1, t2);
        assertEquals(1, value(r), 1e-9);
        DecimalNumber.sin(minusHalfPi, r, t1, t2);
        assertEquals(-1, value(r), 1e-9);
        DecimalNumber.sin(DecimalNumber.PI, r, t1, t2);
        assertEquals(0, value(r), 1e-9);
        DecimalNumber.sin(DecimalNumber.parse("3.6652"), r, t1, t2);   // 210 degrees
        assertEquals(-0.5, value(r), 1e-9);
        DecimalNumber.cos(DecimalNumber.parse("1.0472"), r, t1, t2);   // 60 degrees
        assertEquals(0.5, value(r), 1e-9);
        DecimalNumber.cos(minusHalfPi, r, t1, t2);
        assertEquals(0, value(r), 1e-9);

        // SunMoonMap takes s / sqrt(1 - s * s) and then atanDegrees: sqrt is a square root by
        // Newton's method, and atanDegrees an arctangent in degrees, so together they give
        // arcsin(s) in degrees.
        DecimalNumber.sqrt(DecimalNumber.parse("0.25"), r, t1, t2, t3, t4, t5);
        assertEquals(0.5, value(r), 1e-6);
        DecimalNumber.sqrt(DecimalNumber.parse("2"), r, t1, t2, t3, t4, t5);
        assertEquals(Math.sqrt(2), value(r), 1e-6);
        // A value with many digits leaves the shared coefficients whole for the calls after it.
        DecimalNumber.atanDegrees(DecimalNumber.parse("0.3000000000000000001"), r, t1, t2, t3, t4, t5, t6);
        DecimalNumber.atanDegrees(DecimalNumber.parse("1"), r, t1, t2, t3, t4, t5, t6);
        assertEquals(45, value(r), 1);
        DecimalNumber.atanDegrees(DecimalNumber.parse("10"), r, t1, t2, t3, t4, t5, t6);
        assertEquals(84.3, value(r), 1);
        DecimalNumber minusTwo = new DecimalNumber();
        DecimalNumber.parse("2").negateInto(minusTwo);
        DecimalNumber.atanDegrees(minusTwo, r, t1, t2, t3, t4, t5, t6);
        assertEquals(-63.4, value(r), 1);
    }
}
