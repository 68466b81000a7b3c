/*
 * Pool of local channel numbers backed by LowestLong; Channel polls one when opening and adds it
 * back on close or open failure.
 */
package connect;

import arch.Uint32;

import util.LowestLong;

public class ChannelNumbers {

	private LowestLong channelNumbers;
	
	public ChannelNumbers()
	{
		channelNumbers = new LowestLong();
	}
	
	public Uint32 poll()
	{
		return new Uint32(channelNumbers.poll());
	}
	
	public boolean add(Uint32 channelNumber)
	{
		return channelNumbers.add(channelNumber.longValue());
	}
}
