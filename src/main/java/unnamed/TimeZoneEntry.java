package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

/**
 * One time zone record read from a stream. It also compares a String key with a record for
 * lookups.
 */
public final class TimeZoneEntry implements KeyComparator 
{
	public String zoneName;
	public short utcOffset;
	public byte hasDst;
	public byte startMonth;
	public byte startWeekday;
	public byte startDay;
	public byte endDay;
	public byte endWeekday;
	public byte endMonth;
	public byte dstSavingHours;
	public short startTime;
	public short endTime;
	public byte[] nameBytes;
	
	/**
	 * The key must be a String; any other key is printed and compared as null. A null record sorts
	 * as -1. useByteNames switches the comparison from zoneName to the decoded nameBytes.
	 */
	public final int compare(Object key, Object value) 
	{
		final TimeZoneEntry otherValue = (TimeZoneEntry) value;

		String s1 = null;
		try{
			s1 = (String) key;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if (otherValue == null)
			return -1;
		
		int n = 0;
		if (!useByteNames)
			n = SettingsStore.compareStrings(s1, otherValue.zoneName, true);
		else
			n = SettingsStore.compareStrings(s1, otherValue.getNameString(), true);
		
		return n;
	}

	public static final TimeZoneEntry INSTANCE;
	public static boolean useByteNames;

	static {
		INSTANCE = new TimeZoneEntry();
		useByteNames = false;
	}

	/**
	 * Returns null when the stream ends inside a record; other read errors propagate.
	 */
	public static TimeZoneEntry read(final DataInputStream dis) throws Exception
	{
		final TimeZoneEntry record = new TimeZoneEntry();

		try {
			record.readFields(dis);
		} catch (EOFException e) {
			return null;
		}

		return record;
	}

	private void readFields(final DataInputStream dis) throws Exception 
	{
		zoneName = dis.readUTF();
		// Signed quarter hours, for example -20 is -5 h, which toTimeZone passes as -18,000,000
		// ms.
		utcOffset = (short) dis.readByte();
		hasDst = dis.readByte();
		startMonth = dis.readByte();

		// Stored 0..3 becomes 1..4, and anything else becomes -1. endDay follows the same rule.
		if (startMonth >= 0 && startMonth <= 3)
			++startMonth;
		else
			startMonth = -1;

		// Shifted up by one, so a stored 0 becomes 1.
		startWeekday = (byte) ((dis.readByte() + 0) + 1);
		startDay = (byte) ((dis.readByte() + 0));
		endDay = dis.readByte();

		if (endDay >= 0 && endDay <= 3)
			++endDay;
		else
			endDay = -1;

		endWeekday = (byte) ((dis.readByte() + 0) + 1);
		endMonth = (byte) ((dis.readByte() + 0));

		dstSavingHours = dis.readByte();
		startTime = dis.readShort();
		endTime = dis.readShort();
		nameBytes = SettingsStore.readByteArray(dis);
	}

	// the offset is stored in quarter hours, the saving in hours; both are passed in milliseconds
	public final RuleTimeZone toTimeZone(RuleTimeZone timeZone) 
	{
		// Day and weekday arguments are 0 when hasDst is 0, which turns daylight saving off. Any
		// exception makes the result null, even when an existing object was passed in.
		try {
			if (timeZone == null) {
				timeZone = new RuleTimeZone(
						utcOffset * 900000,
						"MTZ",
						(int) startDay, hasDst == 0 ? 0 : (int) startMonth,
						hasDst == 0 ? 0 : (int) startWeekday, 0,
						(int) endMonth, hasDst == 0 ? 0 : (int) endDay,
						hasDst == 0 ? 0 : (int) endWeekday, 0,
						dstSavingHours * 3600000);
			} else {
				timeZone.setRules(utcOffset * 900000,
						"MTZ", 
						(int) startDay, hasDst == 0 ? 0 : (int) startMonth, 
						hasDst == 0 ? 0 : startWeekday, 0,
						(int) endMonth, hasDst == 0 ? 0 : (int) endDay,
						hasDst == 0 ? 0 : endWeekday, 0,
						dstSavingHours * 3600000);
						
			}
		} catch (Exception e) {
			timeZone = null;
		}

		return timeZone;
	}

	public final String toString() 
	{
		if (zoneName == null)
			return "";
		return new String(zoneName);
	}
	
	public final String getNameString()
	{
		// Decodes with the platform default encoding.
		return new String(nameBytes);
	}
}
