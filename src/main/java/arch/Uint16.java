/*
 * Reads, writes and holds unsigned 16-bit values as two big-endian bytes. Static methods work on
 * raw arrays or streams, and instance methods apply them to a long kept in 0..65535.
 */
package arch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint16 extends Number {
        private static final long serialVersionUID = 1L;
	private long value;

	public static int intValue(byte[] ba) {
		return (int)Uint16.longValue(ba);
	}
	
	public static int intValue(InputStream in) throws IOException {
		return (int)Uint16.longValue(in);
	}
	
	/**
	 * Example: {0x12, 0x34} gives 4660. Masking each byte with 0xFF stops sign extension, so
	 * {0xFF, 0xFF} gives 65535, not -1. Only the first two bytes are read.
	 */
	public static long longValue(byte[] ba) {
		return ((ba[0]  &  0xFF) <<  8)
			| ((ba[1])  &  0xFF);
	}
	
	public static long longValue(InputStream in) throws IOException {
		byte[] ba = new byte[2];
		// readFully blocks until both bytes arrive and throws EOFException if the stream ends
		// first.
		new DataInputStream(in).readFully(ba);
		return Uint16.longValue(ba);
	}
	
	public static byte[] toByteArray(long i) {
		byte ba[] = new byte[2];
		long value = i;
		// Fills from the last index backwards, low byte first; bits above 16 are dropped, so 65536
		// encodes as {0, 0}.
		for (int ti = 1; ti >= 0; ti--) {
			ba[ti] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return ba;
	}
	
	public static void writeTo(OutputStream out, long l) throws IOException {
		out.write(toByteArray(l));
	}
	
	public Uint16() {
		this.value = 0;
	}
	
	public Uint16(byte[] ba) {
		this.value = Uint16.longValue(ba);
	}
	
	public Uint16(InputStream in) throws IOException {
		this.value = Uint16.longValue(in);
	}
	
	public Uint16(int i) {
		this.value = i & 0xFFFF;
	}
	
	public Uint16(long l) {
		this.value = l & 0xFFFF;
	}

	@Override
	public double doubleValue() {
		return this.value;
	}

	@Override
	public float floatValue() {
		return this.value;
	}

	@Override
	public int intValue() {
		return (int)this.value;
	}

	@Override
	public long longValue() {
		return this.value;
	}

	public Uint16 postIncrement() {
		Uint16 prev = new Uint16(this.value);
		this.value ++;
		// The mask wraps 65535 around to 0.
		this.value &= 0xFFFF;
		return prev;
	}

	public byte[] toByteArray() {
		return Uint16.toByteArray(value);
	}
	
	@Override
	public String toString() {
		return Long.toString(value);
	}

	public void writeTo(OutputStream out) throws IOException {
		Uint16.writeTo(out, value);
	}

}
