package util;

/**
 * An error of the application, such as a key file that cannot be used.
 */
public class AppException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create an <b>AppException</b> with the given message.
	 * @param message - the text describing the error.
	 */
	public AppException(String message)
	{
		// The message is all this carries; there is no cause.
		super(message);
	}
}
