/*
 * Builds an outgoing CHANNEL_DATA packet in a block-sized BinaryPacket, writing the recipient
 * channel before exposing the data string.
 */
package connect;

import arch.BinaryString;
import arch.MsgID;
import arch.Uint32;

import trans.BinaryPacket;

public class ChanDataPkt extends BinaryPacket {

	private final BinaryString data;
	
	public ChanDataPkt(int blocksize, Uint32 recipientChannel)
	{
		super(blocksize);
		setMsgID(MsgID.CHANNEL_DATA);		
		write(recipientChannel);		
		data = new BinaryString(this);
	}
	
	public BinaryString getData()
	{
		return data;
	}
}
