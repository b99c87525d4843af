/*
 * Static helpers that write and read big-endian integers and length-prefixed UTF-8 strings in byte
 * arrays and streams, load whole bundled resources into memory, and turn sprite or font frame data
 * into flipped on-screen boxes. No method keeps state between calls; the public static fields hold
 * frame timing, a resource directory and fixed PNG byte sequences.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {
	/**
	 * Single-bit masks from 2^9 down to 2^0, so bitValues[k] == 1 << (9 - k).
	 */
	public static short[] bitValues = new short[] {
		512, 256, 128, 64, 32, 16, 8, 4, 2, 1
	};
	public static short[][] windowMasks = new short[][] {
		{1023, 1022, 1020, 1016, 1008, 992, 960, 896, 768, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{1023, 511, 255, 127, 63, 31, 15, 7, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 256, 768, 896, 960, 992, 1008, 1016, 1020, 1022, 1023},		
		{1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023},
		{256, 768, 896, 960, 992, 1008, 1016, 1020, 1022, 1023, 1023, 1023, 1023, 4095, 1023, 1023, 4095, 1023, 1023, 1023},
		{1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1022, 1020, 1016, 1008, 992, 960, 896, 768, 256},
		{1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 511, 255, 127, 63, 31, 15, 7, 3, 1},
		{1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023},
		{992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992, 992}
	};
	public static int frameRate = 100;
	/**
	 * Computed once at class load as 1000 / 100 = 10, so a later change to frameRate does not
	 * update it.
	 */
	public static int frameInterval = 1000 / StreamReader.frameRate;
	public static String resourceDir = "/data/";
	public static final byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
	public static byte[] pngTransChunk = new byte[]{0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};	
	public static final byte[] pngIendChunk = new byte[]{0, 0, 0 ,0, 73, 69, 78, 68, -82, 66, 96, -126};
	/**
	 * 8 + 13 + 12 = 33 bytes.
	 */
	public static final int pngHeaderLength = StreamReader.pngSignature.length + StreamReader.pngTransChunk.length + StreamReader.pngIendChunk.length;
	public static final void writeInt(byte[] data, int offset, int value) {
		data[offset] = (byte)(value >>> 24);
		data[offset + 1] = (byte)(value >> 16);
		data[offset + 2] = (byte)(value >> 8);  
		data[offset + 3] = (byte)(value >> 0);
	}
	/**
	 * Masking each byte with 255 stops sign extension, so byte -1 adds 0xFF rather than all ones.
	 */
	public static final int readInt(byte[] data, int offset) {
		return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
	}
	
	public static final short readShort(byte[] data, int offset) {
		// The cast makes values from 0x8000 up negative, e.g. bytes 0xFF 0xFE read as -2.
		short value = (short)((data[offset] & 255) << 8 | data[offset + 1] & 255);
		return value;
	}
	
	public static final int readShortAt4(byte[] data, int i) {
		int hiIndex = 4;
		int loIndex = 5;
		// Returns the unsigned big-endian value of data[4] and data[5], in the range 0 to 65535.
		return (data[hiIndex] & 0xFF) << 8 | data[loIndex] & 255;
	}

	
	public static final void writeShort(byte[] data, int offset, int value) {
		data[offset] = (byte)(value >> 8);
		data[offset + 1] = (byte)(value >> 0);
	}
	
	public static final boolean readBoolean(InputStream i) throws IOException {
		return i.read() != 0;
	}
	
	public static final short readShort(InputStream i) throws IOException {		
		// Operands are evaluated left to right, so the first byte read becomes the high byte.
		return ((short)(i.read() << 8 | i.read()));
	}
	
	public static final int readUnsignedShort(InputStream i) throws IOException {		
		// With no short cast, bytes 0xFF 0xFF stay 65535.
		return (i.read() << 8 | i.read());
	}
	
	public static final int readInt(InputStream i) throws IOException {
		
		return i.read() << 24 | i.read() << 16 | i.read() << 8 | i.read();
	}
	
	public static final String readString(InputStream i) throws IOException {
		short length;
		// The prefix is a signed 16-bit byte count; zero or a negative count returns an empty
		// string without reading more, and readFully throws EOFException if the stream ends early.
		if((length = StreamReader.readShort(i)) > 0) {
			byte[] bytes = new byte[length];
			new DataInputStream(i).readFully(bytes);
			return new String(bytes, 0, length, "UTF-8");
		}
		
		return "";
	}
	public static byte[] readResource(String name) {
		byte[] t = null;
		try {
			t = new byte[1024];
			InputStream input = "".getClass().getResourceAsStream(name);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1, then replaces the buffer with all
			// collected bytes.
			while ((len = input.read(t)) != -1) {
				output.write(t, 0, len);
			}
			t = output.toByteArray();
			output = null;
			input.close();
			input = null;
			return t;
		} catch (Exception e) {
			// Any failure, including a missing resource whose stream is null, is printed and null
			// is returned.
			e.printStackTrace();
		}
		return null;
	}
	
	public static short[] computeBounds(AnimatedSprite res, short packed, short x, short y) {
		short[] ret = new short[4];
		byte flags = (byte) (packed >> 8);
		// Example: packed 0x0605 gives flags 6, box mode 1 and box 5, so boxes[20..23] are read
		// and bit 1 flips the box horizontally.
		byte boxMode = (byte) (flags >> 2 & 3);
		// A signed byte, so low bytes from 128 up give a negative offset; that or any out-of-range
		// index ends in the catch with an empty box at the origin.
		byte boxIndex = (byte) (packed & 0xFF);
		short[] value = new short[4];
		if (res.boxes != null && boxMode == 1) {
			try {
				value[0] = res.boxes[boxIndex << 2];
				value[1] = res.boxes[(boxIndex << 2) + 1];
				value[2] = res.boxes[(boxIndex << 2) + 2];
				value[3] = res.boxes[(boxIndex << 2) + 3];
			} catch (Exception e) {
				value[0] = 0;
				value[1] = 0;
				value[2] = 0;
				value[3] = 0;
			}
		} else {
			value[0] = res.boundX;
			value[1] = res.boundY;
			value[2] = res.boundWidth;
			value[3] = res.boundHeight;
		}
		// bit 1 flips horizontally, bit 0 flips vertically
		ret[0] = (short) ((flags & 2) > 0 ? -value[2] - value[0] : value[0]);
		// Example: with bit 0 set, a box at y 2 with height 10 gets top -12, spanning -12..-2, the
		// mirror of 2..12.
		ret[1] = (short) ((flags & 1) > 0 ? -value[3] - value[1] : value[1]);
		ret[0] += x;
		ret[1] += y;
		ret[2] = (short) (ret[0] + value[2]);
		ret[3] = (short) (ret[1] + value[3]);
		return ret;
	}
	
	/**
	 * Reads six table entries per frame, with width, height and x, y offsets at entries 2 to 5; an
	 * index past the end falls back to frame 0.
	 */
	public static short[] computeBoundsFromTable(FontRenderer res, short index, byte flags, short x, short y) {
		short[] ret = new short[4];
		int i = index * 6;
		i = (i >= res.table.length) ? 0 : i;
		int width = 0xFFFF & res.table[i + 2];
		int height = 0xFFFF & res.table[i + 3];
		// Flips mirror around the anchor pixel: width 8 with offset 2 covers 2..9, and flipped it
		// starts at -7 - 2 = -9, covering -9..-2.
		int offsetX = (flags & 2) > 0 ? -(width - 1) - res.table[i + 4]
				: res.table[i + 4]; // 判断是否有翻转
		int offsetY = (flags & 1) > 0 ? -(height - 1) - res.table[i + 5]
				: res.table[i + 5]; // 判断是否有翻转
		ret[0] = (short) (x + offsetX);
		ret[1] = (short) (y + offsetY);
		ret[2] = (short) (ret[0] + width);
		ret[3] = (short) (ret[1] + height);
		return ret;
	}
}
