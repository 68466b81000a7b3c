/*
 * Builds an outgoing SSH disconnect message, or parses one from bytes. The message holds a reason
 * code, a description and a language tag. The two outgoing constructors differ only in whether the
 * reason arrives as a DisconnectRC or as a raw int. Both of them set an empty language.
 */
package trans;

import arch.BinaryString;
import arch.MsgID;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DisconnectPkt extends IOPkt {

	// TODO: switch to an enum for the reason code.
	private Uint32 reasonCode;
	private UTF8String description;
	private BinaryString language;

	public DisconnectPkt(byte[] ba) throws IOException {
		super(ba);
	}

	public DisconnectPkt(DisconnectRC reasonCode, String description) {
		super(MsgID.DISCONNECT);
		this.reasonCode = reasonCode.toUint32();
		this.description = new UTF8String(description);
		// A zero-length language field is sent with every outgoing disconnect.
		this.language = new BinaryString(0);
	}

	public DisconnectPkt(int reasonCode, String description) {
		super(MsgID.DISCONNECT);
		// Any int is accepted here, including values outside the DisconnectRC list.
		this.reasonCode = new Uint32(reasonCode);
		this.description = new UTF8String(description);
		this.language = new BinaryString(0);
	}

	@Override
	protected void readFrom(InputStream in) throws IOException {
		// IOPkt has already consumed the MsgID byte, so the reason code is the first field read.
		reasonCode = new Uint32(in);
		description = new UTF8String(in);
		language = new UTF8String(in);
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep) + sep + "Reason Code: " + this.reasonCode
				+ sep + "Description: " + this.description + sep
				+ "Language: " + this.language;
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		// The write order matches readFrom: reason code, then description, then language.
		reasonCode.writeTo(out);
		description.writeTo(out);
		language.writeTo(out);
	}
	
}
