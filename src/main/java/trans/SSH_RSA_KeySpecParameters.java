/*
 * Decodes an RSA host key blob into exponent e and modulus n, then turns them into a Java
 * PublicKey through KeyFactory. The parent has already split off the format name, so this class
 * only reads the two numbers from the remaining bytes.
 */
package trans;

import arch.MPInt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

public class SSH_RSA_KeySpecParameters extends KeySpecParameters {

	private MPInt e;
	private MPInt n;

	public SSH_RSA_KeySpecParameters(byte[] ba) throws IOException {
		this(new ByteArrayInputStream(ba));
	}

	public SSH_RSA_KeySpecParameters(InputStream in) throws IOException {
		super(in);
		ByteArrayInputStream bain = new ByteArrayInputStream(
				super.parametersBlob);
		// The blob holds e first, then n, and the reads must follow that order.
		e = new MPInt(bain);
		n = new MPInt(bain);
	}

	public byte[] getKeyParms() {
		// Returns the parent's array itself, not a copy.
		return super.parametersBlob;
	}

	public PublicKey getPublicKey() throws InvalidKeySpecException,
			NoSuchAlgorithmException {
		KeyFactory rsaKF = KeyFactory.getInstance("RSA");
		// RSAPublicKeySpec takes the modulus before the exponent, so n is passed first. MPInt
		// values are accepted where BigInteger is required.
		RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(this.n, this.e);
		return rsaKF.generatePublic(rsaKeySpec);
	}

	public String toString() {
		return toStringData("\n");
	}

	@Override
	protected String toStringData(String sep) {
		return new StringBuilder(super.toStringData(sep))
				.append(sep).append("RSA Public Key Exponent: ").append(e)
				.append(sep).append("RSA Public Key Modulus: ").append(n)
				.toString();
	}
}
