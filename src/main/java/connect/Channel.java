/*
 * Opens one SSH session channel over a shared Connection and tracks flow control in both
 * directions. The constructor takes a local channel number from the connection's pool, sends
 * CHANNEL_OPEN and requires the very next packet to be a confirmation. After that, read and write
 * pass packets through while keeping two window counters. The local receive window is topped up
 * with WINDOW_ADJUST whenever it drops below one maximum packet, and the peer's window is drawn
 * down before each data packet goes out. close sends EOF and CLOSE, waits for the peer's CLOSE,
 * and returns the number to the pool.
 */
package connect;

import arch.MsgID;
import arch.Uint32;

import java.io.IOException;
import java.io.InterruptedIOException;

import ssh.Connection;

import trans.DisconnectPkt;
import trans.DisconnectRC;
import trans.OutputPkt;
import trans.PayloadPkt;

public class Channel {
	
	/**
	 * Each window adjust grants 2 MiB (2,097,152 bytes), the same amount advertised as the initial
	 * receive window in CHANNEL_OPEN, which is why clientWindowSize starts at it.
	 */
	private static final long windowAdjustLong = 2 * 1024 * 1024;
	private static final Uint32 windowAdjustUint32 = new Uint32(windowAdjustLong);
	private Uint32 clientChannel;
	private final WindowSize clientWindowSize = new WindowSize(windowAdjustLong);
	/**
	 * Largest packet this side accepts; the receive window is refilled whenever it falls below
	 * this.
	 */
	private final long clientMaxPktSize = 32781;
	private Uint32 serverChannel;
	/**
	 * Starts from WindowSize's default and is raised by the peer's initial window once the
	 * confirmation arrives.
	 */
	private final WindowSize serverWindowSize = new WindowSize();
	private long serverMaxPktSize;
	private ChannelNumbers channelNumbers;
	private Connection connection;
	private boolean isOpen;
	private boolean sentEOF;
	private boolean receivedEOF;
	private boolean receivedCLOSE;
	private boolean receivedEXIT_STATUS;
	
	public Channel(Connection connection) throws IOException
	{
		this.connection = connection;
		channelNumbers = connection.getChannelNumbers();
		
		clientChannel = channelNumbers.poll();
		
		//send ChannelOpen
		connection.write(new ChannelOpenPkt(ChannelType.SESSION, clientChannel, windowAdjustUint32, new Uint32(clientMaxPktSize)));

		//read response    making sure channel is open
		PayloadPkt pkt = connection.read();
		
		//if not ChannelOpenConfirmation 
		if (pkt.getMsgID() != MsgID.CHANNEL_OPEN_CONFIRMATION)
		{
			isOpen = false;
			// The number goes back to the pool before throwing, since no channel was set up.
			channelNumbers.add(clientChannel);
			//if ChannelOpenFailure
			if (pkt.getMsgID() == MsgID.CHANNEL_OPEN_FAILURE)
				//then throw IOException w/ChannelOpenFailure.RC message
				throw new IOException(((ChannelOpenFailurePkt)pkt).getReasonCode().name());
			else
			{
				// sendDisconnect w/ProtocolError and message ("channelOpen_XXX expected")
				DisconnectRC rc = DisconnectRC.PROTOCOL_ERROR;
				connection.write(new DisconnectPkt(rc,"CHANNEL_OPEN_xxx message expected"));
				//throw IOException w/DisconnectRC name
				throw new IOException(rc.name());
			}
		}
		//set isOpen
		isOpen = true;
		sentEOF = false;
		receivedEOF = false;
		receivedCLOSE = false;
		receivedEXIT_STATUS = false;
		//otherwise set up channel
			//set server channel
			//increase server window size
		ChannelOpenConfirmationPkt openConfirm = (ChannelOpenConfirmationPkt)pkt;
		serverChannel = openConfirm.getSenderChannel();
		serverWindowSize.increase(openConfirm.getInitialWindowSize().longValue());
			//set server max pkt size
		serverMaxPktSize = openConfirm.getMaximumPacketSize().longValue();
	}
	
	public void close() throws IOException
	{
		//if isOpen 
		if (isOpen)
		{
			//if EOF not yet sent
			if (! sentEOF)
			{
				//send EOF message to connection
				connection.write(new ChannelEOFPkt(serverChannel));
			}
			//send channelClose message to connection
			connection.write(new ChannelClosePkt(serverChannel));
			//read from connection
			if (! receivedCLOSE)  //- could be CLOSE coming from server.  
			{
				// Every packet read until the peer's CLOSE is discarded, whatever its type or
				// channel.
				PayloadPkt pkt;
				do {
					pkt = connection.read();
				}	while (! (pkt.getMsgID() == MsgID.CHANNEL_CLOSE));			
			}
			isOpen = false;
			channelNumbers.add(clientChannel);
		}
	}
	
	
	
	public Uint32 getRecipientChannel()
	{
		return serverChannel;
	}
	
	public boolean isOpen()
	{
		return isOpen;
	}
	
	public boolean isEOF()
	{
		return receivedEOF;
	}
	
	public boolean isEXIT_STATUS()
	{
		return receivedEXIT_STATUS;
	}
	
	public void receivedEXIT_STATUS()
	{
		receivedEXIT_STATUS = true;
	}
	
	public void EOF() throws IOException
	{
		if (! sentEOF)
		{
		connection.write(new ChannelEOFPkt(serverChannel));
		sentEOF = true;
		}
	}
	
	/**
	 * Returns the next packet the caller must handle, or null once the channel is closed or the
	 * peer's CLOSE has arrived. Window adjusts, EOF and CLOSE are consumed here and only update
	 * state; data packets and any other message IDs are returned.
	 */
	public PayloadPkt read() throws IOException
	{
		PayloadPkt pkt = null;
		while (isOpen && ! receivedCLOSE && pkt == null)
		{
			pkt = connection.read();
			switch (pkt.getMsgID())
			{
				case CHANNEL_WINDOW_ADJUST:
				{
					long size = ((ChannelWindowAdjustPkt)pkt).getBytesToAdd().longValue();
					serverWindowSize.increase(size);
					pkt = null;
					break;					
				}
				case CHANNEL_DATA:				
				case CHANNEL_EXTENDED_DATA:				
				{
					long size;										
					// Exact class check: any data packet that is not exactly ChannelDataPkt is
					// cast to ChannelExtendedDataPkt.
					if (pkt.getClass() == ChannelDataPkt.class)
						size = ((ChannelDataPkt)pkt).getDataSize();
					else
						size = ((ChannelExtendedDataPkt)pkt).getDataSize();
					try
					{
						clientWindowSize.decrease(size);
					} catch (InterruptedException ex)
					{
						ex.printStackTrace();
						throw new InterruptedIOException("ERROR:  Interrupt when decreasing client data window size.");
					}
					// Refill the receive window. At 2,097,152 bytes, receiving 2,080,000 leaves
					// 17,152, which is below 32,781, so one adjust is sent through write. That
					// adds 2,097,152 and ends the loop.
					while (clientWindowSize.value() < clientMaxPktSize)
					{
						write(new ChannelWindowAdjustPkt(serverChannel, windowAdjustUint32));
					}
					break;
				}
				case CHANNEL_EOF:
				{
					receivedEOF = true;
					pkt = null;
					break;
				}
				case CHANNEL_CLOSE:
				{
					receivedEOF = true;
					receivedCLOSE = true;
					pkt = null;
					break;					
				}
				default:
				{
					break;
				}
			}			
		}		
		return pkt;
	}
	
	public OutputPkt write(OutputPkt pkt) throws IOException
	{
		//switch on msgID
		switch (pkt.getMsgID())
		{
			//adjust client window size
			case CHANNEL_WINDOW_ADJUST:
			{
				// Every adjust sent from this class carries windowAdjustUint32, so the local
				// counter rises by the same amount.
				clientWindowSize.increase(windowAdjustLong);
				break;
			}
			case CHANNEL_DATA:
			case CHANNEL_EXTENDED_DATA:
			{
				//keep the client window at least one max packet large
				while (clientWindowSize.value() < clientMaxPktSize)
				{
					write(new ChannelWindowAdjustPkt(serverChannel, windowAdjustUint32));
				}				
				long size;
				if (pkt.getClass() == ChannelDataPkt.class)
					size = ((ChannelDataPkt)pkt).getDataSize();
				else
					size = ((ChannelExtendedDataPkt)pkt).getDataSize();
				try
				{
					// The peer's window is charged before the packet is written; an interrupt
					// during decrease surfaces as InterruptedIOException.
					serverWindowSize.decrease(size);
				} catch (InterruptedException ex)
				{
					throw new InterruptedIOException("ERROR: Interrupt while waiting for server data window size to increase.");					
				}
				break;
			}
			default:
			{
				break;
			}					
		}
		return connection.write(pkt);
	}
	
	/**
	 * For example, a peer maximum of 32,768 with 10,000 left in the peer window gives 10,000.
	 */
	public long getMaxOutDataSize()
	{
		return Math.min(serverMaxPktSize, serverWindowSize.value());
	}
	
	public long getMaxInDataSize()
	{
		return clientMaxPktSize;  
	}
	
	public long getClientWindowSize()
	{
		return clientWindowSize.value();
	}
	
	
}
