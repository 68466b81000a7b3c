/*
 * Reply packet that reads the common header through its superclass and then one attribute set; it
 * reports the file size as a long, or 0 when the size is absent.
 */
package fxp;

import arch.Uint64;

import java.io.IOException;
import java.io.InputStream;

public class AttrsPkt extends GeneralInPkt {
	private Attrs attrs;

	public AttrsPkt(Version version, InputStream in) throws IOException {
		super(version, in);
	}

	@Override
	protected void readFrom(InputStream in) throws IOException {
		super.readFrom(in);

		// Reads the attributes after the header, using the packet's version to pick the layout.
		attrs = new Attrs(version, in);
	}

	@Override
	protected String toStringData(String sep) {
		String string = super.toStringData(sep);
		
		string += attrs.toStringData(sep);

		return string;
	}

	/**
	 * An absent size and a real size of zero both give 0, so callers cannot tell them apart.
	 */
	public long getFileSize() {
		Uint64 fileSize = attrs.getSize();
		return fileSize == null ? 0 : fileSize.longValue();
	}
}
