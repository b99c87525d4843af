/*
 * Round-trips every DataReader writer through toByteArray and setData, then checks the string wire
 * form: a signed two-byte byte count followed by UTF-8. It also reads strings from a stream that
 * delivers only a few bytes per call, and serves several messages out of one buffer before a
 * reset. One DataReader can be written and then read in place: length marks the end of the written
 * bytes, and getPosition marks the read cursor.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class DataReaderTest {
	@Test
	void everyTypeReadsBackInOrder() {
		DataReader w = new DataReader();
		w.writeByte((byte) -5);
		w.writeBoolean(true);
		w.writeBoolean(false);
		w.writeShort((short) -2);
		// 0xFFFE stores the same two bytes as -2, so readUnsignedShort at the matching read gives
		// 65534 and not -2.
		w.writeShort((short) 0xFFFE);
		w.writeInt(0x01020304);
		w.writeInt(-7);
		w.write("宝箱ab");
		// Only the first 8 of the 10 bytes are written, and they read back as one big-endian long:
		// 1 shifted left 32, plus 2.
		w.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 2, 9, 9}, 8);
		for (int i = 0; i < 40; i++) {
			w.writeInt(i);
		}
		byte[] bytes = w.toByteArray();

		DataReader r = new DataReader();
		r.setData(bytes, bytes.length);
		assertEquals(-5, r.readByte());
		assertTrue(r.readBoolean());
		assertFalse(r.readBoolean());
		assertEquals(-2, r.readShort());
		assertEquals(0xFFFE, r.readUnsignedShort());
		assertEquals(0x01020304, r.readInt());
		assertEquals(-7, r.readInt());
		assertEquals("宝箱ab", r.readString());
		assertEquals(0x100000002L, r.readLong());
		for (int i = 0; i < 40; i++) {
			assertEquals(i, r.readInt());
		}
		// Once every value is read, the cursor stands at length, and one more readByte must throw.
		assertEquals(r.length, r.getPosition());
		assertThrows(RuntimeException.class, r::readByte);
	}

	@Test
	void stringIsSignedShortByteCountThenUtf8() {
		DataReader w = new DataReader();
		w.write("宝a");
		// The character before 'a' takes three UTF-8 bytes, so the count is 3 + 1 = 4, stored
		// big-endian as 0, 4.
		assertArrayEquals(new byte[] {0, 4, (byte) 0xE5, (byte) 0xAE, (byte) 0x9D, 'a'}, w.toByteArray());

		DataReader r = new DataReader();
		// Counts 0 and 0xFFFF (-1 as a signed short) both give the empty string. The third string
		// still reads as "x", so the negative count used up only its own two bytes.
		r.setData(new byte[] {0, 0, (byte) 0xFF, (byte) 0xFF, 0, 1, 'x'}, 7);
		assertEquals("", r.readString());
		assertEquals("", r.readString());
		assertEquals("x", r.readString());
	}

	@Test
	void streamStringTakesAllItsBytesFromAStreamThatGivesThemInParts() throws Exception {
		// Each read hands out at most 2 bytes, so StreamReader.readString must keep reading until
		// all 4 bytes of the first string are in. The second string shows that it stopped right at
		// the first string's end.
		InputStream in = new ByteArrayInputStream(new byte[] {0, 4, (byte) 0xE5, (byte) 0xAE, (byte) 0x9D, 'a', 0, 1, 'x'}) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 2));
			}
		};
		assertEquals("宝a", StreamReader.readString(in));
		assertEquals("x", StreamReader.readString(in));
	}

	@Test
	void severalMessagesInOneBufferAndReset() throws Exception {
		DataReader buf = new DataReader();
		buf.write(new byte[] {3, 0, 2, 'h', 'i'}, 5);
		buf.write(new byte[] {4, 0, 2, 7, 8}, 5);
		assertEquals(10, buf.length);
		assertEquals(3, buf.readByte());
		assertEquals("hi", buf.readString());
		assertEquals(4, buf.readByte());
		// readStream takes the count read just before it and gives a stream over exactly those
		// bytes. That stream returns -1 after them, and the buffer's cursor has moved past them.
		InputStream in = buf.readStream(buf.readShort());
		assertEquals(7, in.read());
		assertEquals(8, in.read());
		assertEquals(-1, in.read());
		assertEquals(buf.length, buf.getPosition());

		// reset sets both length and position back to 0, and bytes written afterwards are read
		// from the start.
		buf.reset();
		assertEquals(0, buf.length);
		assertEquals(0, buf.getPosition());
		buf.writeShort((short) 9);
		assertArrayEquals(new byte[] {0, 9}, buf.toByteArray());
		assertEquals(9, buf.readShort());
	}
}
