/*
 * Builds an outgoing SSH ignore message, or parses one from bytes; its only field is a binary
 * string of filler data.
 */
package trans;

import arch.BinaryString;
import arch.MsgID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

public class IgnorePkt extends IOPkt {
	private BinaryString data;

	private static SecureRandom srand = new SecureRandom();

	public IgnorePkt() {
		super(MsgID.IGNORE);
		// The bit length is random in 0 to 255, so the filler varies in size. A bit length of 0
		// gives the value zero, whose byte form is one zero byte; 255 bits give at most 32 bytes.
		data = new BinaryString(
				(new BigInteger(srand.nextInt(256), srand).toByteArray()));
	}

	public IgnorePkt(byte[] ba) throws IOException {
		super(ba);
	}

	@Override
	protected void readFrom(InputStream in) throws IOException {
		data = new BinaryString(in);
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep) + sep + "Data: " + this.data;
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		data.writeTo(out);
	}
}
