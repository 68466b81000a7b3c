/*
 * Carries an SSH debug message made of an always-display flag, a message text and a language tag.
 * The outgoing constructor always sets an empty language. Both the outgoing constructor and
 * readFrom print the message to standard output when the flag is set, labelled as a client or a
 * server message.
 */
package trans;

import arch.Bool;
import arch.MsgID;
import arch.UTF8String;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DebugPkt extends IOPkt {
	private Bool always_display;
	private UTF8String message;
	private UTF8String language;

	public DebugPkt(boolean always_display, String message) {
		super(MsgID.DEBUG);
		this.always_display = new Bool(always_display);
		this.message = new UTF8String(message);
		this.language = new UTF8String("");

		if (always_display) {
			System.out.println("Client Debug Message:");
			System.out.println("\t" + message);
		}
	}

	/**
	 * The superclass consumes the MsgID byte and then calls readFrom, which fills all three
	 * fields.
	 */
	public DebugPkt(byte[] ba) throws IOException {
		super(ba);
	}

	@Override
	protected void readFrom(InputStream in) throws IOException {
		this.always_display = new Bool(in);
		this.message = new UTF8String(in);
		this.language = new UTF8String(in);

		if (this.always_display.booleanValue()) {
			System.out.println("Server Debug Message:");
			System.out.println("\t" + this.message);
		}
	}

	@Override
	protected String toStringData(String sep) {
		return super.toStringData(sep) + sep + "Always Display: "
				+ always_display + sep + "Message: " + message + sep
				+ "Language: " + language;
	}

	@Override
	protected void writeTo(OutputStream out) throws IOException {
		// The fields follow the MsgID written by super, in the same order readFrom reads them.
		super.writeTo(out);
		always_display.writeTo(out);
		message.writeTo(out);
		language.writeTo(out);
	}
}
