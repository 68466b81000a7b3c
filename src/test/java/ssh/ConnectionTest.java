/*
 * Exercises Connection against a live SSH server on the loopback address: logging in by password
 * and by key file, running commands whose stdout, stderr and exit status come back through
 * CommandExecution, opening subsystems, and printing packet traces to standard output. Each test
 * opens its own Connection and closes it at the end. The 60-second timeouts make a hung server
 * fail a test instead of stalling the suite.
 */
package ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Connecting, logging in, commands, subsystems and tracing on the OpenSSH host started by src/test/sshd/start.sh.
 */
public class ConnectionTest {
	/**
	 * The server must listen on the loopback address and accept this account and password; the
	 * key-file login below uses the same account.
	 */
	static final String HOST = "127.0.0.1";
	static final String USER = "pelnevik";
	static final String PASSWORD = "pelnevik-test";

	@Test(timeout = 60000)
	public void connectsAndLogsInByPasswordAndByKey() throws Exception {
		Connection connection = new Connection(HOST, USER, PASSWORD, 10);
		assertTrue(connection.isConnected());
		connection.close();
		assertFalse(connection.isConnected());

		// A key file path with an empty passphrase takes the public-key login path instead of a
		// password.
		connection = new Connection(HOST, USER, "src/test/resources/rsa.ppk", "");
		assertTrue(connection.isConnected());
		connection.close();

		// a refused login closes its socket
		int open = new File("/proc/self/fd").list().length;
		try {
			new Connection(HOST, USER, "wrong-password");
			fail("a wrong password was accepted");
		} catch (IOException expected) {
		}
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test(timeout = 60000)
	public void execCommandGathersStdoutStderrAndExitStatus() throws Exception {
		Connection connection = new Connection(HOST, USER, PASSWORD);
		CommandExecution command = connection.execCommand("echo out; echo err >&2; exit 3");
		assertEquals("out\n", command.getStdout());
		assertEquals("err\n", command.getStderr());
		assertEquals(3, command.getExitStatus());

		// megabytes of output need the window adjusted many times
		command = connection.execCommand("head -c 5000000 /dev/zero | tr '\\0' a");
		assertEquals(5000000, command.getStdout().length());
		assertEquals(0, command.getExitStatus());
		connection.close();
	}

	@Test(timeout = 60000)
	public void startSubsystemCarriesItsData() throws Exception {
		Connection connection = new Connection(HOST, USER, PASSWORD);
		// An unknown subsystem yields a Subsystem whose isSuccess is false, not an exception.
		assertFalse(connection.startSubsystem("no-such-subsystem").isSuccess());

		Subsystem sftp = connection.startSubsystem("sftp");
		assertTrue(sftp.isSuccess());
		sftp.write(new byte[] {1, 0, 0, 0, 3}); // INIT, version 3
		byte[] answer = sftp.read();
		// Byte 4 is the SFTP message type after the four-byte length, so read must return the
		// whole packet including its length prefix.
		assertEquals(2, answer[4]); // VERSION
		connection.close();
	}

	@Test(timeout = 60000)
	public void tracingPrintsEveryPacket() throws Exception {
		Connection connection = new Connection(HOST, USER, PASSWORD);
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Tracing prints to System.out, so the stream is swapped for a buffer. The finally block
		// restores it even if the command throws, so later tests keep their output.
		System.setOut(new PrintStream(trace, true));
		try {
			connection.setTracing(true);
			connection.execCommand("true");
		} finally {
			System.setOut(out);
		}
		assertTrue(trace.toString().contains("Write Packet"));
		// execCommand sends a channel request, and the trace names each packet by its class.
		assertTrue(trace.toString().contains("ChannelRequestPkt"));
		assertTrue(trace.toString().contains("Read Packet"));
		connection.close();
	}
}
