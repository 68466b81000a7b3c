package connect;

import arch.UTF8String;
import arch.Uint32;

/**
 * The "subsystem" CHANNEL_REQUEST, naming the subsystem to start.
 */
public class StartSubsystemPkt extends ChannelRequestPkt {

	public StartSubsystemPkt(Uint32 recipientChannel, boolean wantReply, String subsystemName)
	{
		// The request data is the encoded name string, with its 4-byte length first.
		super(recipientChannel, RequestType.SUBSYSTEM, wantReply, new UTF8String(subsystemName).toByteArray());
	}
}
