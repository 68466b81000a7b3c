/*
 * Reads a received channel success message, which holds only the recipient channel number, and
 * adds that number to the base class's text form.
 */
package connect;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class ChannelSuccessPkt extends InputPkt {

	private Uint32 recipientChannel;
	
	public ChannelSuccessPkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("Recipient Channel: ").append(recipientChannel).toString();
	}
}
