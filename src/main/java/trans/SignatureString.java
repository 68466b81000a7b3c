/*
 * Reads a signature binary string and splits its contents into a leading format name and the
 * remaining raw signature bytes, which subclasses decode further.
 */
package trans;

import arch.BinaryString;
import arch.Bytes;
import arch.UTF8String;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SignatureString extends BinaryString {

	protected UTF8String format;
	protected byte[] signatureBlob;

	public SignatureString(byte[] ba) throws IOException {
		this(new ByteArrayInputStream(ba));
	}

	public SignatureString(InputStream in) throws IOException {
		super(in);
		ByteArrayInputStream bain = new ByteArrayInputStream(super.getByteArray());
		format = new UTF8String(bain);
		// available() is the exact count of bytes left in the in-memory stream, so the blob gets
		// everything after the format.
		signatureBlob = new byte[bain.available()];
		bain.read(signatureBlob);
	}

	public String toString() {
		return new StringBuilder("Format: ").append(format.toString())
				.append(" Blob: ").append(Bytes.toHexString(signatureBlob))
				.toString();
	}

	@Override
	protected String toStringData(String sep) {
		// Only the format is printed here; toString also shows the blob in hex.
		return new StringBuilder("Format: ").append(format).toString();
	}
}
