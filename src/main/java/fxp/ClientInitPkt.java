/*
 * Packet that opens a session: it writes the common output header and then the protocol version,
 * and it gives both a fixed and an actual encoded length.
 */
package fxp;

import java.io.IOException;
import java.io.OutputStream;

public class ClientInitPkt extends OutputPkt {
	public ClientInitPkt(Version version) {
		super(version, PacketType.INIT);
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep);
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		version.writeTo(out);
	}

	/**
	 * Gives the header size plus 4 for the version, without needing an instance.
	 */
	protected static int getSize() {
		int size = 0;

		size += OutputPkt.getSize();
		size += 4;

		return size;
	}

	@Override
	protected int getRealSize() {
		int size = 0;

		size += super.getRealSize();
		// The version's own length is used here, where the static getSize counts a fixed 4.
		size += version.getRealSize();

		return size;
	}
}
