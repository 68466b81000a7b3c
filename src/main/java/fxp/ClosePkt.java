/*
 * Request packet that closes a handle: it writes the general output header and then the handle. A
 * minimum size comes from the static getSize, and the size of this handle comes from getRealSize.
 */
package fxp;

import java.io.IOException;
import java.io.OutputStream;

public class ClosePkt extends GeneralOutPkt {
	private Handle handle;

	public ClosePkt(Version version, Handle handle) {
		super(version, PacketType.CLOSE);

		this.handle = handle;
	}

	@Override
	protected String toStringData(String sep) {
		String string = super.toStringData(sep);
		
		string += handle.toStringData(sep);

		return string;
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		// The handle must follow the header because the receiver reads it from there; a null
		// handle fails here and in toStringData.
		handle.writeTo(out);
	}

	/**
	 * Uses Handle.getSize(), the fixed handle size, not the length of any one handle.
	 */
	protected static int getSize() {
		int size = 0;

		size += GeneralOutPkt.getSize();
		size += Handle.getSize();

		return size;
	}

	@Override
	protected int getRealSize() {
		int size = 0;

		size += super.getRealSize();
		size += handle.getRealSize();

		return size;
	}
}
