package trans;

import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Either parses the peer's identification line or writes this client's own line.
 */
public class IdentificationString {
	private static final String UTF8 = "UTF-8"; 
	private static final byte CR = 13;
	private static final byte LF = 10;
	
	private static final String sshPrefix = "SSH-";
	private static final String clientProtocolVersion = "2.0";
	private static final String[] compatibleProtocolVersions = { "1.99",
			clientProtocolVersion };
	private static final String clientSoftwareVersion = "iDoctorSSH_1.0.0";

	private String protocolVersion;
	private String softwareVersion;
	private String comments;

	private String idString;

	/**
	 * Reads the identification string from an InputStream, and stores the
	 * version and comments from it.
	 * 
	 * @param in
	 *            : the InputStream to read the identification string from.
	 * @throws IOException
	 */
	public IdentificationString(InputStream in) throws IOException {
		String string;

		/*
		 * Format is "SSH-METAVERSION-SOFTWAREVERSION COMMENT"
		 */

		/*
		 * Lines read before the one beginning with the prefix "SSH-" are
		 * discarded.
		 */
		do {
			// Lines that do not start with "SSH-" are skipped. If the stream ends first, getString
			// throws.
			string = getString(in);
		} while (!string.startsWith(sshPrefix));

		idString = string;

		int start = sshPrefix.length();
		// The protocol version runs from after "SSH-" to the next '-'. A line without one is
		// rejected.
		int end = string.indexOf('-', start); // the -
		if (end < 0)
			throw new IOException("Invalid identification string: " + string);

		/*
		 * Get protocol version. METAVERSION is the version of this
		 * protocol, from 1.0 to 1.99 are old versions of SSH, and
		 * 2.0 is the SSH-2 protocol.
		 */
		protocolVersion = string.substring(start, end);

		// Now set the start to the character after the delimiter.
		// This is an ASCII delimiter; those are one character long in
		// UTF-8.
		start += protocolVersion.length() + 1;
		// Example: "SSH-2.0-srv_1 note" gives start 8 and a space at 13. softwareVersion is
		// "srv_1" and comments is "note".
		end = string.indexOf(' ', start);
		// With no space, the software version runs to the end of the line and comments become
		// null.
		end = (end > 0 ? end : string.length()); // check for empty comments.

		softwareVersion = string.substring(start, end); // Software version

		start += softwareVersion.length() + 1; // move past the space.
		// A trailing space with nothing after it also leaves comments null.
		if (start >= string.length()) // check for empty comments
			comments = null;
		else {
			comments = string.substring(start); // Set comments string.
			/*
			 * softwareVersion may contain a software name plus a version
			 * number, such as "SSHD-1.3.5" or just be a version number. If it
			 * is a number, the comments field may contain the name of the
			 * product.
			 */
		}
	}

	/**
	 * Creates a IdentificationString that will make the client appear to be
	 * SSH 2.0. iDoctorSSH_1.0.0.
	 * 
	 * @param out
	 *            : the OutputStream that the identification string will be
	 *            written to, in UTF-8.
	 * @throws IOException
	 *             : if an error occurred writing to the OutputStream
	 */
	public IdentificationString(OutputStream out) throws IOException {
		protocolVersion = clientProtocolVersion;
		softwareVersion = clientSoftwareVersion;
		comments = null;
		// No comments field is written, so the line has no space.
		idString = sshPrefix + protocolVersion + '-' + softwareVersion;

		/*
		 * Identification string must be written in UTF-8 with CR LF as the final
		 * two characters; otherwise the other side won't be able to
		 * understand us.
		 */
		String idPacket = idString + (char) CR + (char) LF;

		byte[] idString = idPacket.getBytes(UTF8);

		out.write(idString);
	}

	/**
	 * Gets the comments portion of the identification string.
	 * 
	 * @return a String containing the comments portion.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Returns the identification string stored in an SSH format.
	 * 
	 * @return {UTF8String} the identification String
	 */
	public UTF8String getIdString() {
		return new UTF8String(this.idString);
	}

	/**
	 * Gets the protocol version defined by the identification string.
	 * 
	 * @return a String containing the protocol version.
	 */
	public String getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Gets the software version defined by the identification string.
	 * 
	 * @return a String containing the software version.
	 */
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * True only for protocol versions "1.99" and "2.0".
	 */
	public boolean isCompatible() {
		boolean res = false;
		for (int i = 0; i < compatibleProtocolVersions.length; i++) {
			if (protocolVersion.equals(compatibleProtocolVersions[i]))
				res = true;
		}
		return res;
	}

	/**
	 * Reads the input stream until it encounters LF. Then it returns the
	 * contents, minus any CR or LF characters.
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static String getString(InputStream in) throws IOException {
		// Returns at the first LF. A CR anywhere is dropped, not only at the end. The end of the
		// stream before an LF throws, even if some text was read.
		String string = "";

		int value; // int so that end of stream (-1) can be detected
		do {
			value = in.read();

			switch (value) {
			case -1: // error or end of stream, time to leave.
				throw new IOException("Error getting Identification String");
			case CR:
			case LF:
				// line terminators are not part of the string
				break;
			default:
				// Each byte becomes one char, so multi-byte UTF-8 characters are not decoded.
				string += (char) value;
			}
		} while (value != LF);

		return string;
	}

	@Override
	public String toString() {
		return this.getIdString().toString();
	}
}
