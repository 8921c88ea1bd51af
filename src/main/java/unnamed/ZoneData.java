package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A zone id with a list of transitions. Each transition packs two offsets into an int and keeps a
 * third value as a short.
 */
public final class ZoneData {
	public String zoneId = null;
	public int[] transitions;
	public short[] transitionOffsets;
	public byte ruleCount;

	public ZoneData(final byte[] data) 
	{
		parseData(data);
	}

	private ZoneData(final String zone, final byte[] data, final byte offsets) 
	{
		setZoneId(zone);
		parseTransitions(data);

		ruleCount = offsets;
	}

	public ZoneData(final String zone, final byte[] data) 
	{
		this(zone, data, (byte) 0);
	}

	public ZoneData() 
	{
		this(null, SettingsStore.EMPTY_BYTES, (byte) 0);
	}

	private void parseData(final byte[] data) 
	{
		long position = 0L;
		// The long from findTokenEnd carries two indices, read with getRangeStart and getRangeEnd.
		// The fields are the id, the rule field and the transition data, separated by '|'.
		long nextPos = SettingsStore.findTokenEnd(data, '|', position);
		final int tokenEndIndex = SettingsStore.getRangeStart(nextPos);
		final int tokenIndex = SettingsStore.getRangeEnd(nextPos);
		zoneId = new String(data, tokenEndIndex, tokenIndex - tokenEndIndex);

		position = nextPos;

		nextPos = SettingsStore.findTokenEnd(data, '|', position);
		final byte[] ruleData = SettingsStore.subBytes(data, nextPos);

		position = nextPos;
		nextPos = SettingsStore.findTokenStart(data, '|', position);
		final byte[] transData = SettingsStore.subBytes(data, nextPos);

		parseRuleCount(ruleData);
		parseTransitions(transData);
	}

	private void parseTransitions(final byte[] data) 
	{
		long position = 0L;
		// Four '|' fields per transition. For example, 8 separators give 9 fields and 2
		// transitions, and the extra field is ignored.
		int length = SettingsStore.countFields(data, '|') + 1;
		int count = length / 4;
		if (count <= 0) 
		{
			transitions = new int[0];
			transitionOffsets = new short[0];
		} 
		else 
		{
			transitions = new int[count];
			transitionOffsets = new short[count];
			
			
			for (int i = 0; i < transitions.length; ++i) 
			{
				transitions[i] = 0;
				position = SettingsStore.findTokenEnd(data, '|', position);
				
				try {
					int offset1 = 0;

					// '*' leaves the bits at 0. Otherwise the value is biased by 200 and kept in
					// 11 bits, so -200..1847 decode back exactly.
					if (data[SettingsStore.getRangeStart(position)] == '*')
						offset1 = 0;
					else
						offset1 = SettingsStore.parseInt(data, position) + 200;

					final int[] transition = transitions;
					final int n = i;
					// Bits 1-11 hold the first offset and bits 12-22 the second, with bit 0 left
					// clear. A parse failure sets the value to 1, which isValid rejects.
					transition[n] |= (offset1 & 0x7FF) << 1;

					position = SettingsStore.findTokenEnd(data, '|', position);

					int offset2 = 0;

					if (data[SettingsStore.getRangeStart(position)] == '*') {
						offset2 = 0;
					} else {
						offset2 = SettingsStore.parseInt(data, position) + 200;
					}

					transitions[i] |= (offset2 & 0x7FF) << 12;

					position = SettingsStore.findTokenEnd(data, '|', position);

					final int offset3 = SettingsStore.parseInt(data, position);
					transitionOffsets[i] = (short) offset3;

					// Skips the fourth field.
					position = SettingsStore.findTokenEnd(data, '|', position);

				} catch (Exception e) {
					transitions[i] = 1;
				}
			}
		}
	}

	public static int decodeFirstOffset(final int p) {
		// For example, a stored 260 decodes to 60.
		return (p >> 1 & 0x7FF) - 200;
	}

	public static int decodeSecondOffset(final int param) {
		return (param >> 12 & 0x7FF) - 200;
	}

	public static boolean isValid(final int entryId) {
		return ((entryId & 0x1) == 0x0);
	}

	public final boolean equals(final Object object) 
	{
		if (!(object instanceof ZoneData))
			return false;

		final ZoneData otherData = (ZoneData) object;
		boolean isEqual;

		// Equality depends on zoneId alone.
		if (0 == SettingsStore.compareStrings(zoneId, otherData.zoneId, false)) {
			isEqual = true;
		} else {
			isEqual = false;
		}

		return isEqual;
	}

	public final boolean hasTransitions() {
		return ruleCount > 0 && transitions.length > 0;
	}

	private void setZoneId(final String string) 
	{
		if (string == null)
			zoneId = "";
		else
			zoneId = string;
	}

	private boolean parseRuleCount(final byte[] ruleData) 
	{
		ruleCount = SettingsStore.parseWeekday(ruleData);

		if (ruleCount <= 0) 
		{
			ruleCount = 0;
			return false;
		}
		return true;
	}

	public final void readFrom(final DataInputStream dis)
			throws IOException 
	{
		zoneId = dis.readUTF();
		byte count;
		
		// A count outside 1..29 gives no transitions. writeTo wrote its pairs all the same (a
		// count of 128 or more reads back negative), so they are skipped to reach the rule count.
		if ((count = dis.readByte()) <= 0 || count >= 30) 
		{
			transitions = new int[0];
			dis.skipBytes((count & 0xFF) * 6);
		} 
		else 
		{
			transitions = new int[count];
			transitionOffsets = new short[count];

			for (int i = 0; i < transitions.length; ++i) 
			{
				transitions[i] = dis.readInt();
				transitionOffsets[i] = dis.readShort();
			}
		}
		ruleCount = (byte) (dis.readByte());
	}

	public final void writeTo(final DataOutputStream dos) 
			throws IOException 
	{
		
		// The layout matches readFrom: a UTF id, a count byte, count int/short pairs, then the
		// rule count byte.
		dos.writeUTF(zoneId);

		dos.writeByte(transitions.length);

		for (int i = 0; i < transitions.length; ++i) 
		{
			dos.writeInt(transitions[i]);
			dos.writeShort(transitionOffsets[i]);
		}

		dos.writeByte(ruleCount);
	}
}
