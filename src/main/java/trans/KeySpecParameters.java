/*
 * Reads a binary string that holds a public key. Its contents are split into a leading format name
 * and the remaining raw parameter bytes, which subclasses decode.
 */
package trans;

import arch.BinaryString;
import arch.Bytes;
import arch.UTF8String;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class KeySpecParameters extends BinaryString {

	protected UTF8String format;
	protected byte[] parametersBlob;

	public KeySpecParameters(byte[] ba) throws IOException {
		this(new ByteArrayInputStream(ba));
	}

	public KeySpecParameters(InputStream in) throws IOException {
		super(in);
		// Reparses the bytes the parent just read as a format string followed by the blob.
		ByteArrayInputStream bain = new ByteArrayInputStream(super.getByteArray());
		format = new UTF8String(bain);
		// available() on a ByteArrayInputStream is the exact count of bytes left, so the blob
		// takes every byte after the format.
		parametersBlob = new byte[bain.available()];
		bain.read(parametersBlob);
	}

	public String toString() {
		return new StringBuilder("Format: ").append(format.toString())
				.append(" Blob: ").append(Bytes.toHexString(parametersBlob))
				.toString();
	}

	@Override
	protected String toStringData(String sep) {
		// Prints only the format; toString also adds the blob in hex.
		return new StringBuilder("Format: ").append(format).toString();
	}
}
