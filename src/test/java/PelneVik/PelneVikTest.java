/*
 * Tests the program end to end by launching it as a separate Java process in a temporary folder,
 * then checking its exit code, the log file it writes and its captured console output. Each test
 * writes a script of SEND lines ending in <<ENDSCRIPT>> and expects each command to appear in the
 * log as "> command" followed by its output.
 */
package PelneVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program in a JVM of its own, on the OpenSSH host started by src/test/sshd/start.sh.
 */
public class PelneVikTest {
	static final String HOST = "127.0.0.1";
	static final String USER = "pelnevik";
	static final String PASSWORD = "pelnevik-test";
	/**
	 * Key files are passed as absolute paths because the process runs with the temporary folder as
	 * its working directory.
	 */
	static final String KEYS = new File("src/test/resources").getAbsolutePath() + File.separator;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(String name, String text) throws IOException {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), name));
		writer.write(text);
		writer.close();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
	}

	/**
	 * Reuses the running JVM's java binary and class path, and merges standard error into
	 * stdout.txt so both streams can be checked in one file.
	 */
	private Process start(String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"PelneVik.PelneVik_2"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(folder.getRoot())
				.redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "stdout.txt")).start();
	}

	/**
	 * Fails the test if the process is still running after 60 seconds; otherwise returns its exit
	 * code.
	 */
	private int run(String... args) throws Exception {
		Process process = start(args);
		assertTrue("the program ended", process.waitFor(60, TimeUnit.SECONDS));
		return process.exitValue();
	}

	@Test(timeout = 120000)
	public void runsTheScriptOverPasswordLogin() throws Exception {
		write("script.txt", "SEND echo hello world\nSEND uname -s\nSEND <<ENDSCRIPT>>\n");
		assertEquals(0, run(HOST, USER, PASSWORD, "script.txt", "out.log"));
		String log = read("out.log");
		assertTrue(log, log.contains("> echo hello world\nhello world\n"));
		assertTrue(log, log.contains("> uname -s\nLinux\n"));
		assertTrue(read("stdout.txt").contains("hello world"));
	}

	@Test(timeout = 120000)
	public void runsTheScriptOverEachPuttyKey() throws Exception {
		write("script.txt", "SEND whoami\nSEND <<ENDSCRIPT>>\n");
		// Each pair is a passphrase, given in the password position, and a key file; the
		// unencrypted keys take an empty passphrase.
		String[][] keys = {{"", "rsa.ppk"}, {"pelnevik-key", "rsa-aes.ppk"}, {"", "dsa.ppk"}};
		for (String[] key : keys) {
			assertEquals(key[1], 0, run(HOST, USER, key[0], "script.txt", "out.log", KEYS + key[1]));
			assertTrue(key[1], read("out.log").contains("> whoami\npelnevik\n"));
		}
	}

	@Test(timeout = 120000)
	public void waitsForTheGoFileThenGoesOn() throws Exception {
		write("script.txt", "SEND echo first\nSEND <<WAIT>>\n");
		Process process = start(HOST, USER, PASSWORD, "script.txt", "out.log");
		File script = new File(folder.getRoot(), "script.txt");
		// Polls up to 200 times at 100 ms, about 20 seconds, for the program to delete the script,
		// which the test takes as the sign that it reached <<WAIT>>.
		for (int i = 0; i < 200 && script.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse("the script file is deleted", script.exists());
		assertTrue(read("out.log").contains("> echo first\nfirst\n"));

		// The new script is written before the GO file so it is complete when the program resumes;
		// the log then holds only the second run.
		write("script.txt", "SEND echo second\nSEND <<ENDSCRIPT>>\n");
		write("script.txt.GO", "");
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		String log = read("out.log");
		assertTrue(log, log.contains("> echo second\nsecond\n"));
		assertFalse(log, log.contains("first"));
	}

	@Test(timeout = 300000)
	public void reportsFailuresAsExitCodes() throws Exception {
		write("script.txt", "SEND true\nSEND <<ENDSCRIPT>>\n");
		// Expected exit codes: 1 without a log file argument, 3 for a rejected password or
		// passphrase, 4 for a missing script, 6 for an address with no server, and 8 for a missing
		// key file.
		assertEquals(1, run(HOST, USER, PASSWORD, "script.txt"));
		assertEquals(3, run(HOST, USER, "wrong-password", "script.txt", "out.log"));
		assertTrue(read("out.log").contains("return code: 3"));
		assertEquals(3, run(HOST, USER, "wrong-passphrase", "script.txt", "out.log", KEYS + "rsa-aes.ppk"));
		assertEquals(4, run(HOST, USER, PASSWORD, "missing.txt", "out.log"));
		assertTrue(read("out.log").contains("missing.txt is either empty or could not be found"));
		assertEquals(6, run("127.0.0.2", USER, PASSWORD, "script.txt", "out.log"));
		assertEquals(8, run(HOST, USER, "", "script.txt", "out.log", KEYS + "missing.ppk"));
	}

	@Test(timeout = 120000)
	public void aFailingCommandIsLoggedAndTheScriptGoesOn() throws Exception {
		write("script.txt", "SEND ls /no/such/path\nSEND echo next\nSEND <<ENDSCRIPT>>\n");
		assertEquals(0, run(HOST, USER, PASSWORD, "script.txt", "out.log"));
		String log = read("out.log");
		assertTrue(log, log.contains("No such file or directory"));
		assertTrue(log, log.contains("> echo next\nnext\n"));
	}
}
