/*
 * Describes one currency read from the data file, with its code, name, rate, display name and
 * country. The shared INSTANCE acts as a comparator that matches a search string against display
 * names. readFrom builds a record from the stream and returns null at end of file, which ends the
 * caller's read loop. Rates are held as DecimalNumber, parsed from text or bytes and turned back
 * into text by getRateText.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class CurrencyRecord implements KeyComparator {
	public static final CurrencyRecord INSTANCE = new CurrencyRecord();

	public String code;

	private String name;

	public DecimalNumber rate;

	private String displayName;

	public String country;

	public CurrencyRecord() {
	}


	/**
	 * The key is compared against the display name, not the code. A null item compares as -1.
	 */
	public final int compare(Object key, Object item) {
		CurrencyRecord record = (CurrencyRecord) item;
		String text = (String) key;
		return record == null ? -1 : SettingsStore.compareStrings(text, record.displayName, true);
	}


	public final String getRateText() {
		return this.rate.toString();
	}


	public static CurrencyRecord readFrom(DataInputStream input) throws Exception {
		CurrencyRecord record = new CurrencyRecord();
		try {
			record.readFields(input);
			return record;
		}
		catch (EOFException e) {
			return null;
		}
	}


	public final void setRate(String text) {
		this.rate = DecimalNumber.parse(text);
	}


	public final void setRate(byte[] bytes) {
		this.rate = DecimalNumber.parse(bytes);
	}


	public final String toString() {
		StringBuffer buffer;
		(buffer = new StringBuffer(this.displayName.length() + this.name.length() + this.code.length() + 5)).append(new String(this.displayName));
		buffer.append(", ");
		buffer.append(new String(this.name));
		buffer.append(" (");
		buffer.append(this.code);
		buffer.append(')');
		return buffer.toString();
	}


	/**
	 * Field order in the data file: code, name, rate, display name, country.
	 */
	private void readFields(DataInputStream dataInputStream) throws IOException {
		this.code = dataInputStream.readUTF();
		this.name = dataInputStream.readUTF();
		this.rate = DecimalNumber.parse(dataInputStream.readUTF());
		this.displayName = dataInputStream.readUTF();
		this.country = dataInputStream.readUTF();
	}
}
