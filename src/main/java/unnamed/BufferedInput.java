/*
 * Buffers reads from an underlying stream and supports mark and reset. Unread bytes lie in buffer
 * between pos and bufferEnd; the read, skip and available calls take from there first, and fill
 * refills the buffer when it runs dry. While a mark is set, fill keeps the bytes from markPos
 * onward and may grow the buffer up to markLimit, so reset can go back to them. close drops the
 * source and the buffer, after which read, skip, available and reset throw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream {

	public InputStream source;

	public byte[] buffer;

	public int pos;

	public int bufferEnd;

	/**
	 * -1 means no mark is set.
	 */
	public int markPos = -1;

	public int markLimit;


	private void ensureOpen() throws IOException {
		if (source == null) {
			throw new IOException("Stream closed");
		}
	}


	public BufferedInput(InputStream source) {
		this(source, 2048);
	}


	private BufferedInput(InputStream source, int size) {
		this.source = source;
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		else {
			this.buffer = new byte[size];
		}
	}


	/**
	 * Decides where new bytes go, then reads from the source once into the rest of the buffer. If
	 * the source gives nothing, bufferEnd stays equal to pos.
	 */
	private void fill() throws IOException {
		if (this.markPos < 0) {
			this.pos = 0;
		}
		else if (this.pos >= this.buffer.length) {
			// The buffer is full and the mark lies past its start, so the marked bytes move to the
			// front. Example: length 2048, markPos 2000 and pos 2048 keep 48 bytes, leaving pos 48
			// and markPos 0.
			if (this.markPos > 0) {
				int kept = this.pos - this.markPos;
				System.arraycopy(this.buffer, this.markPos, this.buffer, 0, kept);
				this.pos = kept;
				this.markPos = 0;
			}
			else if (this.buffer.length >= this.markLimit) {
				this.markPos = -1;
				this.pos = 0;
			}
			else {
				// Doubles the buffer but caps it at markLimit. For example, pos 2048 with
				// markLimit 3000 gives 3000.
				int newSize;
				if ((newSize = this.pos * 2) > this.markLimit) {
					newSize = this.markLimit;
				}
				byte[] grown = new byte[newSize];
				System.arraycopy(this.buffer, 0, grown, 0, this.pos);
				this.buffer = grown;
			}
		}

		this.bufferEnd = this.pos;
		int count;
		if ((count = this.source.read(this.buffer, this.pos, this.buffer.length - this.pos)) > 0) {
			this.bufferEnd = this.pos + count;
		}

	}


	public final synchronized int read() throws IOException {
		this.ensureOpen();
		if (this.pos >= this.bufferEnd) {
			this.fill();
			if (this.pos >= this.bufferEnd) {
				return -1;
			}
		}

		// Masking to 0..255 keeps byte values apart from -1, which means end of stream.
		return this.buffer[this.pos++] & 255;
	}


	private int readBuffered(byte[] dest, int off, int len) throws IOException {
		int avail;
		if ((avail = this.bufferEnd - this.pos) <= 0) {
			// With nothing buffered and no mark, a request at least as large as the buffer reads
			// straight from the source and skips the copy.
			if (len >= this.buffer.length && this.markPos < 0) {
				return this.source.read(dest, off, len);
			}

			this.fill();
			if ((avail = this.bufferEnd - this.pos) <= 0) {
				return -1;
			}
		}

		if (avail < len) {
			len = avail;
		}

		System.arraycopy(this.buffer, this.pos, dest, off, len);
		this.pos += len;
		return len;
	}


	public final int read(byte[] dest) throws IOException {
		return this.read(dest, 0, dest.length);
	}


	public final synchronized int read(byte[] buffer, int off, int len) throws IOException {
		this.ensureOpen();
		// OR-ing the four values gives a negative result if off or len is negative, if off+len
		// overflows, or if the range runs past the end of the array.
		if ((off | len | off + len | buffer.length - (off + len)) < 0) {
			throw new IndexOutOfBoundsException();
		}
		else if (len == 0) {
			return 0;
		}
		else {
			int bytesRead;
			if ((bytesRead = this.readBuffered(buffer, off, len)) <= 0) {
				return bytesRead;
			}
			else {
				int bytesReadTemp;
				// Further chunks are read only while the source reports bytes available, so after
				// the first chunk the call returns what it has rather than waiting.
				for (; bytesRead < len && this.source.available() > 0; bytesRead += bytesReadTemp) {
					if ((bytesReadTemp = this.readBuffered(buffer, off + bytesRead, len - bytesRead)) <= 0) {
						break;
					}
				}

				return bytesRead;
			}
		}
	}


	public final synchronized long skip(long n) throws IOException {
		this.ensureOpen();
		if (n <= 0L) {
			return 0L;
		}
		else {
			long avail;
			// With nothing buffered and no mark, the skip goes to the source. Under a mark the
			// buffer is filled first, so the skipped bytes stay there for reset.
			if ((avail = (long) (this.bufferEnd - this.pos)) <= 0L) {
				if (this.markPos < 0) {
					return this.source.skip(n);
				}

				this.fill();
				if ((avail = (long) (this.bufferEnd - this.pos)) <= 0L) {
					return 0L;
				}
			}

			// Skips at most the bytes already buffered.
			if (avail < n) {
				n = avail;
			}

			this.pos += (int) n;
			return n;
		}
	}


	public final synchronized int available() throws IOException {
		this.ensureOpen();
		return this.bufferEnd - this.pos + this.source.available();
	}


	/**
	 * readLimit caps how far fill may grow the buffer to keep the mark.
	 */
	public final synchronized void mark(int readLimit) {
		this.markLimit = readLimit;
		this.markPos = this.pos;
	}


	public final synchronized void reset() throws IOException {
		this.ensureOpen();
		if (this.markPos < 0) {
			throw new IOException("Resetting to invalid mark");
		}
		else {
			this.pos = this.markPos;
		}
	}


	public final boolean markSupported() {
		return true;
	}


	public final void close() throws IOException {
		if (this.source != null) {
			this.source.close();
			this.source = null;
			this.buffer = null;
		}

	}
}
