/*
 * Wraps a stream and counts in position the bytes it returns or skips; resetPosition sets the
 * count back to zero. inWrappedMethod is set during a bulk read or skip, and any read or skip that
 * runs on this object while it is set goes uncounted, so no byte is counted twice. End of stream
 * and zero-length results add nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {

	private InputStream base;

	public int position = 0;

	private boolean inWrappedMethod = false;


	public CountingInputStream(InputStream inputstream) {
		if (inputstream == null) {
			throw new NullPointerException("null input stream");
		}
		else {
			base = inputstream;
		}
	}


	private int readByte() throws IOException {
		return base.read();
	}


	public final int read() throws IOException {
		int b = readByte();
		if (!inWrappedMethod && b >= 0) {
			++position;
		}
		return b;
	}


	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}


	public final int read(byte[] buffer, int offset, int length) throws IOException {
		// Remembers whether an outer call had already set the flag. Only the outermost call clears
		// it in finally, even when the read throws.
		boolean isBusy = inWrappedMethod;

		int len;
		try {
			if (!isBusy) {
				inWrappedMethod = true;
			}

			len = base.read(buffer, offset, length);
			if (!isBusy && len > 0) {
				position += len;
			}
		}
		finally {
			if (!isBusy) {
				inWrappedMethod = false;
			}
		}

		return len;
	}


	public final long skip(long amount) throws IOException {
		boolean isBusy = inWrappedMethod;

		long skipped;
		try {
			if (!isBusy) {
				inWrappedMethod = true;
			}

			skipped = base.skip(amount);
			if (!isBusy && skipped > 0L) {
				// The skipped count is cast to int before it is added to position.
				position += (int) skipped;
			}
		}
		finally {
			if (!isBusy) {
				inWrappedMethod = false;
			}
		}

		return skipped;
	}


	public final void close() throws IOException {
		base.close();
	}


	public final void resetPosition() {
		position = 0;
	}
}
