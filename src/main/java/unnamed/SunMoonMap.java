/*
 * Computes sun and moon angles for the current local time with DecimalNumber arithmetic and traces
 * a curve across the map width from them. It then shades strips between one map edge and that
 * curve into mapPixels, which paint draws over the map image. requestUpdate starts a new thread on
 * run when the map is dirty or ten minutes have passed. run lets only the thread that claims
 * worker do the computation, and traceHorizon gives up as soon as dirty or paused is set. The
 * workA to workN scratch fields are handed to fillSunMoonData, so only the claiming thread uses
 * them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SunMoonMap implements Runnable {

    // Reusable date for the calendar lookups.
    public Date date = new Date();
    
    // The time zone rule and the listener notified after an update.
    public RuleTimeZone timeZone = new RuleTimeZone();
    /**
     * Holds at most one listener; setListener refuses a second one until clearListener runs.
     */
    public SearchScreen listener = null;

    // The map image and pixels.
    public Image mapImage;
    /**
     * Copy of the image pixels that fillSunMoonData resets and draws the overlay into; paint
     * blends it over mapImage.
     */
    public int[] mapPixels;
    public int mapWidth;
    public int mapHeight;
    /**
     * Hold the traced points. A point is kept only when x moves by at least two columns, so about
     * mapWidth / 2 points plus an opening and a closing point fit in (mapWidth >> 1) + 3 entries.
     */
    private int[] xBuffer;
    private int[] yBuffer;
    /**
     * dirty asks for a new computation and paused blocks it. Both are changed under the object
     * lock, but traceHorizon reads them directly to abort.
     */
    private boolean dirty = false;
    private boolean paused = false;
    /**
     * Screen position of the map's top-left corner, used by paint and paintCursor.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    
    // Constants.
    public DecimalNumber radiansPerDegree; 
    
    // Intermediate variables.
    public DecimalNumber workA = new DecimalNumber();
    public DecimalNumber workB = new DecimalNumber();
    public DecimalNumber workC = new DecimalNumber();
    public DecimalNumber workD = new DecimalNumber();
    public DecimalNumber workE = new DecimalNumber();
    public DecimalNumber workF = new DecimalNumber();
    public DecimalNumber workG = new DecimalNumber();
    public DecimalNumber workH = new DecimalNumber();
    public DecimalNumber workI = new DecimalNumber();
    public DecimalNumber workJ = new DecimalNumber();
    public DecimalNumber workK = new DecimalNumber();
    public DecimalNumber workL = new DecimalNumber();
    public DecimalNumber workM = new DecimalNumber();
    public DecimalNumber workN = new DecimalNumber();
    
    // Variables for update worker.
    public long lastUpdateTime = 0L;
    /**
     * Thread currently doing a computation, claimed and released in run; null when there is none.
     */
    public Thread worker = null;

    //--------------------------------------------------------------------------------------
    // Constructs this object.
    //--------------------------------------------------------------------------------------
    public SunMoonMap() {
        // Initialize constants.
        DecimalNumber currentBase = new DecimalNumber();
        radiansPerDegree = new DecimalNumber();
        DecimalNumber.setPi(radiansPerDegree);
        // radiansPerDegree is the initialized value divided by 180. Degree quantities are multiplied by
        // it before every sin, cos or tan call below. currentBase is only scratch for the
        // division.
        radiansPerDegree.divideByLong(180L, radiansPerDegree, currentBase);
        
        // Load map image data.
        mapImage = SettingsStore.loadImage("mapDay");
        // mapPixels starts as a copy of the image, so paint has data before the first update.
        mapWidth = mapImage.getWidth();
        mapHeight = mapImage.getHeight();
        mapPixels = new int[mapWidth * mapHeight];
        mapImage.getRGB(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);
        xBuffer = new int[(mapWidth >> 1) + 3];
        yBuffer = new int[(mapWidth >> 1) + 3];
    }

    //--------------------------------------------------------------------------------------
    // This will pause the update worker.
    //--------------------------------------------------------------------------------------
    public final synchronized void pause() {
        // Stays set until reset calls resume. While set, consumeDirty and isDirty report false and
        // a running trace aborts.
        paused = true;
    }

    //--------------------------------------------------------------------------------------
    // This will resume the update worker.
    //--------------------------------------------------------------------------------------
    private synchronized void resume() {
        paused = false;
    }
    
    //--------------------------------------------------------------------------------------
    // This will mark the map as dirty, triggering an update.
    //--------------------------------------------------------------------------------------
    private synchronized void markDirty() {
        dirty = true;
    }

    //--------------------------------------------------------------------------------------
    // This will change the state from dirty to undirty.
    //--------------------------------------------------------------------------------------
    private synchronized boolean consumeDirty() {
        // Clears the flag only when an update may start, so a request made while paused is kept
        // for after resume.
        if (dirty && !paused) {
            dirty = false;
            return true;
        } else {
            return false;
        }
    }

    //--------------------------------------------------------------------------------------
    // Find out whether the map is dirty, thus triggering an update.
    //--------------------------------------------------------------------------------------
    private synchronized boolean isDirty() {
        if (dirty && !paused) {
            return true;
        } else {
            return false;
        }
    }
    
    //--------------------------------------------------------------------------------------
    // This will find the y-coordinate of a latitude.
    //--------------------------------------------------------------------------------------
    private int latitudeToY(int latitude) {
        // Example: mapHeight 180 and latitude 2700 give 90 - 45 = 45. Larger latitudes move up and
        // negative ones move down.
        int centerY = (mapHeight / 2);
        return centerY - (mapHeight * latitude / 10800);
    }

    //--------------------------------------------------------------------------------------
    // This will find the x-coordinate of a longitude.
    //--------------------------------------------------------------------------------------
    private int longitudeToX(int longitude) {
        int centerX = (mapWidth / 2);
        // Example: mapWidth 360 and longitude 5400 give 180 - 90 = 90, so positive longitudes land
        // left of center.
        return centerX - (mapWidth * longitude / 21600);
    }

    //--------------------------------------------------------------------------------------
    // This will compute a sun angle for the given day from the hour held in deltaTime.
    // The result is written into deltaArea.
    //--------------------------------------------------------------------------------------
    private void calcSunEvent(int date, int month, int year, 
            DecimalNumber deltaTime, DecimalNumber deltaArea, DecimalNumber workA, DecimalNumber workB,
            DecimalNumber workC, DecimalNumber workD, DecimalNumber workE, DecimalNumber workF) {
        // Day count from date, 1-based month and year. Example: 1 January 2000 gives 730000 + 1 +
        // 31 - 46 = 729986, and the month < 3 branch adds 1999 / 4 = 499, giving 730485.
        long numdays = 365 * year + date + (31 * month) - 46;
        if (month < 3) {
            numdays += (year - 1) / 4;
        } else {
            numdays -= ((4 * month) + 23) / 10;
            numdays += year / 4;
        }
        // Continuing the example, 730485 - 693960 leaves 36525, and dividing by 1461 gives exactly
        // 25. So iterdays is 25 and the fractional part kept in workA is 0.
        deltaArea.setInteger(numdays - 693960L);
        deltaArea.divideByLong(1461L, deltaArea, workE);
        long iterdays = deltaArea.toLong();
        workA.setScaled(iterdays, 0L);
        deltaArea.subtract(workA, workA, workE);
        workB.setScaled(144002509L, -5L);
        workA.multiply(workB, workA, workE, workF);
        workB.setScaled(307572L, -7L);
        workB.multiplyByLong(iterdays, workB, workC, workE, workF);
        workA.add(workB, deltaArea);
        // workA becomes the hour as a fraction of a day, e.g. 13.5 / 24 = 0.5625, which is scaled
        // and added to the day term.
        deltaTime.divideByLong(24L, workA, workE);
        workB.setScaled(9856645L, -7L);
        workA.multiply(workB, workA, workE, workF);
        workB.setScaled(3566498973L, -7L);
        workA.add(workB, workA);
        deltaArea.add(workA, deltaArea);
        workA.setScaled(191233L, -5L);
        workB.setScaled(9999825L, -7L);
        workB.multiply(deltaArea, workB, workE, workF);
        workB.multiply(radiansPerDegree, workB, workE, workF);
        DecimalNumber.sin(workB, workB, workE, workF);
        workA.multiply(workB, workA, workE, workF);
        deltaArea.add(workA, deltaArea);
        workA.setScaled(1999965L, -6L);
        workA.multiply(deltaArea, workA, workE, workF);
        workA.multiply(radiansPerDegree, workA, workE, workF);
        DecimalNumber.sin(workA, workA, workE, workF);
        workA.divideByLong(50L, workA, workE);
        deltaArea.add(workA, deltaArea);
        workA.setScaled(28255462L, -5L);
        deltaArea.add(workA, deltaArea);
        // Reduces deltaArea to under 360 by dividing by 360, removing the whole part and
        // multiplying back. Example: 725 gives 2.0139, then 0.0139, then 5.
        deltaArea.divideByLong(360L, deltaArea, workE);
        workA.setInteger(deltaArea.toLong());
        deltaArea.subtract(workA, deltaArea, workE);
        deltaArea.multiplyByLong(360L, deltaArea, workC, workE, workF);
        // workA is centuries counted from 2000, e.g. year 2050 gives 0.5. The lines down to the
        // subtraction evaluate a cubic in it in nested form, divide it by 3600 and subtract it
        // from workB.
        workA.setInteger((long) (year - 2000));
        workA.divideByLong(100L, workA, workE);
        workB.setScaled(2343929111L, -8L);
        workC.setScaled(59L, -5L);
        workD.setScaled(1813L, -6L);
        workD.multiply(workA, workD, workE, workF);
        workC.subtract(workD, workC, workE);
        workC.multiply(workA, workC, workE, workF);
        workD.setScaled(468150L, -4L);
        workC.add(workD, workC);
        workC.multiply(workA, workC, workE, workF);
        workC.divideByLong(3600L, workC, workE);
        workB.subtract(workC, workB, workE);
        deltaArea.multiply(radiansPerDegree, deltaArea, workE, workF);
        // workD keeps the radian angle so the zero-sine branch can restore it.
        workD.copyFrom(deltaArea);
        DecimalNumber.sin(deltaArea, deltaArea, workE, workF);
        // An exact zero sine skips the sqrt and atanDegrees steps. The saved angle goes through
        // normalizeAngle instead, and the method returns early.
        if (deltaArea.isEqual(DecimalNumber.ZERO, workE, workF)) {
            deltaArea.copyFrom(workD);
            normalizeAngle(deltaArea, workD, workE, workF);
            return;
        }
        // The sine is scaled by the sine of workB, taken in radians.
        workB.multiply(radiansPerDegree, workB, workE, workF);
        DecimalNumber.sin(workB, workB, workE, workF);
        deltaArea.multiply(workB, deltaArea, workE, workF);
        workA.setInteger(1L);
        workB.copyFrom(deltaArea);
        // workB becomes the square of the scaled sine. The next steps take sqrt(1 - s²), divide by
        // it, and apply atanDegrees.
        workB.multiply(workB, workB, workE, workF);
        workA.subtract(workB, workA, workE);
        // atan(s / sqrt(1 - s²)) equals asin(s) for |s| < 1, so this yields the arcsine of s in
        // degrees before the constant below is added.
        DecimalNumber.sqrt(workA, workA, workB, workC, workD, workE, workF);
        deltaArea.divide(workA, deltaArea);
        DecimalNumber.atanDegrees(deltaArea, deltaArea, 
            workA, workB, workC, workD, workE, workF);
        workA.setScaled(75L, -5L);
        deltaArea.add(workA, deltaArea);
    }

    //--------------------------------------------------------------------------------------
    // This will compute a moon angle in degrees (up to 360) for the given day from the hour
    // held in deltaTime. The result is written into deltaArea.
    //--------------------------------------------------------------------------------------
    private void calcMoonEvent(int date, int month, int year, DecimalNumber deltaTime, DecimalNumber deltaArea, 
            DecimalNumber workA, DecimalNumber workB, DecimalNumber workC,
            DecimalNumber workD, DecimalNumber workE, DecimalNumber workF) {
        // Same day count as in calcSunEvent, but here it is used whole without the offset
        // subtraction.
        long numdays = 365 * year + date + (31 * month) - 46;
        if (month < 3) {
            numdays += (year - 1) / 4;
        } else {
            numdays -= ((4 * month) + 23) / 10;
            numdays += year / 4;
        }
        // workA is the hour as a day fraction and stays unchanged until it is reused near the end.
        // workC is the day count plus that fraction.
        deltaTime.divideByLong(24L, workA, workE);
        workB.setInteger(numdays);
        workA.add(workB, workC);
        // deltaArea becomes (workC - 722449) times a rate plus an offset, as a degree value.
        workB.setScaled(722449L, 0L);
        workC.subtract(workB, deltaArea, workE);
        workB.setScaled(98564734L, -8L);
        deltaArea.multiply(workB, deltaArea, workE, workF);
        workB.setScaled(279306L, -3L);
        deltaArea.add(workB, deltaArea);
        // The linear day term is converted with radiansPerDegree so that the harmonics below can take its
        // sine and cosine.
        deltaArea.multiply(radiansPerDegree, deltaArea, workE, workF);
        // From here workB sums fixed-coefficient sines and cosines of one to six times the angle
        // in deltaArea. workD builds each multiple and workC each term.
        workC.setScaled(-10455L, -2L);
        DecimalNumber.sin(deltaArea, workD, workE, workF);
        workC.multiply(workD, workB, workE, workF);
        workC.setScaled(429266L, -3L);
        DecimalNumber.cos(deltaArea, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.subtract(workC, workB, workE);
        workC.setScaled(59563L, -2L);
        workD.setScaled(2L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.sin(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.add(workC, workB);
        workC.setScaled(2283L, -3L);
        workD.setScaled(2L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.cos(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.subtract(workC, workB, workE);
        workC.setScaled(46L, -1L);
        workD.setScaled(3L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.sin(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.add(workC, workB);
        workC.setScaled(187333L, -4L);
        workD.setScaled(3L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.cos(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.add(workC, workB);
        workC.setScaled(132L, -1L);
        workD.setScaled(4L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.sin(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.subtract(workC, workB, workE);
        // The 5x cosine has coefficient 1 and is subtracted directly. The 5x sine is subtracted
        // after being divided by 3.
        workD.setScaled(5L, 0L);
        deltaArea.multiply(workD, workC, workE, workF);
        DecimalNumber.cos(workC, workC, workE, workF);
        workB.subtract(workC, workB, workE);
        workD.setScaled(5L, 0L);
        deltaArea.multiply(workD, workC, workE, workF);
        DecimalNumber.sin(workC, workC, workE, workF);
        workC.divideByLong(3L, workC, workE);
        workB.subtract(workC, workB, workE);
        workC.setScaled(5L, -1L);
        workD.setScaled(6L, 0L);
        deltaArea.multiply(workD, workD, workE, workF);
        DecimalNumber.sin(workD, workD, workE, workF);
        workC.multiply(workD, workC, workE, workF);
        workB.add(workC, workB);
        workC.setScaled(231L, -3L);
        workB.add(workC, workB);
        // The harmonic sum, divided by 240, becomes a correction to the time angle built next.
        workB.divideByLong(240L, workB, workE);
        // workC = 360 × (hour fraction + 0.5). Hour 0 gives 180, hour 12 gives 360, and hour 18
        // gives 450.
        workC.setScaled(5L, -1L);
        workA.add(workC, workC);
        workD.setInteger(360L);
        workD.multiply(workC, workC, workE, workF);
        workB.add(workC, workB);
        workC.setInteger(360L);
        // A single 360 is removed, and only when the sum is above 360, so exactly 360 is kept.
        // Example: 450 + 2 gives 92.
        if (workB.isGreater(workC, workE, workF)) {
            workB.subtract(workC, workB, workE);
        }
        deltaArea.copyFrom(workB);
    }

    //--------------------------------------------------------------------------------------
    // This will compute an angle in degrees for the given longitude offset in degrees and
    // return it rounded.
    //--------------------------------------------------------------------------------------
    private long computeElevation(int offsetDegrees, 
            DecimalNumber angle, DecimalNumber deltaArea, DecimalNumber workA, DecimalNumber workB,
            DecimalNumber workC, DecimalNumber workD, DecimalNumber workE, DecimalNumber workF,
            DecimalNumber workG) {
        // angle is in degrees and is converted to radians first.
        radiansPerDegree.multiply(angle, workC, workF, workG);
        // workE keeps the radian angle in case tan is zero.
        workE.copyFrom(workC);
        DecimalNumber.tan(workC, workC, workA, workD, workF, workG);
        // A zero tangent would be the divisor below, so the normalized radian angle takes its
        // place.
        if (workC.isEqual(DecimalNumber.ZERO, workF, workG)) {
            normalizeAngle(workE, workD, workF, workG);
            workC.copyFrom(workE);
            workA.copyFrom(workE);
        }
        // offsetDegrees is converted to radians with multiplyByLong, and its cosine becomes the
        // numerator.
        radiansPerDegree.multiplyByLong(offsetDegrees, workD, workA, workF, workG);
        DecimalNumber.cos(workD, workD, workF, workG);
        // The result is atanDegrees of minus cos(offset) divided by tan(angle), rounded.
        workD.divide(workC, workA);
        workA.negateInto(workA);
        DecimalNumber.atanDegrees(workA, deltaArea, workB, workC, workD, workE, workF, workG);
        // Rounded to whole degrees for the row scaling in traceHorizon.
        return deltaArea.roundToLong(workF);
    }

    //--------------------------------------------------------------------------------------
    // This will normalize the angle by its degree bracket. The normalized angle will be
    // written into returnAngleValue.
    //--------------------------------------------------------------------------------------
    private static final void normalizeAngle(DecimalNumber returnAngleValue, DecimalNumber angle,
            DecimalNumber workA, DecimalNumber workB) {
        // angle receives the value in degrees only to find the bracket; the result stays in
        // radians. Example: 120 degrees (2.094) becomes π - 2.094 ≈ 1.047, and 200 degrees (3.491)
        // becomes 3.491 - 2π ≈ -2.793.
        returnAngleValue.multiply(DecimalNumber.DEGREES_PER_RADIAN, angle, workA, workB);
        // A Java remainder of a negative value is negative, so 360 is added; -30 gives bracket
        // 330.
        int bracket = (int) (angle.toLong() % 360L);
        if (bracket < 0) {
            bracket += 360;
        }
        if (bracket < 90) {
            // 0 to 90 range.
            return;
        }
        if (bracket <= 180) {
            // 90 to 180 range.
            DecimalNumber.PI.subtract(returnAngleValue, returnAngleValue, workB);
        } else {
            // 180 to 360 range.
            returnAngleValue.subtract(DecimalNumber.TWO_PI, returnAngleValue, workB);
        }
    }

    //--------------------------------------------------------------------------------------
    // This will compute the sun and moon data for the current time and draw the traced
    // boundary into the map pixels.
    //--------------------------------------------------------------------------------------
    private void fillSunMoonData (DecimalNumber sunTime, DecimalNumber moonTime,
            DecimalNumber sunRawTime, DecimalNumber moonElevation, DecimalNumber moonDiffRaw,
            DecimalNumber moonDiffHours, DecimalNumber moonRawTime,
            DecimalNumber sunElevation, DecimalNumber workA, DecimalNumber workB, 
            DecimalNumber workC, DecimalNumber workD, DecimalNumber workE, DecimalNumber workF) {
        // Vertical center of the map, the zero line for the traced rows.
        int yOffset = (mapHeight >> 1);
        int[] xBufferLocal = xBuffer;
        int[] yBufferLocal = yBuffer;
        
        // This will get some calendar constants.
        Calendar calendar = Calendar.getInstance();
        long rawTime = System.currentTimeMillis();
        // Whole days since the epoch in milliseconds. timeOfDay is the remainder, made
        // non-negative for times before the epoch.
        long currentDate = (rawTime / 86400000L) * 86400000L;
        int timeOfDay = (int) (rawTime - currentDate);
        if (timeOfDay < 0) {
            timeOfDay += 86400000L;
        }
        date.setTime(rawTime);
        calendar.setTime(date);
        // The zone offset for this moment is added to rawTime, and the calendar is read again so
        // the fields below describe the shifted instant.
        int offset = timeZone.getOffset(1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), timeOfDay);
        date.setTime(rawTime + offset);
        calendar.setTime(date);
        
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Time of day in decimal hours, e.g. 13:30:00 gives 48600 / 3600 = 13.5.
        sunRawTime.setScaled(calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
            (calendar.get(Calendar.MINUTE) * 60) +
            calendar.get(Calendar.SECOND), 0L);
        sunRawTime.divideByLong(3600L, sunRawTime, workE);
        // Calendar.MONTH counts from 0, so 1 is added. sunElevation serves as scratch in both
        // event calls; sunTime gets the sun angle and moonTime the moon angle for the current
        // hour.
        calcSunEvent(dayOfMonth, monthOfYear + 1, year, 
            sunRawTime, sunTime, sunElevation, workA, 
            workB, workC, workE, workF);
        calcMoonEvent(dayOfMonth, monthOfYear + 1, year, 
            sunRawTime, moonTime, sunElevation, workA, 
            workB, workC, workE, workF);
        // A second moon angle, for hour 12, goes into moonElevation.
        moonRawTime.setScaled(12L, 0L);
        calcMoonEvent(dayOfMonth, monthOfYear + 1, year, 
            moonRawTime, moonElevation, sunElevation, workA, 
            workB, workC, workE, workF);
        // Values above this threshold are moved down by a full 360.
        moonRawTime.setScaled(5L, 1L);
        if (moonElevation.isGreater(moonRawTime, workE, workF)) {
          moonRawTime.setScaled(360L, 0L);
          moonElevation.subtract(moonRawTime, moonElevation, workE);
        }
        // The noon angle times 4 is split into whole and fractional parts, and the absolute
        // fraction times 60 goes to sunElevation. Example: 10.3 gives 41.2, fraction 0.2, then 12.
        moonElevation.multiplyByLong(4L, moonDiffRaw, moonRawTime, workE, workF);
        moonRawTime.setScaled(moonDiffRaw.toLong(), 0L);
        moonDiffRaw.subtract(moonRawTime, moonDiffHours, workE);
        if (moonDiffHours.isLessThanLong(0L, moonRawTime, workE, workF)) {
            moonDiffHours.negateInto(moonDiffHours);
        }
        moonRawTime.setScaled(60L, 0L);
        moonDiffHours.multiply(moonRawTime, sunElevation, workE, workF);
        sunElevation.roundToLong(workE);
        
        // The rounded moon angle sets where the trace starts, wrapped into 0 to 360. Example: 250
        // gives -70, then 290.
        int visibleUnder = (180 - (int) moonTime.roundToLong(workE));
        if (visibleUnder < 0) {
            visibleUnder += 360;
        }
        if (visibleUnder > 360) {
            visibleUnder -= 360;
        }
        sunTime.roundToLong(workE);
        moonRawTime.setScaled(0L, 0L);
        // A positive sun angle makes the trace open on the bottom row; otherwise it opens on row
        // 0.
        boolean isFullCircle = (sunTime.isGreater(moonRawTime, workE, workF));
        // delta 180 makes the trace cover 360 degrees of offset in steps of 1. The sun angle is
        // passed on to computeElevation, and the other numbers serve as scratch.
        int count = traceHorizon(isFullCircle, visibleUnder, 180, 
            yOffset, xBufferLocal, yBufferLocal, 1, 
            sunTime, moonRawTime, sunElevation, workA, workB, 
            workC, workD, workE, workF);
        // Reloading the image pixels erases the previous overlay before the new strips are drawn.
        mapImage.getRGB(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);
        int maxX = mapWidth - 1;
        int maxY = mapHeight - 1;
        // count is -1 after an abort and at least 2 after a full trace.
        if (count > 0) {
            // lastY stays the clamped row of the opening point, which is the top or bottom row,
            // and the loop never updates it. So every strip runs from that edge to the point's
            // row.
            int lastY = yBufferLocal[0];
            if (lastY > maxY) {
                lastY = maxY;
            }
            if (lastY < 0) {
                lastY = 0;
            }
            for (int i = 0; i < count; i++) {
                int y = yBufferLocal[i];
                int x = xBufferLocal[i];
                if (x > maxX) {
                    x = maxX;
                } else if (x < 0) {
                    x = 0;
                }
                if (y > maxY) {
                    y = maxY;
                } else if (y < 0) {
                    y = 0;
                }
                int startY;
                int endY;
                if (lastY > y) {
                    startY = lastY;
                    endY = y;
                } else {
                    startY = y;
                    endY = lastY;
                }
                int currentOffset = endY * mapWidth;
                // ARGB value with alpha 0x40, so paint's drawRGB with alpha processing blends it
                // lightly over the map.
                int argb = 0x40000050;
                for (int j = endY; j <= startY; j++) {
                    int indexOffset = currentOffset + x;
                    mapPixels[indexOffset++] = argb;
                    // Strips are two pixels wide to cover the gap between points that are at least
                    // two columns apart. The last point sits at maxX, where x + 1 would land at
                    // the start of the next row, so it gets one pixel.
                    if (i < count - 1) {
                        mapPixels[indexOffset] = argb;
                    }
                    currentOffset += mapWidth;
                }
            }
            // notifyListener checks for null again under the lock.
            if (listener != null) {
                notifyListener();
            }
        } else {
            // Was aborted by more user input, so restart calculation.
            markDirty();
        }
    }
    
    //--------------------------------------------------------------------------------------
    // This will trace the boundary across the map width into the buffers and return the
    // number of points, or -1 when aborted.
    //--------------------------------------------------------------------------------------
    private final int traceHorizon (boolean isFullCircle, int visibleUnder, int delta, int mapOffset,
            int[] xBuffer, int[] yBuffer, int iterations, 
            DecimalNumber sunTime, DecimalNumber moonTime, DecimalNumber sunElevation, 
            DecimalNumber moonElevation, DecimalNumber moonDiffRaw, DecimalNumber moonDiffHours,
            DecimalNumber workF, DecimalNumber workG, DecimalNumber workH) {
        // lastX -999 lets column 0 pass the spacing check. firstY -999 marks that no elevation has
        // been recorded yet.
        int x = 0;
        int lastX = -999;
        int lastY = -999;
        int firstY = -999;
        int count = 0;
        // With delta 180, cycleEnd is 360, so visibleUnder + t runs from 0 to 359.
        int cycleEnd = delta << 1;
        int moonX;
        int moonY;
        xBuffer[count] = 0;
        // Opening point at column 0 on the bottom or top edge; fillSunMoonData draws every strip
        // from this row.
        if (isFullCircle) {
            yBuffer[count] = mapHeight - 1;
        } else {
            yBuffer[count] = 0;
        }
        ++count;
        for (int t = -visibleUnder; visibleUnder + t < cycleEnd; t += iterations) {
            // Abort when more user input arrives or the worker is paused.
            if (dirty || paused) { return -1;}
            // Maps the degree position to a column, keeping a point only if it lies at least two
            // columns right of the last one. With mapWidth 720, positions 0, 1 and 2 give columns
            // 0, 2 and 4, all kept; with mapWidth 360, only every second degree is kept.
            if ((x = (visibleUnder + t) * mapWidth / 360) <= (lastX + 1)) {
                continue;
            }
            lastX = x;
            // t is the longitude offset in degrees. The rounded result is scaled to rows, e.g. 45
            // degrees on a 180-row map lies 45 rows above the center.
            int elevationY = ((int) computeElevation(t, sunTime, moonTime, sunElevation, moonElevation, 
                    moonDiffRaw, moonDiffHours, workF, workG, workH)) * mapHeight / 180;
            if (firstY == -999) {
                firstY = elevationY;
            }
            if (isFullCircle) {
                moonX = x;
                moonY = mapOffset - elevationY;
                xBuffer[count] = moonX;
                yBuffer[count] = moonY;
            } else {
                moonX = x;
                moonY = mapOffset - elevationY;
                xBuffer[count] = moonX;
                yBuffer[count] = moonY;
            }
            ++count;
            lastY = elevationY;
        }
        // Close the trace at the right edge of the map.
        if (isFullCircle) {
            // The closing point at the right edge uses the mean of the first and last elevations,
            // placing it between the heights at both ends.
            moonX = mapWidth - 1;
            moonY = mapOffset - ((firstY + lastY) >> 1);
            xBuffer[count] = moonX;
            yBuffer[count] = moonY;
        } else {
            moonX = mapWidth - 1;
            moonY = mapOffset - ((firstY + lastY) >> 1);
            xBuffer[count] = moonX;
            yBuffer[count] = moonY;
        }
        ++count;
        return count;
    }

    //--------------------------------------------------------------------------------------
    // This will paint the map to the specified graphics context.
    //--------------------------------------------------------------------------------------
    public final void paint(Graphics g) {
        // Draw map and overlay.
        g.drawImage(mapImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        // mapPixels holds the full image plus overlay, and it is drawn with alpha processing.
        // Only the part inside the clip is passed on: MicroEmulator's drawRGB ignores the clip, so
        // repainting the rows of a window open over the map would paint the map over the rest.
        int left = Math.max(g.getClipX(), offsetX);
        // Limits the drawRGB rectangle to where the clip and the map overlap. Example: a 200×100
        // map at (10, 20) with clip (0, 50, 100, 30) gives left 10, top 50, width 90, height 30,
        // and start index 30 × 200 + 0 = 6000.
        int top = Math.max(g.getClipY(), offsetY);
        int width = Math.min(g.getClipX() + g.getClipWidth(), offsetX + mapWidth) - left;
        int height = Math.min(g.getClipY() + g.getClipHeight(), offsetY + mapHeight) - top;
        if (width > 0 && height > 0) {
            g.drawRGB(mapPixels, (top - offsetY) * mapWidth + left - offsetX, mapWidth,
                    left, top, width, height, true);
        }
    }

    //--------------------------------------------------------------------------------------
    // This will paint a cross at the selected city to the specified graphics context.
    //--------------------------------------------------------------------------------------
    public final void paintCursor(Graphics g, int cursorPosition) {
        // -1 means no city is selected.
        if (cursorPosition == -1) {
            return;
        }
        // The city at cursorPosition in the stored list supplies the longitude and latitude, which
        // are converted to map coordinates.
        SortedVector cityListing = SettingsStore.INSTANCE.getCities();
        TimeZoneEntry settings = (TimeZoneEntry)cityListing.elementAt(cursorPosition);
        int longitude = this.longitudeToX(settings.longitude);
        int latitude = this.latitudeToY(settings.latitude);
        // minX and maxX start from the unclamped x. After the edits, maxX is the left end and minX
        // the right end of a 12-pixel horizontal arm, each clamped to the map.
        int minX = longitude;
        int maxX = longitude;
        if (longitude < 0) longitude = 0;
        if (latitude < 0) latitude = 0;
        if (longitude >= mapWidth) longitude = mapWidth - 1;
        if (latitude >= mapHeight) latitude = mapHeight - 1;
        g.setColor(0xFFFFFF);
        maxX -= 6;
        if (maxX < 0) maxX = 0;
        minX += 6;
        if (minX >= mapWidth) minX = mapWidth - 1;
        g.drawLine(maxX + offsetX, latitude + offsetY, minX + offsetX, latitude + offsetY);
        // The vertical arm works the same way: maxY is the top end and minY the bottom end, 6
        // pixels from the clamped row.
        int minY = latitude;
        int maxY = latitude;
        maxY -= 6;
        if (maxY < 0) maxY = 0;
        minY += 6;
        if (minY >= mapHeight) minY = mapHeight - 1;
        g.drawLine(longitude + offsetX, maxY + offsetY, longitude + offsetX, minY + offsetY);
    }

    //--------------------------------------------------------------------------------------
    // This will set the new listener for updates. If the listener is already set, it does not
    // allow the new listener to listen.
    //--------------------------------------------------------------------------------------
    public final synchronized boolean setListener(SearchScreen filter) {
        // repaintMap is called on the new listener while this lock is held.
        if (listener == null) {
            listener = filter;
            listener.repaintMap();
            return true;
        }
        return false;
    }

    //--------------------------------------------------------------------------------------
    // This will remove any existing listener. 
    //--------------------------------------------------------------------------------------
    public final synchronized void clearListener() {
        listener = null;
    }

    /**
     * Synchronized so the null check and the call cannot interleave with setListener or
     * clearListener.
     */
    private synchronized void notifyListener() {
        if (listener != null) {
            listener.onMapUpdated();
        }
    }
    
    //--------------------------------------------------------------------------------------
    // This will reset the map by marking it as dirty and triggering an update of it.
    //--------------------------------------------------------------------------------------
    public final void reset() {
        // Undoes pause and requests a new computation. Zeroing lastUpdateTime also lets the
        // ten-minute check in requestUpdate pass.
        resume();
        markDirty();
        lastUpdateTime = 0L;
    }

    //--------------------------------------------------------------------------------------
    // This will stop the worker that updates the sun and moon map.
    //--------------------------------------------------------------------------------------
    public final void stopWorker() {
        // Pausing first makes a running traceHorizon return -1, so the join below does not wait
        // for a full trace. The map stays paused until reset.
        pause();
        if (worker != null) {
            Thread target = worker;
            worker = null;
            try {
                // A worker that calls this on itself skips the join, which would never return.
                if (target != Thread.currentThread()) {
                    target.join();
                }
            } catch (Exception e) {
            }
        }
    }

    //--------------------------------------------------------------------------------------
    // This will start an update of the sun and moon map when it is dirty or when ten
    // minutes have passed since the last update.
    //--------------------------------------------------------------------------------------
    public final boolean requestUpdate(long currentTime) {
        boolean changed = false;
        // Math.abs makes a clock set back by ten minutes or more count as elapsed too.
        if (isDirty() || Math.abs(currentTime - lastUpdateTime) >= 600000L) {
            if (!paused) {
                // The dirty flag is consumed before the thread starts. If another computation
                // holds worker, the new thread's run sets the flag again.
                consumeDirty();
                lastUpdateTime = currentTime;
                // Each request starts a new thread, and run decides whether that thread does any
                // work.
                new Thread(this).start();
                changed = true;
            }
        }
        return changed;
    }

    public final void run() {
        boolean acquired = false;
        Thread current = Thread.currentThread();
        // Claiming worker under the lock lets only one thread run fillSunMoonData at a time.
        synchronized (this) {
            if (worker == null) {
                worker = current;
                acquired = true;
            }
        }
        if (acquired) {
            this.fillSunMoonData(workA, workB, workC, workD, workE, workF, workG, workH,
                    workI, workJ, workK, workL, workM, workN);
        } else {
            // The request consumed the dirty flag that the running worker watches. Setting it
            // again makes that worker abort and the next tick start over with the change.
            markDirty();
        }
        // Only the claiming thread releases worker, and lastUpdateTime then records the finish
        // time, so the ten-minute wait counts from completion. If stopWorker already cleared
        // worker, neither happens.
        synchronized (this) {
            if (worker == current) {
                worker = null;
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
    
}
