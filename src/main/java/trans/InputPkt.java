package trans;

import arch.MsgID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receive-only packet. The first byte is the MsgID and the rest goes to the subclass readFrom,
 * which runs before subclass field initializers.
 */
public abstract class InputPkt extends PayloadPkt {
	protected InputPkt(byte[] ba) throws IOException {
		this(new ByteArrayInputStream(ba));
	}

	private InputPkt(InputStream in) throws IOException {
		super(MsgID.readFrom(in));
		this.readFrom(in);
	}

	/**
	 * The subclass is responsible for reading the data that follows MsgID with
	 * this routine
	 * 
	 * @param in
	 * @throws IOException
	 */
	protected abstract void readFrom(InputStream in) throws IOException;

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep);
	}
}
