package unnamed;

import java.util.Date;
import java.util.TimeZone;

/**
 * Offsets are the default zone's minus altZone's. For example, a default of +2h and an alt zone of
 * +1h gives +1h.
 */
public final class AltTimeZone extends TimeZone
{
    // === Fields ===

    /** The alternative zone whose offsets are subtracted from the default zone's. */
    private RuleTimeZone altZone;

    // === Constructor ===

    public AltTimeZone()
    {
        this.altZone = new RuleTimeZone(0, "ALT GMT");
    }

    // === TimeZone overrides ===

    /**
     * Returns: -altZone.getOffset(...) + TimeZone.getDefault().getOffset(...)
     */
    public final int getOffset(int era, int year, int month, int day, int dayOfWeek, int time)
    {
        return -this.altZone.getOffset(era, year, month, day, dayOfWeek, time)
                + TimeZone.getDefault().getOffset(era, year, month, day, dayOfWeek, time);
    }

    /**
     * Returns -altZone.getRawOffset() + TimeZone.getDefault().getRawOffset().
     */
    public final int getRawOffset()
    {
        return -this.altZone.getRawOffset() + TimeZone.getDefault().getRawOffset();
    }

    public final boolean useDaylightTime()
    {
        // The daylight flag comes from altZone alone, even though the offsets combine both zones.
        return this.altZone.daylightEnabled;
    }

    public final void setRawOffset(int offset)
    {
        this.altZone.setRawOffset(offset);
    }

    public final boolean inDaylightTime(Date date)
    {
        return RuleTimeZone.inDaylightTime(this, date);
    }

    public final String getID()
    {
        // The ID is fixed, whatever zone has been copied in.
        return "Mm GMT";
    }

    /**
     * Copy the given zone's settings into the alternative zone.
     */
    public final synchronized void setAltZone(RuleTimeZone ref)
    {
        // The existing altZone object is updated in place rather than replaced.
        this.altZone.copyFrom(ref);
    }
}
