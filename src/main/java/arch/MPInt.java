/*
 * Wraps BigInteger so multi-precision integers can be read from and written to streams. The
 * value's two's-complement bytes go through BinaryString.toByteArray, and zero is first turned
 * into an empty byte array.
 */
package arch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class MPInt extends BigInteger {
	private static final long serialVersionUID = 1L;

	public MPInt (byte b) {
		this((int)b);
	}
	
	public MPInt (int i) {
		this((long)i);
	}
	
	public MPInt (long l) {
		super(BigInteger.valueOf(l).toByteArray());
	}
	
	/**
	 * BigInteger rejects a zero-length byte array, so an empty input is replaced by the bytes of
	 * ZERO and decodes as 0.
	 */
	private static byte[] safeByteArray(byte[] ba) {
		return (ba.length > 0)
			? ba
			: ZERO.toByteArray();
	}
	
	public MPInt(InputStream in) throws IOException {
		super(safeByteArray((new BinaryString(in)).getByteArray()));
	}
	
	public MPInt(byte[] ba) {
		super(safeByteArray(ba));
	}

	public MPInt(String val, int radix) {
		super(val, radix);
	}
	
	public MPInt(BigInteger val) {
		super(val.toByteArray());
	}
	
	public MPInt(MPInt val) {
		super(val.getByteArray());
	}
	
	/**
	 * Returns the raw two's-complement bytes, without the BinaryString step that toByteArray
	 * applies.
	 */
	public byte[] getByteArray() {
		return super.toByteArray();
	}
	
	/**
	 * Example: 0 gives an empty array and 255 gives {0x00, 0xFF}, where the leading zero keeps the
	 * sign positive; either array then goes through BinaryString.toByteArray.
	 */
	public static byte[] toByteArray(long l) {
		byte[] ba;
		if (l != 0) {
			ba = BigInteger.valueOf(l).toByteArray();
		} else {
			ba = new byte[0];
		}
		return BinaryString.toByteArray(ba); 
	}
	
	@Override
	public byte[] toByteArray() {
		byte[] ba;
		if (super.equals(ZERO)) {
			ba = new byte[0];
		} else {
			ba = super.toByteArray();
		}
		return BinaryString.toByteArray(ba); 
	}
	
	public static void writeTo(OutputStream out, long l) throws IOException {
		out.write(toByteArray(l));
	}
	
	public void writeTo(OutputStream out) throws IOException {
		out.write(toByteArray());
	}
}
