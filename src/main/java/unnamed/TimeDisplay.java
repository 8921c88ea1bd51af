/*
 * Keeps the hours, minutes and seconds shown by a clock widget that subclasses paint. A full
 * calendar recomputation in setTime runs only when a timestamp falls outside the current 15-minute
 * window. Between recomputations, displayTime moves the minutes and seconds on arithmetically and
 * keeps the hour. minuteOffset carries the difference between the displayed minute and the UTC
 * minute, so zones with half-hour offsets stay correct without a recomputation. dirty is set
 * whenever a shown field changes.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public abstract class TimeDisplay extends Widget {
    public boolean secondsEnabled;
    public boolean utcMode;
    public Calendar calendar;
    private Date date;
    private RuleTimeZone timeZone;
    public int hours;
    public int minutes;
    public int seconds;
    public int minuteOffset;
    public boolean dirty;
    /**
     * In the constructor this field and calendar are the same Calendar object.
     */
    private final Calendar zoneCalendar;
    private long lastWindowStart;

    public abstract void paint(Graphics graphics);

    public TimeDisplay(boolean secondsEnabled) {
        Calendar calendar = Calendar.getInstance();
        this.zoneCalendar = calendar;
        this.calendar = calendar;
        this.utcMode = false;
        this.timeZone = new RuleTimeZone();
        this.minuteOffset = 0;
        this.lastWindowStart = 0L;
        this.dirty = true;
        this.secondsEnabled = secondsEnabled;
        this.date = new Date();
    }

    public final void update(long timestamp) {
        if (isOutsideWindow(timestamp)) {
            setTime(timestamp);
        } else {
            displayTime(timestamp);
        }
    }

    private final boolean isOutsideWindow(long timestamp) {
        // The window is [lastWindowStart, lastWindowStart + 900000), which is 15 minutes. A
        // timestamp before the start also counts as outside.
        return this.lastWindowStart > timestamp || timestamp >= this.lastWindowStart + 900000;
    }

    private final void updateWindow(long timestamp) {
        // The start is rounded down to a multiple of 15 minutes since the epoch, so 1000000 gives
        // 900000.
        this.lastWindowStart = timestamp - (timestamp % 900000);
    }

    public final void setUtcMode(boolean enabled) {
        // The offset is cleared, and the new mode takes effect at the next setTime.
        this.utcMode = enabled;
        this.minuteOffset = 0;
    }

    public final synchronized void setTime(long timestamp) {
        this.dirty = true;
        if (this.utcMode) {
            this.date.setTime(timestamp);
            this.calendar.setTime(this.date);
        } else {
            // remaining is the number of milliseconds into the local day using only the raw
            // offset. It is pulled back into range when a negative time makes the remainder
            // negative.
            long days = (timestamp + this.timeZone.getRawOffset()) / 86400000;
            long dayStart = days * 86400000;
            long remaining = (int) ((timestamp + this.timeZone.getRawOffset()) - dayStart);
            if (remaining < 0) {
                remaining += 86400000;
            }
            this.date.setTime(timestamp);
            this.zoneCalendar.setTime(this.date);
            // Calendar fields 1, 2, 5 and 7 are YEAR, MONTH, DAY_OF_MONTH and DAY_OF_WEEK, and era
            // 1 is AD. This lets the zone's rules add any daylight shift.
            int offset = this.timeZone.getOffset(1, this.zoneCalendar.get(1), this.zoneCalendar.get(2), this.zoneCalendar.get(5), this.zoneCalendar.get(7), (int) remaining);
            this.date.setTime(timestamp + offset);
            this.calendar.setTime(this.date);
        }
        recomputeFields(timestamp);
    }

    public final synchronized void displayTime(long timestamp) {
        long totalSeconds = timestamp / 1000;
        // hours is kept as it is. With minuteOffset 30 and UTC minute 10, the minute shown is (60
        // + 30 + 10) % 60 = 40.
        setHms(this.hours, (int) ((60 + this.minuteOffset + totalSeconds / 60 % 60) % 60), (int) (totalSeconds % 60));
    }

    public synchronized void recomputeFields(long timestamp) {
        int calendarMinutes = this.calendar.get(12);
        // Calendar field 12 is MINUTE. A calendar minute of 30 against UTC minute 0 gives an
        // offset of 30, as in a zone at +5:30.
        this.minuteOffset = (int) (((60 + calendarMinutes) - ((timestamp / 60000) % 60)) % 60);
        if (this.utcMode) {
        }
        setHms(this.calendar.get(11), calendarMinutes, this.calendar.get(13));
        updateWindow(timestamp);
    }

    public final synchronized void setTimeZone(RuleTimeZone newZone, long timestamp) {
        this.timeZone.copyFrom(newZone);
        setTime(timestamp);
    }

    public final synchronized void syncTime(long timestamp) {
        setTime(timestamp);
    }

    public void setHms(int hours, int minutes, int seconds) {
        // Negative values are flipped and then wrapped, so (25, 61, -5) stores 1, 1 and 5. A
        // change in seconds marks dirty only when seconds are enabled.
        if (seconds < 0) {
            seconds *= -1;
        }
        if (minutes < 0) {
            minutes *= -1;
        }
        if (hours < 0) {
            hours *= -1;
        }
        if ((this.secondsEnabled && this.seconds != seconds) || this.minutes != minutes || this.hours != hours) {
            this.dirty = true;
        }
        this.seconds = seconds % 60;
        this.minutes = minutes % 60;
        this.hours = hours % 24;
    }
}
