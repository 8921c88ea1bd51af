/*
 * Computes a zone's UTC offset from daylight-saving rules and reports it relative to a shared home
 * zone. setRules stores the rule fields, and validate turns each signed start and end pair into a
 * rule kind (startRule, endRule) with positive day and weekday values. computeOffset then uses
 * compareRules to place a date between the start and end transitions. getOffset and getRawOffset
 * both subtract the home zone's values, so the home zone itself always reports a raw offset of
 * zero. setHome copies rules into the one home instance rather than replacing it, so references
 * obtained from getHome stay current.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class RuleTimeZone extends TimeZone {

    /**
     * Only instance used as home: setHome overwrites its fields through copyFrom, and nothing
     * reassigns this reference.
     */
    private static RuleTimeZone home = new RuleTimeZone(0, "Home Time");

    public static synchronized RuleTimeZone getHome() {
        return home;
    }

    /**
     * A null zone is ignored. Because the home fields are overwritten in place, every zone's raw
     * offset and getOffset result shift at once.
     */
    public static synchronized void setHome(RuleTimeZone tz) {
        if (tz != null) {
            RuleTimeZone.home.copyFrom(tz);
        }
    }

    private String zoneId;
    private int startMonth;
    private int startDay;
    private int startDayOfWeek;
    private int startTime;
    private int endMonth;
    private int endDay;
    private int endDayOfWeek;
    private int endTime;
    /**
     * Daylight time is applied only for years at or above this value; this class never assigns it,
     * so it stays 0.
     */
    private int dstFromYear;
    private int standardOffset;
    /**
     * Set by validate to true only when both startDay and endDay are nonzero.
     */
    public boolean daylightEnabled = false;

    /**
     * Month lengths indexed 0 to 11; February is 29, so day 29 passes the checks in any year.
     */
    private static final byte[] daysInMonth = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Rule kinds 1 to 4, chosen by validate from the signs of the day and weekday arguments and
     * read by compareRules.
     */
    private int startRule;
    private int endRule;
    private int dstSavings;

    static {
        (new TimeZone[1])[0] = new RuleTimeZone(0, "GMT", 0, 0, 0, 0, 0, 0, 0, 0, 3600000);
    }

    public RuleTimeZone() {

    }

    public RuleTimeZone(int offset, String id) {
        standardOffset = offset;
        zoneId = id;
        // Default saving is one hour in milliseconds; with startDay and endDay left at 0 the zone
        // has no daylight time.
        dstSavings = 3600000;
    }

    public RuleTimeZone(int offset, String id, int startMonth, int startDay, int startDayOfWeek, int startTime, int endMonth, int endDay, int endDayOfWeek, int endTime, int dstSavings) {
        setRules(offset, id, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay, endDayOfWeek, endTime, dstSavings);
    }

    public final synchronized void setRules(int offset, String id, int startMonth, int startDay, int startDayOfWeek, int startTime, int endMonth, int endDay, int endDayOfWeek, int endTime, int dstSavings) {
        zoneId = id;
        standardOffset = offset;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.startDayOfWeek = startDayOfWeek;
        this.startTime = startTime;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.endDayOfWeek = endDayOfWeek;
        this.endTime = endTime;
        this.dstSavings = dstSavings;
        // validate derives the rule kinds and may rewrite the day and weekday fields to positive
        // values. The fields are already assigned at this point, so a thrown exception leaves them
        // holding the new arguments.
        validate();
        // A zone with daylight time needs a positive saving; when daylight is disabled the saving
        // is not checked.
        if (daylightEnabled && dstSavings <= 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validation left week and day fields positive, so rules 3 and 4 are given back in the signed
     * form that setRules reads.
     */
    public final synchronized void copyFrom(RuleTimeZone tz) {
        if (tz != null) {
            // Rule 2 keeps its signed n-th count in startDay and endDay, so only rule 4 needs its
            // day negated.
            setRules(tz.standardOffset, tz.zoneId, tz.startMonth, tz.startRule == 4 ? -tz.startDay : tz.startDay, tz.startRule > 2 ? -tz.startDayOfWeek : tz.startDayOfWeek, tz.startTime, tz.endMonth, tz.endRule == 4 ? -tz.endDay : tz.endDay, tz.endRule > 2 ? -tz.endDayOfWeek : tz.endDayOfWeek, tz.endTime, tz.dstSavings);
        }
    }

    public final int getOffset(int era, int year, int month, int day, int dayOfWeek, int timeOfDay) {
        // Month is checked here because it indexes daysInMonth before computeOffset's own checks
        // run.
        if (month < 0 || month > 11) {
            throw new IllegalArgumentException();
        }
        return offsetFromHome(era, year, month, day, dayOfWeek, timeOfDay, daysInMonth[month]);
    }

    private int offsetFromHome(int era, int year, int month, int day, int dayOfWeek, int timeOfDay, int daysInMonth) {
        RuleTimeZone home = RuleTimeZone.getHome();
        // Both zones are evaluated for the same local fields. With home at +1 hour raw and this
        // zone at +3 with no daylight time, computeOffset gives 2 hours for this zone and 0 for
        // home, so the result is 7200000.
        return computeOffset(era, year, month, day, dayOfWeek, timeOfDay, daysInMonth) - home.computeOffset(era, year, month, day, dayOfWeek, timeOfDay, daysInMonth);
    }

    private int computeOffset(int era, int year, int month, int day, int dayOfWeek, int timeOfDay, int daysInMonth) {

        // Era must be 0 or 1, dayOfWeek 1 to 7, and timeOfDay in milliseconds below one full day.
        if ((era != 0 && era != 1) || month < 0 || month > 11 || day < 1 || day > daysInMonth || dayOfWeek < 1 || dayOfWeek > 7 || timeOfDay < 0 || timeOfDay >= 86400000 || daysInMonth < 28 || daysInMonth > 31) {
            throw new IllegalArgumentException();
        }

        int offset = getRawOffset();

        // Daylight time is considered only for era 1 and for years from dstFromYear on.
        if (daylightEnabled && year >= dstFromYear) {
            if (era == 1) {
                int cmpStart;
                int cmpEnd = 0;
                // A start month later than the end month means the daylight period wraps over the
                // new year. In that case daylight is the union of after-start and before-end, not
                // their intersection.
                boolean southern = startMonth > endMonth;
                cmpStart = compareRules(month, daysInMonth, day, dayOfWeek, timeOfDay, startRule, startMonth, startDayOfWeek, startDay, startTime);
                boolean dstStart = cmpStart >= 0;
                // The end transition matters only when the date is after the start in the north,
                // or before the start in the south. Otherwise cmpEnd stays 0, which counts as not
                // before the end.
                if (southern != dstStart) {
                    // The end rule is checked against daylight wall time, so the saving is added
                    // and any overflow rolls into the next day. For example, 23:30 plus one hour
                    // gives 00:30 on day + 1, and dayOfWeek 7 wraps to 1.
                    int offsetTime = timeOfDay + dstSavings;
                    while (offsetTime >= 86400000) {
                        offsetTime -= 86400000;
                        ++day;
                        dayOfWeek = 1 + dayOfWeek % 7;
                        if (day > daysInMonth) {
                            day = 1;
                            ++month;
                        }
                    }
                    cmpEnd = compareRules(month, daysInMonth, day, dayOfWeek, offsetTime, endRule, endMonth, endDayOfWeek, endDay, endTime);
                }
                // Northern example, with the start in March and the end in October: a July date
                // gives cmpStart 1 and cmpEnd -1, so the saving is added. An instant exactly at
                // the end gives cmpEnd 0 and stays in standard time.
                if (!southern && cmpStart >= 0 && cmpEnd < 0) {
                    offset += dstSavings;
                } else if (southern) {
                    // Southern example, with the start in October and the end in March: a January
                    // date gives cmpStart -1 and cmpEnd -1, so the saving is added.
                    if (cmpStart >= 0 || cmpEnd < 0) {
                        offset += dstSavings;
                    }
                }
            }
        }
        return offset;
    }

    // Rule kinds: 1 fixed day, 2 n-th weekday of the month, 3 weekday on or after a day, 4 weekday on or before a day.
    private static int compareRules(int month, int daysInMonth, int day, int dayOfWeek, int timeOfDay, int rule, int ruleMonth, int ruleDayOfWeek, int ruleDays, int ruleTime) {
        int ruleDay;
        // Returns -1, 0 or 1 as the given date and time is before, at or after the rule's
        // transition; the month decides first.
        if (month < ruleMonth) {
            return -1;
        }
        if (month > ruleMonth) {
            return 1;
        }
        switch (rule) {
            case 1: {
                ruleDay = ruleDays;
                break;
            }
            case 2: {
                if (ruleDays > 0) {
                    // dayOfWeek - day + 1 is the weekday of day 1, so this finds the first
                    // matching weekday and adds n - 1 weeks. Day 10 on weekday 3 makes day 1
                    // weekday -6, that is 1; the second weekday-1 rule gives 0 + 7 + 1 = 8.
                    ruleDay = (7 + ruleDayOfWeek - (dayOfWeek - day + 1)) % 7 + (ruleDays - 1) * 7 + 1;
                    break;
                }
                // A negative n counts from the month's end, since dayOfWeek + daysInMonth - day is
                // the last day's weekday. With 31 days and day 10 on weekday 3, the last weekday 1
                // (n = -1) gives 31 - (7 + 24 - 1) % 7 = 29.
                ruleDay = daysInMonth + (ruleDays + 1) * 7 - (7 + (dayOfWeek + daysInMonth - day) - ruleDayOfWeek) % 7;
                break;
            }
            case 3: {
                // The 49 keeps the dividend positive before % 7. For "on or after day 8" with
                // weekday 1, and day 10 on weekday 3: 8 + (49 + 1 - 8 - 3 + 10) % 7 = 8.
                ruleDay = ruleDays + (49 + ruleDayOfWeek - ruleDays - dayOfWeek + day) % 7;
                break;
            }
            case 4: {
                // The same weekday shift, backwards. For "on or before day 8" with weekday 2, and
                // day 10 on weekday 3: 8 - (49 - 2 + 8 + 3 - 10) % 7 = 2.
                ruleDay = ruleDays - (49 - ruleDayOfWeek + ruleDays + dayOfWeek - day) % 7;
                break;
            }
            default: {
                // A rule day of 0 makes every valid day compare as after the transition.
                ruleDay = 0;
                break;
            }
        }
        if (day < ruleDay) {
            return -1;
        }
        if (day > ruleDay) {
            return 1;
        }
        if (timeOfDay < ruleTime) {
            return -1;
        }
        if (timeOfDay > ruleTime) {
            return 1;
        }
        return 0;
    }

    public final int getRawOffset() {
        // The value is relative to the home zone, so the home zone itself gets 0.
        return standardOffset - home.standardOffset;
    }

    public final boolean useDaylightTime() {
        return daylightEnabled;
    }

    public final void setRawOffset(int offset) {
        // Changes only the standard offset; the rule fields and daylightEnabled are untouched.
        standardOffset = offset;
    }

    public final boolean inDaylightTime(Date date) {
        return inDaylightTime(this, date);
    }

    /**
     * True when the zone's offset at the date, taken in the zone's standard time, is above its
     * raw offset.
     */
    static boolean inDaylightTime(TimeZone tz, Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Adding the raw offset and reading the fields in GMT yields the zone's standard
        // wall-clock fields, which is the form getOffset takes.
        c.setTime(new Date(date.getTime() + tz.getRawOffset()));
        int millis = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
                + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND);
        // Era 1 is passed so the daylight rules can apply. Calendar's months 0 to 11 and weekdays
        // 1 to 7 match the ranges computeOffset accepts.
        return tz.getOffset(1, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK), millis) > tz.getRawOffset();
    }

    public final String getID() {
        return zoneId;
    }

    private void validate() {
        // Start is checked before end. Both set daylightEnabled the same way, and a nonzero test
        // is unaffected by the sign changes.
        validateStart();
        validateEnd();
    }

    /**
     * startDay 0 disables daylight. startDayOfWeek 0 means the fixed day startDay. A positive
     * startDayOfWeek is a weekday, with startDay its n-th occurrence from -5 to 5. A negative
     * startDayOfWeek means weekday -startDayOfWeek on or after day startDay, or on or before day -startDay when startDay is
     * negative.
     */
    private void validateStart() {
        daylightEnabled = (startDay != 0 && endDay != 0);
        if (startDay != 0) {
            if (startMonth < 0 || startMonth > 11) {
                throw new IllegalArgumentException();
            }
            // A rule time may equal a full day, which no accepted timeOfDay reaches, so the rule's
            // own day then compares as before the transition.
            if (startTime < 0 || startTime > 86400000) {
                throw new IllegalArgumentException();
            }
            if (startDayOfWeek == 0) {
                startRule = 1;
            } else {
                if (startDayOfWeek > 0) {
                    startRule = 2;
                } else {
                    // The weekday and, for rule 4, the day are stored positive from here on, which
                    // is why copyFrom negates them again.
                    startDayOfWeek = -startDayOfWeek;
                    if (startDay > 0) {
                        startRule = 3;
                    } else {
                        startDay = -startDay;
                        startRule = 4;
                    }
                }
                if (startDayOfWeek > 7) {
                    throw new IllegalArgumentException();
                }
            }
            // Rule 2 holds an n-th count, not a day. The other kinds are checked only against the
            // month's upper bound, with February taken as 29.
            if (startRule == 2) {
                if (startDay < -5 || startDay > 5) {
                    throw new IllegalArgumentException();
                }
            } else if (startDay > daysInMonth[startMonth]) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Applies the same steps as validateStart to the end fields and sets endRule.
     */
    private void validateEnd() {
        daylightEnabled = (startDay != 0 && endDay != 0);
        if (endDay != 0) {
            if (endMonth < 0 || endMonth > 11) {
                throw new IllegalArgumentException();
            }
            if (endTime < 0 || endTime > 86400000) {
                throw new IllegalArgumentException();
            }
            if (endDayOfWeek == 0) {
                endRule = 1;
            } else {
                if (endDayOfWeek > 0) {
                    endRule = 2;
                } else {
                    endDayOfWeek = -endDayOfWeek;
                    if (endDay > 0) {
                        endRule = 3;
                    } else {
                        endDay = -endDay;
                        endRule = 4;
                    }
                }
                if (endDayOfWeek > 7) {
                    throw new IllegalArgumentException();
                }
            }
            if (endRule == 2) {
                if (endDay < -5 || endDay > 5) {
                    throw new IllegalArgumentException();
                }
            } else if (endDay > daysInMonth[endMonth]) {
                throw new IllegalArgumentException();
            }
        }
    }
}
