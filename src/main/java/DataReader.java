/*
 * Builds and parses big-endian messages in one byte buffer. Write methods append at length and
 * grow the array as needed; read methods consume from position up to length. Each BaseScreen gets
 * its own writer for requests and parses replies from the game's shared reader. setData and reset
 * rewind both ends, so a buffer is filled completely before it is read.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * One growable big-endian buffer: writes append at length, reads advance the position.
 * A string is a signed short byte count followed by that many UTF-8 bytes.
 */
public final class DataReader {
	private byte[] data = new byte[64];
	public int length;
	private int position;

	public final void reset() {
		this.length = 0;
		this.position = 0;
	}

	private void ensure(int n) {
		if (this.length + n > this.data.length) {
			// Grows to double the size, or to exactly enough when that is not enough: with 64
			// bytes, 60 used and a 100-byte write, max(128, 160) gives 160.
			byte[] grown = new byte[Math.max(this.data.length * 2, this.length + n)];
			System.arraycopy(this.data, 0, grown, 0, this.length);
			this.data = grown;
		}
	}

	public final void writeByte(byte value) {
		this.ensure(1);
		this.data[this.length++] = value;
	}

	public final void writeBoolean(boolean value) {
		this.writeByte((byte) (value ? 1 : 0));
	}

	public final void writeShort(short value) {
		// High byte first, so 0x1234 writes 0x12 then 0x34.
		this.writeByte((byte) (value >> 8));
		this.writeByte((byte) value);
	}

	public final void writeInt(int value) {
		this.writeShort((short) (value >> 16));
		this.writeShort((short) value);
	}

	public final void write(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding.
			bytes = value.getBytes();
		}
		// The prefix counts encoded bytes, not characters: one Chinese character takes three UTF-8
		// bytes.
		this.writeShort((short) bytes.length);
		this.write(bytes, bytes.length);
	}

	public final void write(byte[] bytes, int len) {
		this.ensure(len);
		System.arraycopy(bytes, 0, this.data, this.length, len);
		this.length += len;
	}

	public final byte[] toByteArray() {
		byte[] copy = new byte[this.length];
		// Only the written bytes are copied, so later writes leave the returned array unchanged.
		System.arraycopy(this.data, 0, copy, 0, this.length);
		return copy;
	}

	public final void setData(byte[] bytes, int len) {
		this.reset();
		this.write(bytes, len);
	}

	public final int getPosition() {
		return this.position;
	}

	public final byte readByte() {
		if (this.position >= this.length) {
			// Reading past length throws instead of returning leftover bytes from the larger
			// array.
			throw new ArrayIndexOutOfBoundsException(this.position);
		}
		return this.data[this.position++];
	}

	public final boolean readBoolean() {
		return this.readByte() != 0;
	}

	public final short readShort() {
		// Each byte is masked to 0-255 first, so a low byte of 0xFF cannot sign-extend over the
		// high byte.
		return (short) ((this.readByte() & 255) << 8 | this.readByte() & 255);
	}

	public final int readUnsignedShort() {
		return this.readShort() & 0xFFFF;
	}

	public final int readInt() {
		// The high half keeps its sign and the low half is masked: 0xFFFF then 0x0001 gives
		// -65535.
		return this.readShort() << 16 | this.readShort() & 0xFFFF;
	}

	public final long readLong() {
		return (long) this.readInt() << 32 | this.readInt() & 0xFFFFFFFFL;
	}

	/** A zero or negative count gives the empty string, as StreamReader.readString. */
	public final String readString() {
		short count = this.readShort();
		if (count <= 0) {
			return "";
		}
		byte[] bytes = this.readBytes(count);
		try {
			return new String(bytes, 0, count, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, count);
		}
	}

	/** The next n bytes as a stream; the position moves past them. */
	public final InputStream readStream(short n) {
		return new ByteArrayInputStream(this.readBytes(n));
	}

	private byte[] readBytes(int n) {
		if (this.position + n > this.length) {
			throw new ArrayIndexOutOfBoundsException(this.position + n);
		}
		byte[] bytes = new byte[n];
		System.arraycopy(this.data, this.position, bytes, 0, n);
		this.position += n;
		return bytes;
	}
}
