/*
 * Parses a received CHANNEL_OPEN_FAILURE into recipient channel, reason code, description and
 * language, read in that order. Only the reason code is exposed; Channel turns its name into the
 * IOException message. An unrecognised code is mapped by ChannelOpenFailureRC.readFrom rather than
 * rejected.
 */
package connect;

import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

import trans.InputPkt;

public class ChannelOpenFailurePkt extends InputPkt {

	private Uint32 recipientChannel;
	private ChannelOpenFailureRC reasonCode;
	private UTF8String description;
	private UTF8String language;
	
	public ChannelOpenFailurePkt(byte[] ba) throws IOException
	{
		super(ba);
	}
	
	public ChannelOpenFailureRC getReasonCode()
	{
		return reasonCode;
	}

	@Override
	protected void readFrom(InputStream in) throws IOException
	{
		recipientChannel = new Uint32(in);
		reasonCode = ChannelOpenFailureRC.readFrom(in);
		description = new UTF8String(in);
		language = new UTF8String(in);
	}
	
	@Override
	protected String toStringData(String prefix)
	{
		return new StringBuilder(super.toStringData(prefix))
			.append(prefix).append("RecipientChannel: ").append(recipientChannel)
			.append(prefix).append("ReasonCode: ").append(reasonCode)
			.append(prefix).append("Description: ").append(description)
			.append(prefix).append("Language: ").append(language)
			.toString();
	}	
	
}
