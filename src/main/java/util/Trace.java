package util;

/**
 * Writes trace lines of the SSH connection to standard output.
 */
public class Trace
{
	/**
	 * Write one line of trace information.
	 * @param message - the text to write.
	 */
	public static void logInfo(String message)
	{
		// println ends each message with the line separator.
		System.out.println(message);
	}
}
