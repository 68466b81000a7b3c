/*
 * Maps each channel type to the name string sent on the wire, built once per constant.
 */
package connect;

import arch.UTF8String;

public enum ChannelType {
	SESSION("session");
	
	private UTF8String value;
	
	private ChannelType(String value) {
		this.value = new UTF8String(value);
	}
	
	public static UTF8String valueOf(ChannelType channelType) {
		return channelType.value;
	}
	
	public UTF8String valueOf() {
		return valueOf(this);
	}
}
