/*
 * Maps message types to their one-byte codes and back. A static array indexed by code is built
 * once when the class loads and serves both byte and stream lookup. Unknown codes give null rather
 * than an exception.
 */
package arch;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum MsgID {

	DISCONNECT(1),
	IGNORE(2),
	UNIMPLEMENTED(3),
	DEBUG(4),
	SERVICE_REQUEST(5),
	SERVICE_ACCEPT(6),
	
	KEXINIT(20),
	NEWKEYS(21),
	
	KEXDH_INIT(30), 			// used for diffie-hellman key exchange
	KEXDH_REPLY(31), 			// used for diffie-hellman key exchange

	USERAUTH_REQUEST(50),
	USERAUTH_FAILURE(51),
	USERAUTH_SUCCESS(52),
	USERAUTH_BANNER(53),
	USERAUTH_CHANGEREQ(60),
	/**
	 * Shares code 60 with USERAUTH_CHANGEREQ; the lookup table keeps only USERAUTH_CHANGEREQ, so
	 * decoding 60 yields that constant.
	 */
	USERAUTH_PK_OK(60),
	
	GLOBAL_REQUEST(80),
	REQUEST_SUCCESS(81),
	REQUEST_FAILURE(82),
	
	CHANNEL_OPEN(90), 
	CHANNEL_OPEN_CONFIRMATION(91),
	CHANNEL_OPEN_FAILURE(92),
	CHANNEL_WINDOW_ADJUST(93),
	CHANNEL_DATA(94),
	CHANNEL_EXTENDED_DATA(95),
	CHANNEL_EOF(96),
	CHANNEL_CLOSE(97),
	CHANNEL_REQUEST(98),
	CHANNEL_SUCCESS(99),
	CHANNEL_FAILURE(100);
	
	private final byte value;
	
	private static final MsgID[] toValueOfByte;
	
	/**
	 * The table length comes from the last constant, so constants must stay in ascending code
	 * order with the largest last; here that gives 101 slots, and codes with no constant stay
	 * null. USERAUTH_PK_OK is skipped so it cannot overwrite index 60.
	 */
	private static MsgID[] loadToValueOfBytes() {
		MsgID[] values = MsgID.values();
		MsgID[] toValues = new MsgID[values[values.length-1].value+1];
		for (MsgID msgID : values) {
			if (!msgID.equals(USERAUTH_PK_OK))
				toValues[msgID.value] = msgID;
		}
		return toValues;
	}

	static{
		toValueOfByte = loadToValueOfBytes();
	}

	private static MsgID lookup(int code) {
		return (code >= 0 && code < toValueOfByte.length)
			? toValueOfByte[code]
			: null;
	}

	/**
	 * Masking reads the byte as unsigned 0..255; a code past the table, such as 200, gives null.
	 */
	public static MsgID valueOf(byte b) {
		return lookup(b & 0xFF);
	}
	
	/**
	 * read returns -1 at end of stream, and that becomes EOFException, so callers can tell end of
	 * input apart from an unknown code, which gives null.
	 */
	public static MsgID readFrom(InputStream in) throws IOException {
		int code = in.read();
		if (code < 0)
			throw new EOFException();
		return lookup(code);
	}
	
	public static byte toByte(MsgID msgID) {
		return msgID.value;
	}
	
	MsgID(int code) {
		// The cast is lossless because every code here is at most 100.
		this.value = (byte) code;
	}
	
	public byte toByte() {
		return value;
	}
	
	public void writeTo(OutputStream out) throws IOException {
		out.write(value);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Message: ");
		sb.append(super.toString());
		return sb.toString();
	}
	
	public String toString(CharSequence prefix) {
		StringBuilder sb = new StringBuilder(prefix);
		sb.append(toString());
		return sb.toString();
	}

}
