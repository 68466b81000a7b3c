/*
 * Decodes an RSA signature. After the parent splits off the format name, the remaining bytes hold
 * one more binary string, whose contents are kept as a number.
 */
package trans;

import arch.BinaryString;
import arch.MPInt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class SSH_RSA_SignatureString extends SignatureString {

	private MPInt rsaSignatureBlob;

	public SSH_RSA_SignatureString(byte[] ba) throws IOException {
		this(new ByteArrayInputStream(ba));
	}

	public SSH_RSA_SignatureString(InputStream in) throws IOException {
		super(in);
		ByteArrayInputStream bain = new ByteArrayInputStream(
				super.signatureBlob);
		// The signature blob is itself a binary string, so one more layer is read.
		BinaryString signaturebs = new BinaryString(bain);
		// Signum 1 reads the bytes as a non-negative big-endian magnitude, even when the top bit
		// is set.
		rsaSignatureBlob = new MPInt(new BigInteger(1, signaturebs
				.getByteArray()));
	}

	public byte[] getSignatureBytes() {
		return rsaSignatureBlob.getByteArray();
	}

	public byte[] getSignatureMPInt() {
		return rsaSignatureBlob.toByteArray();
	}

	public String toString() {
		return toStringData("\n");
	}

	@Override
	protected String toStringData(String sep) {
		return new StringBuilder(super.toStringData(sep))
				.append(sep).append("RSA Signature Blob: ").append(
						rsaSignatureBlob).toString();
	}
}
