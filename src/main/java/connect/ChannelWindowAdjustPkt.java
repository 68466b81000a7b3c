/*
 * Builds or reads a window adjust message, which grants the peer more bytes on a channel; both
 * directions use the same two fields, the recipient channel and then the byte count.
 */
package connect;

import arch.MsgID;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import trans.IOPkt;

public class ChannelWindowAdjustPkt extends IOPkt {

	private Uint32 recipientChannel;
	private Uint32 bytesToAdd;
	
	public ChannelWindowAdjustPkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	public ChannelWindowAdjustPkt(Uint32 recipientChannel, Uint32 bytesToAdd)
	{
		super(MsgID.CHANNEL_WINDOW_ADJUST);
		this.recipientChannel = recipientChannel;
		this.bytesToAdd = bytesToAdd;
	}
	
	public Uint32 getBytesToAdd()
	{
		return bytesToAdd;
	}
	
	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		bytesToAdd = new Uint32(in);
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("Recipient Channel: ").append(recipientChannel)
			.append(prefix).append("Bytes To Add: ").append(bytesToAdd).toString();
	}
	
	/**
	 * The fields follow whatever the base class writes and keep the order readFrom expects, so a
	 * written packet reads back unchanged.
	 */
	@Override
	protected void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		recipientChannel.writeTo(out);
		bytesToAdd.writeTo(out);
	}
}
