/*
 * Maps the four CHANNEL_OPEN_FAILURE reason codes to their numeric wire values and reads or writes
 * them as Uint32.
 */
package connect;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum ChannelOpenFailureRC {
	
	ADMINISTRATIVELY_PROHIBITED(1),
	CONNECT_FAILED(2),
	UNKNOWN_CHANNEL_TYPE(3),
	RESOURCE_SHORTAGE(4);
	
	public static ChannelOpenFailureRC fromUint32(Uint32 value)
	{
		// Unmatched values fall back to this default. For example, a code of 7 matches none of 1
		// to 4 and becomes ADMINISTRATIVELY_PROHIBITED.
		ChannelOpenFailureRC rc = ADMINISTRATIVELY_PROHIBITED;
		for (ChannelOpenFailureRC rci : values())
		{
			if (rci.toUint32().longValue() == value.longValue())
			{
				rc = rci;
				break;
			}
		}
		return rc;
	}
	
	public static ChannelOpenFailureRC readFrom(InputStream in) throws IOException
	{
		return fromUint32(new Uint32(in));
	}
	
	/**
	 * Static twin of toUint32() that returns the same stored value.
	 */
	public static Uint32 toUint32(ChannelOpenFailureRC reasonCode)
	{
		return reasonCode.value;
	}
	
	private ChannelOpenFailureRC(int value)
	{
		this.value = new Uint32(value);
	}
	
	private final Uint32 value;
	
	public Uint32 toUint32()
	{
		return value;
	}
	
	public void writeTo(OutputStream out) throws IOException
	{
		value.writeTo(out);
	}
}
