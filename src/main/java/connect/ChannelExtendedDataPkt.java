/*
 * Represents a CHANNEL_EXTENDED_DATA message with a recipient channel, a data type code and a text
 * payload. Unlike ChannelDataPkt, the payload is kept as a UTF8String. The fields are read and
 * written in the order channel, type code, data.
 */
package connect;

import arch.MsgID;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import trans.IOPkt;

public class ChannelExtendedDataPkt extends IOPkt {
	
	private Uint32 recipientChannel;
	private Uint32 dataTypeCode;
	private UTF8String data;
	
	public ChannelExtendedDataPkt(byte[] ba) throws IOException
	{		
		super(ba);
	}

	public ChannelExtendedDataPkt(Uint32 recipientChannel, UTF8String data)
	{
		super(MsgID.CHANNEL_EXTENDED_DATA);
		this.recipientChannel = recipientChannel;  
		// Outgoing packets built here always use type code 1.
		this.dataTypeCode = new Uint32(1);
		this.data = data;
	}
	
	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		dataTypeCode = new Uint32(in);
		data = new UTF8String(in);
	}
	
	public UTF8String getData()
	{
		return data;
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("Recipient Channel: ").append(recipientChannel)
			.append(prefix).append("Data Type Code: ").append(dataTypeCode)
			.append(prefix).append("Data: ").append(data)			
			.toString();
	}	
	
	@Override
	protected void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		recipientChannel.writeTo(out);
		dataTypeCode.writeTo(out);
		data.writeTo(out);
	}

	public int getDataSize()
	{
		return data.getRealSize();
	}
	
	public static int getSize()
	{
		// The extra 4 matches one Uint32 field, the type code, on top of an empty string's encoded
		// size.
		return 4 + UTF8String.getSize(0);
	}
	
}
