/*
 * Parses an incoming key-exchange reply into three parts: the server host key parameters, the
 * value f and a signature. Each part has a getter, and toStringData prints all three as a
 * multi-line debug string.
 */
package trans;

import arch.MPInt;

import java.io.IOException;
import java.io.InputStream;

public class KexDHReplyPkt extends InputPkt {
	private SSH_RSA_KeySpecParameters K_S;
	private MPInt f;
	private SSH_RSA_SignatureString s;

	public KexDHReplyPkt(byte[] ba) throws IOException {
		super(ba);
	}

	public MPInt getf() {
		return f;
	}

	public SSH_RSA_KeySpecParameters getK_S() {
		return K_S;
	}

	public SSH_RSA_SignatureString gets() {
		return s;
	}

	@Override
	public void readFrom(InputStream in) throws IOException {
		// Fields are read in stream order: host key, then f, then signature. Reordering these
		// lines would misparse the message.
		K_S = new SSH_RSA_KeySpecParameters(in);
		f = new MPInt(in);
		s = new SSH_RSA_SignatureString(in);
	}

	@Override
	protected String toStringData(String sep) {
		// Nested parts get sep plus a tab, so their lines indent one level deeper than this
		// packet's own lines.
		return new StringBuilder(super.toStringData(sep)).append(sep).append(
				"K_S: ").append(sep).append('\t').append(
				K_S.toStringData(new StringBuilder(sep).append('\t')
						.toString())).append(sep).append("f: ").append(f)
				.append(sep).append("s of H: ").append(sep).append('\t').append(
				s.toStringData(new StringBuilder(sep).append('\t').toString()))
				.toString();
	}
}
