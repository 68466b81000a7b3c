/*
 * Represents a CHANNEL_DATA message with a recipient channel and a binary payload, for both
 * parsing received bytes and building packets to send. Outgoing payloads may be given as a
 * UTF8String, which is converted to raw bytes, or as a byte array. readFrom reads and writeTo
 * writes the channel and then the data, in the same order. Channel uses getDataSize to charge
 * flow-control windows.
 */
package connect;

import arch.BinaryString;
import arch.Bytes;
import arch.MsgID;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import trans.IOPkt;

public class ChannelDataPkt extends IOPkt {
	
	private Uint32 recipientChannel;
	private BinaryString data;
	
	public ChannelDataPkt(byte[] ba) throws IOException
	{		
		super(ba);
	}

	public ChannelDataPkt(Uint32 recipientChannel, UTF8String data)
	{
		super(MsgID.CHANNEL_DATA);
		this.recipientChannel = recipientChannel;
		// The text is stored as bytes, so utf8StringValue later rebuilds a new UTF8String rather
		// than returning this one.
		this.data = new BinaryString(data.toByteArray());
	}
	
	public ChannelDataPkt(Uint32 recipientChannel, byte[] data)
	{
		super(MsgID.CHANNEL_DATA);
		this.recipientChannel = recipientChannel;
		this.data = new BinaryString(data);
	}
	
	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		data = new BinaryString(in);
	}
	
	public UTF8String utf8StringValue()
	{
		return new UTF8String(data.getByteArray());
	}
	
	public BinaryString binaryStringValue()
	{
		return data;
	}
	
	
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("Recipient Channel: ").append(recipientChannel)
			.append(prefix).append("Data char: ").append(Bytes.toCharString(data.getByteArray(), 50))
			.append(prefix).append("Data byte: ").append(Bytes.toHexString(data.getByteArray(), 50))
			.toString();
	}	
	
	@Override
	protected void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		recipientChannel.writeTo(out);
		data.writeTo(out);
	}

	public int getDataSize()
	{
		return data.getRealSize();
	}
	
	/**
	 * Returns BinaryString.getSize(0) with no channel field added, unlike
	 * ChannelExtendedDataPkt.getSize, which adds four bytes.
	 */
	public static int getSize()
	{
		return BinaryString.getSize(0);
	}
	
}
