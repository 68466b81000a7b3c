package util;

/**
 * Decodes base 64 text, as the lines of a key file are written.
 */
public class Base64
{
	/**
	 * Decode the given base 64 text.
	 * @param text - the base 64 text to decode.
	 * @return The bytes the text stands for.
	 */
	public static byte [] decodeBase64(String text)
	{
		// The basic decoder throws IllegalArgumentException on line breaks, so lines must be
		// joined first.
		return java.util.Base64.getDecoder().decode(text);
	}
}
