/*
 * Unsigned 32-bit big-endian values held in a long in 0..MAX_VALUE. Static helpers encode and
 * decode arrays and streams. Instances also cache their four-byte encoding in bytes, and each
 * method that changes value resets it to null so toByteArray and writeTo rebuild it. Bit-flag
 * tests and setting work on the same value.
 */
package arch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint32 extends Number {
    private static final long serialVersionUID = 1L;

	public static final int size = 4; //# bytes

	/**
	 * The first byte is masked with 0xFFL so its 24-bit shift happens in long arithmetic; in int,
	 * 0x80 << 24 would be negative. {0x80,0,0,1} gives 2147483649.
	 */
	public static long longValue(byte[] ba) {
		return ((ba[0]  &  0xFFL) << 24)
			| ((ba[1]  &  0xFF) << 16)
			| ((ba[2]  &  0xFF) << 8)
			| ((ba[3])  &  0xFF);
	}
	
	public static long longValue(InputStream in) throws IOException {
		final byte[] ba = new byte[Uint32.size];
		// readFully throws EOFException if fewer than four bytes are available.
		new DataInputStream(in).readFully(ba, 0, Uint32.size);
		return ((ba[0]  &  0xFFL) << 24)
			 | ((ba[1]  &  0xFF) << 16)
			 | ((ba[2]  &  0xFF) << 8)
			 | ((ba[3])  &  0xFF);
	}
	
	public static final long MAX_VALUE = 0xFFFFFFFFl;
			
	public static byte[] toByteArray(long l) {
		byte ba[] = new byte[Uint32.size];
		// Unsigned shifts and byte casts keep only the low 32 bits, so 4294967296 encodes as four
		// zero bytes.
		ba[0] = (byte)(l >>> 24);
		ba[1] = (byte)(l >>> 16);
		ba[2] = (byte)(l >>> 8);
		ba[3] = (byte)l;
		return ba;
	}
	
	/**
	 * Writes into ba at offset through offset+3; the caller must leave room or an
	 * ArrayIndexOutOfBoundsException follows.
	 */
	public static void toByteArray(long l, byte[] ba, int offset) {
		int i = offset;
		ba[i++] = (byte)(l >>> 24);
		ba[i++] = (byte)(l >>> 16);
		ba[i++] = (byte)(l >>> 8);
		ba[i] = (byte)l;
	}
	
	public static void writeTo(OutputStream out, long l) throws IOException {
		out.write(Uint32.toByteArray(l), 0, Uint32.size);
	}
		
	protected long value;
	/**
	 * Cached encoding of value; it is null until toByteArray or writeTo builds it.
	 */
	protected byte[] bytes = null;
	
	public Uint32() {
		this.value = 0;
	}
	
	public Uint32(byte[] ba) {
		this.value = Uint32.longValue(ba);
	}

	public Uint32(Uint32 uint32) {
		this.value = uint32.value;
	}

	public Uint32(InputStream in) throws IOException {
		this.value = Uint32.longValue(in);
	}
	
	public Uint32(int i) {
		// The mask reads the int as unsigned, so -1 becomes 4294967295.
		this.value = i & 0xFFFFFFFFl;
	}
	
	public Uint32(long l) {
		this.value = l & 0xFFFFFFFFl;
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

	public Uint32 postIncrement() {
		Uint32 prev = new Uint32(this.value);
		this.bytes = null;
		this.value ++;
		// The mask wraps MAX_VALUE around to 0.
		this.value &= Uint32.MAX_VALUE;
		return prev;
	}
	
	public long postIncrementValue() {
		this.bytes = null;
		final long prev = this.value++;
		this.value &= Uint32.MAX_VALUE;
		return prev;
	}

	public byte[] toByteArray() {
		if (bytes == null) {
			bytes = new byte[Uint32.size];
			bytes[0] = (byte)(value >>> 24);
			bytes[1] = (byte)(value >>> 16);
			bytes[2] = (byte)(value >>> 8);
			bytes[3] = (byte)value;
		}
		// Returns the cached array itself, so a caller writing into it changes later output until
		// value changes.
		return bytes;
	}
	
	public void toByteArray(byte[] ba, int offset) {
		int i = offset;
		ba[i++] = (byte)(value >>> 24);
		ba[i++] = (byte)(value >>> 16);
		ba[i++] = (byte)(value >>> 8);
		ba[i] = (byte)value;
	}
	
	@Override
	public String toString() {
		return Long.toString(value);
	}

	public void writeTo(OutputStream out) throws IOException {
		if (bytes == null) {
			bytes = new byte[Uint32.size];
			bytes[0] = (byte)(value >>> 24);
			bytes[1] = (byte)(value >>> 16);
			bytes[2] = (byte)(value >>> 8);
			bytes[3] = (byte)value;
		}
		out.write(bytes, 0, Uint32.size);
	}
	
	public int compareTo(Uint32 uint32) {
		final long other = uint32.value;
		// Longs compare directly, which gives unsigned order for values in 0..MAX_VALUE.
		return (value == other) ? 0 : ((value > other) ? 1 : -1);
	}

	public static boolean contains(Uint32 uint32, long bitFlag) {
		return uint32.contains(bitFlag);
	}
	
	public boolean contains(long bitFlag) {
		// True only when every bit of bitFlag is set. For value 0b0110, flags 0b0100 and 0b0110
		// match but 0b0101 does not; a flag of 0 always matches.
		if ((value & bitFlag) == bitFlag) return true;
		return false;
	}
	
	public void setBits(int intValue) {
		bytes = null;
		// A negative int is masked so that only the low 32 bits are set.
		value |= intValue & Uint32.MAX_VALUE;
	}

	public void setBits(long longValue) {
		bytes = null;
		value |= longValue;  		
	}
	
	public int getRealSize() {
		return Uint32.size;
	}

}
