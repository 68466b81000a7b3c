/*
 * Represents a message that is only its message ID. Reading consumes nothing, and writing emits
 * just the ID that the parent writes.
 */
package trans;

import arch.MsgID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewKeysPkt extends IOPkt {

	public NewKeysPkt() {
		super(MsgID.NEWKEYS);
	}

	public NewKeysPkt(byte[] ba) throws IOException {
		super(ba);
	}

	/**
	 * Nothing follows the ID, so the stream is left untouched.
	 */
	@Override
	protected void readFrom(InputStream in) throws IOException {
		//no data here
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep);
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
	}
}
