/*
 * Carries a channel request in both directions: one constructor builds an outgoing request from a
 * type and its already encoded data, the other hands received bytes to the base class, and
 * readFrom and writeTo move the four fields to and from a stream in the same order. The request
 * name is kept as the wire string, so getRequestType maps it back on demand and yields null for a
 * name RequestType does not list.
 */
package connect;

import arch.Bool;
import arch.Bytes;
import arch.MsgID;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import trans.IOPkt;

/**
 * CHANNEL_REQUEST: the recipient channel, the request name, want reply,
 * then the data of the request, which depends on its name.
 */
public class ChannelRequestPkt extends IOPkt {

	private Uint32 recipientChannel;
	private UTF8String requestName;
	private Bool wantReply;
	private byte[] requestData;
	
	public static ChannelRequestPkt getInstance(byte[] ba) throws IOException
	{
		return new ChannelRequestPkt(ba);
	}
	
	public ChannelRequestPkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	public ChannelRequestPkt(Uint32 recipientChannel, RequestType requestType, boolean wantReply, byte[] requestData)
	{
		super(MsgID.CHANNEL_REQUEST);
		this.recipientChannel = recipientChannel;
		this.requestName = requestType.valueOf();
		this.wantReply = new Bool(wantReply);
		this.requestData = requestData;
	}
	
	public RequestType getRequestType()
	{
		return RequestType.fromUTF8String(requestName);
	}
	
	public byte[] getRequestData()
	{
		return requestData;
	}
	
	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		requestName = new UTF8String(in);
		wantReply = new Bool(in);
		// The request data carries no length of its own; it is whatever the stream reports as
		// still available after the three fixed fields, so its layout is known only from the
		// request name.
		requestData = new byte[in.available()];
		in.read(requestData);
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("Recipient Channel: ").append(recipientChannel)
			.append(prefix).append("Request Type: ").append(requestName)
			.append(prefix).append("Want Reply: ").append(wantReply)
			.append(prefix).append("Request Data: ").append(Bytes.toHexString(requestData, 50))
			.toString();
	}
	
	@Override
	protected void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		recipientChannel.writeTo(out);
		requestName.writeTo(out);
		wantReply.writeTo(out);
		out.write(requestData);
	}
}
