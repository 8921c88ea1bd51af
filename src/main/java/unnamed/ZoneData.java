package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A city code with its forecast days. Each day packs the high and low temperature into an int and
 * keeps the condition code as a short.
 */
public final class ZoneData {
	public String cityCode = null;
	public int[] temperatures;
	public short[] conditionCodes;
	public byte firstWeekday;

	public ZoneData(final byte[] data) 
	{
		parseData(data);
	}

	private ZoneData(final String code, final byte[] data, final byte weekday) 
	{
		setCityCode(code);
		parseDays(data);

		firstWeekday = weekday;
	}

	public ZoneData(final String code, final byte[] data) 
	{
		this(code, data, (byte) 0);
	}

	public ZoneData() 
	{
		this(null, SettingsStore.EMPTY_BYTES, (byte) 0);
	}

	private void parseData(final byte[] data) 
	{
		long position = 0L;
		// The long from findTokenEnd carries two indices, read with getRangeStart and getRangeEnd.
		// The fields are the city code, the first weekday and the days, separated by '|'.
		long nextPos = SettingsStore.findTokenEnd(data, '|', position);
		final int codeStart = SettingsStore.getRangeStart(nextPos);
		final int codeEnd = SettingsStore.getRangeEnd(nextPos);
		cityCode = new String(data, codeStart, codeEnd - codeStart);

		position = nextPos;

		nextPos = SettingsStore.findTokenEnd(data, '|', position);
		final byte[] weekdayData = SettingsStore.subBytes(data, nextPos);

		position = nextPos;
		nextPos = SettingsStore.findTokenStart(data, '|', position);
		final byte[] dayData = SettingsStore.subBytes(data, nextPos);

		parseFirstWeekday(weekdayData);
		parseDays(dayData);
	}

	private void parseDays(final byte[] data) 
	{
		long position = 0L;
		// Four '|' fields per day. For example, 8 separators give 9 fields and 2 days, and the
		// extra field is ignored.
		int length = SettingsStore.countFields(data, '|') + 1;
		int count = length / 4;
		if (count <= 0) 
		{
			temperatures = new int[0];
			conditionCodes = new short[0];
		} 
		else 
		{
			temperatures = new int[count];
			conditionCodes = new short[count];
			
			
			for (int i = 0; i < temperatures.length; ++i) 
			{
				temperatures[i] = 0;
				position = SettingsStore.findTokenEnd(data, '|', position);
				
				try {
					int high = 0;

					// '*' leaves the bits at 0. Otherwise the value is biased by 200 and kept in
					// 11 bits, so -200..1847 decode back exactly.
					if (data[SettingsStore.getRangeStart(position)] == '*')
						high = 0;
					else
						high = SettingsStore.parseInt(data, position) + 200;

					// Bits 1-11 hold the high and bits 12-22 the low, with bit 0 left clear. A
					// parse failure sets the value to 1, which isValid rejects.
					temperatures[i] |= (high & 0x7FF) << 1;

					position = SettingsStore.findTokenEnd(data, '|', position);

					int low = 0;

					if (data[SettingsStore.getRangeStart(position)] == '*') {
						low = 0;
					} else {
						low = SettingsStore.parseInt(data, position) + 200;
					}

					temperatures[i] |= (low & 0x7FF) << 12;

					position = SettingsStore.findTokenEnd(data, '|', position);

					final int condition = SettingsStore.parseInt(data, position);
					conditionCodes[i] = (short) condition;

					// Skips the fourth field.
					position = SettingsStore.findTokenEnd(data, '|', position);

				} catch (Exception e) {
					temperatures[i] = 1;
				}
			}
		}
	}

	public static int decodeHigh(final int p) {
		// For example, a stored 260 decodes to 60.
		return (p >> 1 & 0x7FF) - 200;
	}

	public static int decodeLow(final int param) {
		return (param >> 12 & 0x7FF) - 200;
	}

	public static boolean isValid(final int packed) {
		return ((packed & 0x1) == 0x0);
	}

	public final boolean equals(final Object object) 
	{
		if (!(object instanceof ZoneData))
			return false;

		final ZoneData otherData = (ZoneData) object;
		boolean isEqual;

		// Equality depends on cityCode alone.
		if (0 == SettingsStore.compareStrings(cityCode, otherData.cityCode, false)) {
			isEqual = true;
		} else {
			isEqual = false;
		}

		return isEqual;
	}

	public final boolean hasDays() {
		return firstWeekday > 0 && temperatures.length > 0;
	}

	private void setCityCode(final String string) 
	{
		if (string == null)
			cityCode = "";
		else
			cityCode = string;
	}

	private boolean parseFirstWeekday(final byte[] weekdayData) 
	{
		firstWeekday = SettingsStore.parseWeekday(weekdayData);

		if (firstWeekday <= 0) 
		{
			firstWeekday = 0;
			return false;
		}
		return true;
	}

	public final void readFrom(final DataInputStream dis)
			throws IOException 
	{
		cityCode = dis.readUTF();
		byte count;
		
		// A count outside 1..29 gives no days. writeTo wrote its pairs all the same (a count of
		// 128 or more reads back negative), so they are skipped to reach the first weekday.
		if ((count = dis.readByte()) <= 0 || count >= 30) 
		{
			temperatures = new int[0];
			dis.skipBytes((count & 0xFF) * 6);
		} 
		else 
		{
			temperatures = new int[count];
			conditionCodes = new short[count];

			for (int i = 0; i < temperatures.length; ++i) 
			{
				temperatures[i] = dis.readInt();
				conditionCodes[i] = dis.readShort();
			}
		}
		firstWeekday = dis.readByte();
	}

	public final void writeTo(final DataOutputStream dos) 
			throws IOException 
	{
		
		// The layout matches readFrom: a UTF city code, a count byte, count int/short pairs, then
		// the first weekday byte.
		dos.writeUTF(cityCode);

		dos.writeByte(temperatures.length);

		for (int i = 0; i < temperatures.length; ++i) 
		{
			dos.writeInt(temperatures[i]);
			dos.writeShort(conditionCodes[i]);
		}

		dos.writeByte(firstWeekday);
	}
}
