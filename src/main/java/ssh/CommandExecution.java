/*
 * Runs one command over a new channel and collects its results: it sends an exec request,
 * optionally feeds standard input and signals EOF, then reads packets until the channel yields
 * null, routing plain data to stdout, extended data to stderr and an exit-status request to the
 * exit code. The constructor does all the work, so the getters only return what it gathered.
 */
package ssh;

import arch.UTF8String;
import arch.Uint32;

import connect.Channel;
import connect.ChannelDataPkt;
import connect.ChannelExtendedDataPkt;
import connect.ChannelRequestPkt;
import connect.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import trans.PayloadPkt;

public class CommandExecution {
	
	private long exitStatus;
	private String stdout;
	private String stderr;
	protected Channel channel;
	
	private Uint32 recipientChannel = new Uint32();
	
	/**
	 * Runs a command on the host and gathers what it prints until its channel closes
	 * 
	 * @param connection
	 * @param cmd
	 * @param stdin sent to the command, then EOF, when not null
	 * @throws IOException
	 */
	public CommandExecution(Connection connection, String cmd, String stdin)
			throws IOException {
		
		channel = new Channel(connection);
		recipientChannel = channel.getRecipientChannel();
		
		// request execution of the command
		channel.write(new ChannelRequestPkt(recipientChannel, RequestType.EXEC, true, 
				new UTF8String(cmd).toByteArray()));
		// All input goes out as one data packet before any output is read.
		if (stdin != null) {
			channel.write(new ChannelDataPkt(recipientChannel, new UTF8String(stdin)));
			channel.EOF();
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PayloadPkt packet;
		while ((packet = channel.read()) != null) {
			switch (packet.getMsgID()) {
			case CHANNEL_DATA:
				out.write(((ChannelDataPkt)packet).binaryStringValue().getByteArray());
				break;
				
			case CHANNEL_EXTENDED_DATA:
				err.write(((ChannelExtendedDataPkt)packet).getData().getByteArray());
				break;
				
			// Only exit-status requests are used; getExitStatus returns 0 when none arrives.
			case CHANNEL_REQUEST:
				if (((ChannelRequestPkt)packet).getRequestType() == RequestType.EXIT_STATUS) {
					exitStatus = Uint32.longValue(((ChannelRequestPkt)packet).getRequestData());
					channel.receivedEXIT_STATUS();
				}
				break;
				
			// The exec request asked for a reply, so a refusal comes back as CHANNEL_FAILURE; the
			// channel is closed before throwing.
			case CHANNEL_FAILURE:
				channel.close();
				throw new IOException("The host did not execute the command " + cmd);
				
			default:
				break;
			}
		}
		channel.close();
		
		// Both buffers are decoded with the platform default charset.
		stdout = out.toString();
		stderr = err.toString();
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
}
