/*
 * Carries a CHANNEL_CLOSE message holding only the recipient channel, built either from received
 * bytes or from a channel number for sending. readFrom and writeTo handle that one field in the
 * same position after the base class data, so parsing and sending stay symmetric.
 */
package connect;

import arch.MsgID;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import trans.IOPkt;

public class ChannelClosePkt extends IOPkt {

	private Uint32 recipientChannel;
	
	public ChannelClosePkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	public ChannelClosePkt(Uint32 recipientChannel)
	{
		super(MsgID.CHANNEL_CLOSE);
		this.recipientChannel = recipientChannel;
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
	
	@Override
	protected void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		recipientChannel.writeTo(out);
	}
}
