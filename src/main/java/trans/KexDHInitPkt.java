/*
 * Builds an outgoing KEXDH_INIT message whose sole field, the MPInt e, is written right after the
 * MsgID; there is no constructor for parsing one.
 */
package trans;

import arch.MPInt;
import arch.MsgID;

import java.io.IOException;
import java.io.OutputStream;

public class KexDHInitPkt extends OutputPkt {

	private MPInt e;

	public KexDHInitPkt(MPInt e) {
		super(MsgID.KEXDH_INIT);
		this.e = e;
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep) + sep + "e: " + e;
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		e.writeTo(out);
	}
}
