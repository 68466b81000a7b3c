package trans;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is used to list the possible Reason Codes sent with an SSH_MSG_Disconnect.
 *
 */
public enum DisconnectRC {
	/**
	 * The numbers are the wire values. Lookups compare these values, never ordinal positions, so
	 * reordering the constants is harmless.
	 */
	HOST_NOT_ALLOWED_TO_CONNECT 		(1),
	PROTOCOL_ERROR						(2),
	KEY_EXCHANGE_FAILED					(3),
	RESERVED							(4),
	MAC_ERROR							(5),
	COMPRESSION_ERROR					(6),
	SERVICE_NOT_AVAILABLE				(7),
	PROTOCOL_VERSION_NOT_SUPPORTED		(8),
	HOST_KEY_NOT_VERIFIABLE				(9),
	CONNECTION_LOST						(10),
	BY_APPLICATION						(11),
	TOO_MANY_CONNECTIONS				(12),
	AUTH_CANCELLED_BY_USER				(13),
	NO_MORE_AUTH_METHODS_AVAILABLE		(14),
	ILLEGAL_USER_NAME					(15);
	
	// Fields
	private final Uint32 value;
	
	/**
	 * Gets the enum representation of the Reason Code value.
	 * 
	 * @param value - A Uint32 value corresponding to an enum
	 * @return The enum value, or BY_APPLICATION if none matches.
	 */
	public static DisconnectRC fromUint32(Uint32 value) {
		// Codes with no matching constant, such as 0 or anything above 15, come back as
		// BY_APPLICATION. The received number is therefore not kept.
		DisconnectRC rc = BY_APPLICATION;
		
		for (DisconnectRC drc : DisconnectRC.values()) {
			// Compares numeric values, not the Uint32 objects.
			if (drc.toUint32().longValue() == value.longValue()) {
				rc = drc;
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * Reads a stream and returns a reason code determined from it.
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static DisconnectRC readFrom(InputStream in) throws IOException {
		return DisconnectRC.fromUint32(new Uint32(in));
	}
	
	/**
	 * Gets the DisconnectRC value as a Uint32 object.
	 * 
	 * @param reasonCode - 
	 * @return A Uint32 object containing a Reason Code.
	 */
	public static Uint32 toUint32(DisconnectRC reasonCode) {
		return reasonCode.value;
	}
	
	DisconnectRC(int value) {
		this.value = new Uint32(value);
	}

	/**
	 * 
	 * @return A Uint32 object containing a Reason Code.
	 */
	public Uint32 toUint32() {
		// Each call returns the same Uint32 instance held by this constant.
		return value;
	}
	
	/**
	 * Writes a Reason Code to an OutputStream in SSH format.
	 * 
	 * @param out - The OutputStream to receive the Reason Code.
	 * @throws IOException
	 */
	public void writeTo(OutputStream out) throws IOException {
		this.value.writeTo(out);
	}
}
