/*
 * Parses a received CHANNEL_OPEN_CONFIRMATION into its four Uint32 fields, read in fixed order:
 * recipient channel, sender channel, initial window size, maximum packet size. It is input-only
 * and has no writer. Channel uses the sender channel as the recipient for everything it sends
 * afterwards. The initial window seeds the peer's window counter, and the maximum packet size caps
 * outgoing data.
 */
package connect;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class ChannelOpenConfirmationPkt extends InputPkt {
	
	private Uint32 recipientChannel;
	private Uint32 senderChannel;
	private Uint32 initialWindowSize;
	private Uint32 maximumPacketSize;
	
	public ChannelOpenConfirmationPkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	public Uint32 getInitialWindowSize()
	{
		return initialWindowSize;
	}
	
	public Uint32 getMaximumPacketSize()
	{
		return maximumPacketSize;
	}
	
	public Uint32 getRecipientChannel()
	{
		return recipientChannel;
	}
		
	public Uint32 getSenderChannel()
	{
		return senderChannel;
	}

	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		senderChannel = new Uint32(in);
		initialWindowSize = new Uint32(in);
		maximumPacketSize = new Uint32(in);
	}

	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("RecipientChannel: ").append(recipientChannel)
			.append(prefix).append("Sender Channel: ").append(senderChannel)
			.append(prefix).append("Initial Window Size: ").append(initialWindowSize)
			.append(prefix).append("Maximum Packet Size: ").append(maximumPacketSize)
			.toString();
	}		
}
