/*
 * Unsigned 64-bit big-endian encoding and decoding. Static toByteArray and valueOf share a
 * one-entry cache of the last encoded value, guarded by the class lock. Instances hold a long, and
 * the long constructor clears its top bit.
 */
package arch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint64 extends Number {
    private static final long serialVersionUID = 1L;
	public static final int size = 8; //# bytes

	public static int intValue(byte[] ba) {
		return (int)Uint64.longValue(ba);
	}
	
	public static int intValue(InputStream in) throws IOException {
		return (int)Uint64.longValue(in);
	}
	
	/**
	 * Bytes 0-4 are masked with 0xFFL so shifts of 24 or more happen in long arithmetic. All eight
	 * bytes fill the long, so a first byte of 0x80 or above gives a negative result.
	 */
	public static long longValue(byte[] ba) {
		return ((ba[0]  &  0xFFL) << 56)
			| ((ba[1]  &  0xFFL) << 48)
			| ((ba[2]  &  0xFFL) << 40)
			| ((ba[3]  &  0xFFL) << 32)
			| ((ba[4]  &  0xFFL) << 24)
			| ((ba[5]  &  0xFF) << 16)
			| ((ba[6]  &  0xFF) << 8)
			| ((ba[7])  &  0xFF);
	}
	
	public static long longValue(InputStream in) throws IOException {
		byte[] ba = new byte[Uint64.size];
		new DataInputStream(in).readFully(ba);
		return Uint64.longValue(ba);
	}
	
	public static synchronized byte[] toByteArray(long l) {
		// A cache hit returns a clone so callers cannot alter the cached bytes; synchronized keeps
		// lastLong, lastUint64 and lastBA consistent across threads.
		if (l == lastLong) return lastBA.clone();
		byte[] ba = new byte[Uint64.size];
		ba[0] = (byte)(l >>> 56);
		ba[1] = (byte)(l >>> 48);
		ba[2] = (byte)(l >>> 40);
		ba[3] = (byte)(l >>> 32);
		ba[4] = (byte)(l >>> 24);
		ba[5] = (byte)(l >>> 16);
		ba[6] = (byte)(l >>> 8);
		ba[7] = (byte)l;
		lastLong = l;
		lastUint64 = new Uint64(l);
		// Stores its own copy, apart from the returned array, so later changes by the caller leave
		// the cache intact.
		lastBA = ba.clone();
		return ba;
	}
	
	public static void writeTo(OutputStream out, long l) throws IOException {
		out.write(Uint64.toByteArray(l));
	}
	
	public static int getSize() {
		return Uint64.size;
	}
	
	public static synchronized Uint64 valueOf(long l) {
		// Reuses lastUint64 only when l equals the last value passed to toByteArray.
		if(l != lastLong)
			return new Uint64(l);
		return lastUint64;
	}

	private static long lastLong = 0;
	/**
	 * Starts in step with lastLong = 0, so valueOf(0) returns this instance before any encoding.
	 */
	private static Uint64 lastUint64 = new Uint64(0);
	private static byte[] lastBA = new byte[Uint64.size];
	
	private long value;
	
	public Uint64() {
		this.value = 0;
	}
	
	public Uint64(byte[] ba) {
		this.value = Uint64.longValue(ba);
	}
	
	public Uint64(InputStream in) throws IOException {
		this.value = Uint64.longValue(in);
	}
	
	public Uint64(int i) {
		// The int is read as unsigned, so -1 gives 4294967295.
		this.value = i & 0xFFFFFFFFL;
	}
	
	public Uint64(long l) {
		// The mask clears the sign bit, so -1 becomes Long.MAX_VALUE.
		this.value = l & 0x7FFFFFFFFFFFFFFFL;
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
	
	public byte[] toByteArray() {
		return Uint64.toByteArray(this.value);
	}
	
	@Override
	public String toString() {
		return Long.toString(value);
	}
	
	/**
	 * Writes eight bytes at offset through offset+7 and does not touch the static cache.
	 */
	public void toByteArray(byte[] ba, int offset) {
		int i = offset;
		ba[i++] = (byte)(value >>> 56);
		ba[i++] = (byte)(value >>> 48);
		ba[i++] = (byte)(value >>> 40);
		ba[i++] = (byte)(value >>> 32);
		ba[i++] = (byte)(value >>> 24);
		ba[i++] = (byte)(value >>> 16);
		ba[i++] = (byte)(value >>> 8);
		ba[i] = (byte)value;
	}

	public void writeTo(OutputStream out) throws IOException {
		Uint64.writeTo(out, value);
	}

	public int getRealSize() {
		return Uint64.getSize();
	}

}
