/*
 * Builds an outgoing CHANNEL_OPEN request with channel type, sender channel, initial window size
 * and maximum packet size. It is output-only, and writeTo emits the fields after the base class
 * data in that fixed order. Channel sends it with SESSION, its polled local number, a 2 MiB window
 * and its maximum packet size.
 */
package connect;

import arch.MsgID;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.OutputStream;

import trans.OutputPkt;

public class ChannelOpenPkt extends OutputPkt {
	
	private UTF8String channelType;
	private Uint32 senderChannel;
	private Uint32 initialWindowSize;
	private Uint32 maximumPacketSize;	
	
	public ChannelOpenPkt(ChannelType channelType, Uint32 senderChannel, Uint32 initialWindowSize, Uint32 maximumPacketSize)
	{
		super(MsgID.CHANNEL_OPEN);
		// The channel type is converted to its UTF8String form once, at construction.
		this.channelType = channelType.valueOf();
		this.senderChannel = senderChannel;
		this.initialWindowSize = initialWindowSize;
		this.maximumPacketSize = maximumPacketSize;
	}
		
	public Uint32 getSenderChannel()
	{
		return senderChannel;
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))		
			.append(prefix).append("Channel Type: ").append(channelType)
			.append(prefix).append("Sender Channel: ").append(senderChannel)
			.append(prefix).append("Initial Window Size: ").append(initialWindowSize)
			.append(prefix).append("Maximum Packet Size: ").append(maximumPacketSize)
			.toString();
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		channelType.writeTo(out);
		senderChannel.writeTo(out);
		initialWindowSize.writeTo(out);
		maximumPacketSize.writeTo(out);
	}
}
