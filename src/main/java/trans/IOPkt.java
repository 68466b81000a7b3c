package trans;

import arch.MsgID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A packet that can be built for sending and also parsed from received bytes.
 */
public abstract class IOPkt extends OutputPkt {
	protected IOPkt(byte[] ba) throws IOException {
		// ba must start with the MsgID byte. The subclass readFrom runs inside this constructor,
		// before subclass field initializers, so initializers on the fields it sets would
		// overwrite what was read.
		this(new ByteArrayInputStream(ba));
	}

	private IOPkt(InputStream in) throws IOException {
		this(MsgID.readFrom(in));
		this.readFrom(in);
	}

	protected IOPkt(MsgID msgID) {
		super(msgID);
	}

	/**
	 * This is needed by subclasses to read the data of the packet. Note that
	 * the first byte (the MsgID byte) is processed before this is called.
	 * 
	 * @param in
	 *            - The InputStream to read.
	 * @throws IOException
	 */
	protected abstract void readFrom(InputStream in) throws IOException;

	/**
	 * Writes the packet into a new byte array. Write errors are ignored.
	 * 
	 * @return the bytes of the packet
	 */
	@Override
	public byte[] toByteArray() {
		// 32 KiB is only the starting capacity; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
		try {
			this.writeTo(out);
		} catch (IOException e) {
		}

		return out.toByteArray();
	}

	/**
	 * The subclass should use OutputPkt.writeTo(out) as the first step, before
	 * writing anything.
	 * 
	 * @throws IOException
	 */
	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
	}
}
