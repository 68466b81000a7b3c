/*
 * Opens a channel on the given connection, asks the peer to start a named subsystem with a reply
 * requested, and records whether the peer answered success or failure. Any other reply sends a
 * protocol-error disconnect and throws. Afterwards, write sends caller bytes as length-prefixed
 * channel data, and each read call consumes exactly one incoming packet. That packet's bytes are
 * returned for channel data; otherwise the method returns null, appending extended data to stderr
 * or accepting an exit-status request.
 */
package ssh;

import arch.Uint32;

import connect.Channel;
import connect.ChannelDataPkt;
import connect.ChannelExtendedDataPkt;
import connect.ChannelRequestPkt;
import connect.RequestType;
import connect.StartSubsystemPkt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import trans.DisconnectPkt;
import trans.DisconnectRC;
import trans.PayloadPkt;

public class Subsystem {
	
	private long exitStatus;
	private String stdout;
	private String stderr;
	private boolean isSuccess;
	protected Channel channel;
	

	private Uint32 recipientChannel = new Uint32();
	
	/**
	 * Constructs a Subsystem
	 * 
	 * @param connection
	 * @param subsystemName
	 * @param stdin
	 * @throws IOException
	 */
	public Subsystem(Connection connection, String subsystemName, String stdin)
			throws IOException {
		
		channel = new Channel(connection);
		// Every packet this object sends afterwards is addressed to this recipient number, so it
		// must be taken before the start request is written.
		recipientChannel = channel.getRecipientChannel();
		
		// request start of the subsystem
		channel.write(new StartSubsystemPkt(recipientChannel, true, subsystemName));

		// expect success or failure
		PayloadPkt packet = channel.read();
		// Stays false unless the reply is CHANNEL_SUCCESS.
		isSuccess = false;
		switch (packet.getMsgID()) {
		case CHANNEL_SUCCESS:
			isSuccess = true;
			break;
		case CHANNEL_FAILURE:
			isSuccess = false;
			break;
		default:
			// The disconnect is written before the exception so the peer is told why the session
			// is ending.
			DisconnectRC disconnectRC = DisconnectRC.PROTOCOL_ERROR;
			channel.write(new DisconnectPkt(disconnectRC, "Expected CHANNEL_FAILURE or CHANNEL_SUCCESS"));
			throw new IOException("Expected CHANNEL_FAILURE or CHANNEL_SUCCESS");
		}
		
		// Empty starting values let read append extended data with += without first checking for
		// null.
		stdout = "";
		stderr = "";
		
	}
	
	// programmer must avoid sending too much data
	public void write(byte[] data) throws IOException {
		// The payload is prefixed with its own length as a four-byte Uint32. For example, a 5-byte
		// array goes into the channel data as 9 bytes: the length 5, then the data.
		ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		new Uint32(data.length).writeTo(baOut);
		baOut.write(data);
		channel.write(new ChannelDataPkt(recipientChannel, 
				baOut.toByteArray()));
	}
	
	public byte[] read() throws IOException {
		// Remains null for every packet type except CHANNEL_DATA, so callers must check the result
		// and call again to get more data.
		byte[] channelData = null;
		PayloadPkt packet = channel.read();
		switch (packet.getMsgID()){
		case CHANNEL_DATA:
			channelData = ((ChannelDataPkt)packet).binaryStringValue().getByteArray();
			break;
			
		case CHANNEL_EXTENDED_DATA:
			// Extended data is collected here rather than returned, and this call still returns
			// null.
			stderr += ((ChannelExtendedDataPkt)packet).getData().toString();
			break;
			
		case CHANNEL_REQUEST:
			// expect EXIT_STATUS
			if (((ChannelRequestPkt)packet).getRequestType() == RequestType.EXIT_STATUS){
				
				// TODO handle exit status
				channel.receivedEXIT_STATUS();
			} else {
				// Any request other than exit-status is treated as a protocol error: it is logged,
				// a disconnect is sent, and the method throws.
				System.err.println("Unexpected Request Type: " 
						+ ((ChannelRequestPkt)packet).getRequestType());
				channel.write(new DisconnectPkt(DisconnectRC.PROTOCOL_ERROR, 
						"Expected CHANNEL_REQUEST of exit-status"));
				throw new IOException("Expected CHANNEL_REQUEST of exit-status");
			}
			break;
			
		default:
			// error
			System.err.println("Unexpected Message ID: " + packet.getMsgID()) ;
			channel.write(new DisconnectPkt(DisconnectRC.PROTOCOL_ERROR, 
					"Expected CHANNEL_REQUEST of exit-status"));
			throw new IOException("Expected CHANNEL_REQUEST of exit-status");
		}
		return channelData;
	}
	
	public long getExitStatus() {
		return exitStatus;
	}
	
	public String getStderr() {
		return stderr;
	}
	
	public String getStdout() {
		return stdout;
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}
	
	public long getClientWindowSize(){
		return channel.getClientWindowSize();
	}
	
	
}
