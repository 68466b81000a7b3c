/*
 * Holds a BinaryString whose bytes are UTF-8 text. Equality, hashing and ordering all decode the
 * bytes to a String first, so two instances compare by their decoded text.
 */
package arch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class UTF8String extends BinaryString implements Comparable<UTF8String> {
	private static final String UTF8 = "UTF-8";

	public static byte[] getBytes(String string) {
		byte[] bytes = null;
		try {
			bytes = string.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {

		}
		return bytes;
	}
	
	public UTF8String(byte[] ba) {
		super(ba);
	}
	
	public UTF8String(InputStream in) throws IOException {
		super(in);
	}

	public UTF8String(String string) {
		super(getBytes(string));
	}
	
	public UTF8String(char[] ca) {
		super(Bytes.bytes(ca));
	}
	
	@Override
	public String toString() {
		byte[] ba = super.getByteArray();
		// Decoding with StandardCharsets.UTF_8 replaces malformed byte sequences with the
		// replacement character instead of throwing.
		return new String(ba, StandardCharsets.UTF_8);
	}

	public int compareTo(UTF8String anotherUTF8String) {
		// Orders by String.compareTo on the decoded text, which is UTF-16 code unit order.
		return this.toString().compareTo(anotherUTF8String.toString());
	}
	
	@Override
	public boolean equals(Object anObject) {
		return anObject instanceof UTF8String && this.toString().equals(anObject.toString());
	}
	
	@Override
	public int hashCode() {
		// Hashes the decoded text so that it agrees with equals.
		return this.toString().hashCode();
	}
	
	public static int getSize(int dataSize) {
		return BinaryString.getSize(dataSize);
	}
	
	@Override
	public int getRealSize() {
		return super.getRealSize();
	}
}
