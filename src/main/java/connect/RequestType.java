package connect;

import arch.UTF8String;

/**
 * Only these names map to a constant; fromUTF8String returns null for any other name.
 */
public enum RequestType {
	EXEC("exec"),
	SUBSYSTEM("subsystem"),
	EXIT_STATUS("exit-status");
	
	private UTF8String value;
	
	private RequestType(String value) {
		this.value = new UTF8String(value);
	}
	
	/**
	 * @return the RequestType of the given request name, null for a name not listed here
	 */
	public static RequestType fromUTF8String(UTF8String name) {
		for (RequestType requestType : values()) {
			if (requestType.value.equals(name))
				return requestType;
		}
		return null;
	}
	
	public static UTF8String valueOf(RequestType requestType) {
		return requestType.value;
	}
	
	/**
	 * The wire name, such as "exit-status" for EXIT_STATUS.
	 */
	public UTF8String valueOf() {
		return valueOf(this);
	}
}
