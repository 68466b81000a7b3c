package arch;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import util.SubArray;

/**
 * Static Byte and byte array utility methods.
 */
public class Bytes
{
	private static final String SEP = System.getProperty("line.separator");
	
	/**
	 * Obtain a byte subset of the given byte array.
	 * @param ba - a byte array.
	 * @param startIndex - the first element index of <i>ba</i> to be included in the substring.
	 * @param endIndex - the element index of <i>ba</i> after the last one to be included.
	 * @return The byte substring.
	 */
	public static byte [] subset(byte [] ba, int startIndex, int endIndex)
	{
		// endIndex is exclusive: subset(ba, 2, 5) returns ba[2], ba[3] and ba[4]. An endIndex
		// below startIndex makes the size negative and throws.
		byte [] tba = new byte [endIndex - startIndex];
		
		System.arraycopy(ba, startIndex, tba, 0, endIndex - startIndex);
		
		return tba;
	}
	
	/**
	 * Obtain a byte subset of the given byte array.
	 * @param ba - a byte array.
	 * @param startIndex - the first element index of <i>ba</i> to be included in the substring.
	 * @return The byte substring from <i>startIndex</i> to the end of <i>ba</i>.
	 */
	public static byte [] subset(byte [] ba, int startIndex)
	{
		return subset(ba, startIndex, ba.length);
	}

	/**
	 * Create a a substring of hex integers from a byte array.
	 * @param ba - the byte array to convert to integers.
	 * @param len - the number of bytes starting with the first byte in <i>ba</i> to convert.
	 * @return a string of hex integer of the first len bytes in ba separated by single spaces.
	 */
	public static String toHexString(byte [] ba, int off, int len)
	{
		StringBuilder sb = new StringBuilder(len * 3);
		
		int end = off+len;
		int out = 0;
		for (int i=off; i<end; i++)
		{
			++out;
			// Masking turns negative bytes into 0x80-0xFF instead of sign-extended values, and
			// single digits get a leading zero. Bytes 0x0A and (byte)0xFF give "0A FF ".
			int temp = ba[i] & 0xff;
			if (temp < 0x10)
			{
				sb.append('0');
			}
			
			sb.append(Integer.toHexString(temp));
			
			// Every 32nd byte is followed by a line separator and a tab instead of a space, except
			// after the last byte. Every other byte, including the last, gets a trailing space.
			if (((out % 32) == 0) && (out < len))
			{
				sb.append(SEP);
				sb.append("\t");
			}
			else
			{
				sb.append(' ');
			}
		}
		
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Create a a substring of hex integers from a byte array.
	 * @param ba - the byte array to convert to integers.
	 * @return a string of hex integer of <i>ba</i> separated by single spaces.
	 */
	public static String toHexString(byte [] ba)
	{
		return Bytes.toHexString(ba, 0, ba.length);
	}
	
	/**
	 * Create a a substring of hex integers from a byte array.
	 * @param ba - the byte array to convert to integers.
	 * @param len - the number of bytes starting with the first byte in <i>ba</i> to convert.
	 * @return a string of hex integers of the first <i>len</i> bytes in <i>ba</i> separated by single spaces.
	 */
	public static String toHexString(byte [] ba, int off, int len, int limit)
	{
		String s;
		
		// Truncated output for limit 2 of 5 bytes looks like "(2/5) 0A FF  ...". The extra 28
		// characters of capacity cover that prefix and suffix.
		if (limit < len)
		{
			StringBuilder sb = new StringBuilder(((limit * 3) + 28));
			
			sb.append('(');
			sb.append(limit);
			sb.append('/');
			sb.append(len);
			sb.append(')');
			sb.append(' ');
			sb.append(Bytes.toHexString(ba,off,limit));
			sb.append(" ...");
			
			s = sb.toString();
		}
		else
		{
			s = Bytes.toHexString(ba, off, len);
		}
		
		return s;
	}
	
	/**
	 * Create a a substring of hex integers from a byte array.
	 * @param ba - the byte array to convert to integers.
	 * @return a string of hex integers of the first <i>len</i> bytes in <i>ba</i> separated by single spaces.
	 */
	public static String toHexString(byte [] ba, int limit)
	{
		return Bytes.toHexString(ba, 0, ba.length, limit);
	}
	
	/**
	 * Create a a substring of hex integers from a sub array.
	 * @param ba - the sub array to convert to integers.
	 * @return a string of hex integers of <i>sub array</i> separated by single spaces.
	 */
	public static String toHexString(SubArray subarray)
	{
		return toHexString(subarray.ba, subarray.start, subarray.length);
	}
	
	/**
	 * Create a a substring of hex integers from a sub array.
	 * @param ba - the sub array to convert to integers.
	 * @return a string of hex integers of the first <i>len</i> bytes in <i>sub array</i> separated by single spaces.
	 */
	public static String toHexString(SubArray subarray, int limit)
	{
		return toHexString(subarray.ba, subarray.start, subarray.length, limit);
	}
	
	/**
	 * Create a a substring of characters from a byte array.
	 * @param ba - the byte array to convert to characters.
	 * @param len - the number of bytes starting with the first byte in <i>ba</i> to convert.
	 * @return a string of characters of the first len bytes in ba separated by spaces.
	 */
	public static String toCharString(byte [] ba, int off, int len)
	{
		StringBuilder sb = new StringBuilder(len * 3);
		
		int end = off+len;
		// Each byte becomes its character followed by two spaces, because only c[0] changes.
		char [] c = {' ',' ',' '};
		
		int out = 0;
		for (int i=off; i<end; i++)
		{
			++out;
			byte b = ba[i];
			// Printable ASCII from space to tilde is kept except the single quote. Every other
			// byte becomes '?', including all above 0x7F because byte is signed. "A\n" gives "A  ?
			// ".
			c[0] = ((b >= ' ') && (b <= '~') && (b != '\'')) ? (char)b : '?';
			
			sb.append(c);
			
			if (((out % 32) == 0) && (out < len))
			{
				sb.append(SEP);
				sb.append("\t");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Create a a substring of characters from a byte array.
	 * @param ba - the byte array to convert to characters.
	 * @return a string of characters of <i>ba</i> separated by spaces.
	 */
	public static String toCharString(byte [] ba)
	{
		return Bytes.toCharString(ba, 0, ba.length);
	}
	
	/**
	 * Create a a substring of characters from a byte array.
	 * @param ba - the byte array to convert to characters.
	 * @param len - the number of bytes starting with the first byte in <i>ba</i> to convert.
	 * @return a string of characters of at most the first <i>limit</i> bytes in <i>ba</i> separated by spaces.
	 */
	public static String toCharString(byte [] ba, int off, int len, int limit)
	{
		String s;
		
		if (limit < len)
		{
			StringBuilder sb = new StringBuilder(((limit * 3) + 28));
			
			sb.append('(');
			sb.append(limit);
			sb.append('/');
			sb.append(len);
			sb.append(')');
			sb.append(' ');
			sb.append(Bytes.toCharString(ba,off,limit));
			sb.append(" ...");
			
			s = sb.toString();
		}
		else
		{
			s = Bytes.toCharString(ba, off, len);
		}
		
		return s;
	}
	
	/**
	 * Create a a substring of characters from a byte array.
	 * @param ba - the byte array to convert to characters.
	 * @return a string of characters of at most the first <i>limit</i> bytes in <i>ba</i> separated by spaces.
	 */
	public static String toCharString(byte [] ba, int limit)
	{
		return Bytes.toCharString(ba, 0, ba.length, limit);
	}
	
	/**
	 * Create a a substring of characters from a sub array.
	 * @param ba - the sub array to convert to characters.
	 * @return a string of characters of <i>sub array</i> separated by spaces.
	 */
	public static String toCharString(SubArray subarray)
	{
		return toCharString(subarray.ba, subarray.start, subarray.length);
	}
	
	/**
	 * Create a a substring of characters from a sub array.
	 * @param ba - the sub array to convert to characters.
	 * @return a string of characters of at most the first <i>limit</i> bytes in <i>sub array</i> separated by spaces.
	 */
	public static String toCharString(SubArray subarray, int limit)
	{
		return toCharString(subarray.ba, subarray.start, subarray.length, limit);
	}
	
	/**
	 * Create a a substring of characters from a byte array and the hex integer string.
	 * @param ba - the byte array to convert to characters.
	 * @return a string of characters with unprintable characters substituted for '?' with a substring hex integer
	 * representation of the byte array appended.
	 */
	public static String toCharAndHexString(byte [] ba)
	{
		// Characters and hex are joined by one colon.
		return toCharString(ba) + ':' + toHexString(ba);
	}

	/**
	 * Convert the char array to a UTF-8 byte array.
	 * @param ca - the character array to convert to a UTF-8 byte array.
	 * @return The newly allocated byte array containing the UTF-8 byte representation of <i>ca</i>.
	 */
	static public byte [] bytes(char [] ca)
	{
		if (ca != null)
		{
			Charset UTF8 = Charset.forName("UTF-8");
			
		    CharsetEncoder ce = UTF8.newEncoder();
		    // With REPLACE, bad input such as an unpaired surrogate is replaced instead of raising
		    // an exception.
		    ce.onMalformedInput(CodingErrorAction.REPLACE);
		    ce.onUnmappableCharacter(CodingErrorAction.REPLACE);
		    ce.reset();
		    
		    CharBuffer cb = CharBuffer.wrap(ca);
		    
		    ByteBuffer bb = null;
			try {
				bb = ce.encode(cb);
			} catch (CharacterCodingException e) {
				e.printStackTrace();
			}
		    if (bb != null)
		    {
				// The encoder's buffer can be larger than the encoded data, so only limit() bytes
				// are copied. The buffer is then zeroed so the encoded text does not remain in a
				// second array. The input char array is left unchanged.
				byte [] bba = bb.array();
				byte [] ba = new byte [bb.limit()];
				
				System.arraycopy(bba, 0, ba, 0, ba.length);
				
				Arrays.fill(bba, (byte)0);
			    
			    return ba;
		    }
		}
	    
	    // Null input, or a failed encoding, yields null.
	    return null;
	}

}
