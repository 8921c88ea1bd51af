/*
 * Reads newline-terminated lines of bytes from an InputStream through a reusable read buffer.
 * readLine refills the buffer whenever it is used up, gathers the bytes before the next '\n' into
 * lineBuffer across refills, and returns them in an array of exact size; close drops the stream.
 */
package unnamed;

import java.io.InputStream;

public final class LineReader {
	
	public InputStream input = null;
	private byte[] buffer = null;
	private byte[] lineBuffer = new byte[100];
	public int bufferPos = 0;
	public int bufferLen = 0;
    
	
	public LineReader(final InputStream input, final int bufferSize) 
	{
		this.input = input;
		buffer = new byte[bufferSize];
	}

	/**
	 * bufferPos is reset before the read; at end of stream read returns -1 into bufferLen, which
	 * readLine tests before scanning.
	 */
	private void fillBuffer() throws Exception 
	{
		this.bufferPos = 0;
		this.bufferLen = input.read(buffer);
	}

	public final byte[] readLine() throws Exception 
	{
		int position = 0;

		while (true) 
		{
			int newlineIndex;
			
			if (bufferPos == bufferLen) 
				fillBuffer();
			
			if (bufferLen == -1)
				return null;

			// With no newline, the rest of the buffer is appended and marked used, so the next
			// pass refills. With one, bufferPos moves past the '\n', so the next call starts on
			// the following line.
			if ((newlineIndex = findNewline()) == -1) {
				System.arraycopy(buffer, bufferPos, lineBuffer, position, bufferLen - bufferPos);
				position += bufferLen - bufferPos;
				bufferPos = bufferLen;
			} else {
				System.arraycopy(buffer, bufferPos, lineBuffer, position, newlineIndex - bufferPos);
				position += newlineIndex - bufferPos;
				bufferPos = newlineIndex + 1;
			}

			if (newlineIndex != -1) 
			{
				// The '\n' itself is never copied: the bytes "ab\n" give a two-byte array.
				final byte[] array = new byte[position];
				System.arraycopy(lineBuffer, 0, array, 0, position);
				return array;
			}
		}
	}

	private int findNewline() 
	{
		for (int i = bufferPos; i < bufferLen; ++i) 
		{
			if (buffer[i] == '\n')
				return i;
		}

		return -1;
	}

	public final void close() throws Exception {
		if (input != null) {
			input.close();
			input = null;
		}
	}
}
