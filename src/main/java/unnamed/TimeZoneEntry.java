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
	public byte startOrdinal;
	public byte startWeekday;
	public byte startMonth;
	public byte endOrdinal;
	public byte endWeekday;
	public byte endMonth;
	public byte dstSavingHours;
	public short latitude;
	public short longitude;
	public byte[] codeBytes;
	
	/**
	 * The key must be a String; any other key is printed and compared as null. A null record sorts
	 * as -1. compareByCode switches the comparison from zoneName to the decoded codeBytes.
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
		if (!compareByCode)
			n = SettingsStore.compareStrings(s1, otherValue.zoneName, true);
		else
			n = SettingsStore.compareStrings(s1, otherValue.getCode(), true);
		
		return n;
	}

	public static final TimeZoneEntry INSTANCE;
	public static boolean compareByCode;

	static {
		INSTANCE = new TimeZoneEntry();
		compareByCode = false;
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
		startOrdinal = dis.readByte();

		// Stored 0..3 becomes 1..4, and anything else becomes -1. endOrdinal follows the same
		// rule.
		if (startOrdinal >= 0 && startOrdinal <= 3)
			++startOrdinal;
		else
			startOrdinal = -1;

		// Shifted up by one, so a stored 0 becomes 1.
		startWeekday = (byte) ((dis.readByte() + 0) + 1);
		startMonth = dis.readByte();
		endOrdinal = dis.readByte();

		if (endOrdinal >= 0 && endOrdinal <= 3)
			++endOrdinal;
		else
			endOrdinal = -1;

		endWeekday = (byte) ((dis.readByte() + 0) + 1);
		endMonth = (byte) ((dis.readByte() + 0));

		dstSavingHours = dis.readByte();
		latitude = dis.readShort();
		longitude = dis.readShort();
		codeBytes = SettingsStore.readByteArray(dis);
	}

	// the offset is stored in quarter hours, the saving in hours; both are passed in milliseconds
	public final RuleTimeZone toTimeZone(RuleTimeZone timeZone) 
	{
		// Ordinal and weekday arguments are 0 when hasDst is 0, which turns daylight saving off. Any
		// exception makes the result null, even when an existing object was passed in.
		try {
			if (timeZone == null) {
				timeZone = new RuleTimeZone(
						utcOffset * 900000,
						"MTZ",
						startMonth, hasDst == 0 ? 0 : startOrdinal,
						hasDst == 0 ? 0 : (int) startWeekday, 0,
						endMonth, hasDst == 0 ? 0 : endOrdinal,
						hasDst == 0 ? 0 : (int) endWeekday, 0,
						dstSavingHours * 3600000);
			} else {
				timeZone.setRules(utcOffset * 900000,
						"MTZ", 
						startMonth, hasDst == 0 ? 0 : startOrdinal, 
						hasDst == 0 ? 0 : startWeekday, 0,
						endMonth, hasDst == 0 ? 0 : endOrdinal,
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
	
	public final String getCode()
	{
		// Decodes with the platform default encoding.
		return new String(codeBytes);
	}
}
