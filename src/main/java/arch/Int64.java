package arch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Integer containing class where integer is 64bits long.
 * 
 * <p><b>Int64</b> is a integer data retention class incorporating the ability to store an 64bit integer for the purpose
 * of writing to InputStreams and OutputStream.  Functionally the exac same as a Java <i>Long</i>, but this provides
 * utility type methods allowing this class to be used in lieu of a <i>Long</i> for packet property values.
 */
public class Int64 extends Number
{
	private static final long serialVersionUID = 1L;

	/**
	 * obtain a 32bit integer from a byte array representing a 64bit int.
	 * @param ba - the byte array to convert to an <i>int</i>.
	 * @return The 32bit int representation of a 64bit integer.
	 */
	public static int intValue(byte [] ba)
	{
		// Keeps only the low 32 bits: 0x0000000100000002 gives 2.
		return (int)longValue(ba);
	}
	
	/**
	 * obtain a 32bit integer from a 64bit integer read from the given input stream.
	 * @param in - the input stream from which the int64 is to be read.
	 * @return The 32bit integer from the input stream.
	 * @throws IOException on an error reading from the InputStream.
	 */
	public static int intValue(InputStream in) throws IOException
	{
		return (int)longValue(in);
	}
	
	/**
	 * Obtain the long value of a byte array starting with offset and len bytes into the array
	 * @param ba - the byte array to convert to a long.
	 * @param offset - the starting offset within ba
	 * @param len - length to consider.  Note - since all Int64 are 8 bytes, len > 8 will be converted to 8.
	 * @return The long representation of the given byte array.
	 */
	public static long longValue(byte [] ba, int offset, int len)
	{
		// Bytes are big-endian, and at most 8 are used. Fewer than 8 are zero-extended, so {0xFF,
		// 0xFF} gives 65535, not -1. With 8 bytes, a leading 0xFF gives a negative long. len 0
		// gives 0.
		int size = len > 8 ? 8 : len;		
		long value = 0;
		
		for (int i=offset; i<(offset + size); i++)
		{
			value = (value << 8) + (ba[i] & 0xff);
		}
		
		return value;
	}
	
	/**
	 * Obtain the long value of the first 8 bytes of a byte array.
	 * @param ba - the byte array to convert to a long.
	 * @return The long representation of the given byte array.
	 */
	public static long longValue(byte [] ba)
	{
		// Arrays shorter than 8 bytes are accepted and read as above.
		int size = ba.length > 8 ? 8 : ba.length;
		
		return longValue(ba, 0, size);
	}
	
	/**
	 * Obtain the int64 from the given input stream.
	 * @param in - the input stream from which the int64 is to be read.
	 * @return The 64 bit long from the input stream.
	 * @throws IOException on an error reading from the Input Stream.
	 */
	public static long longValue(InputStream in) throws IOException
	{
		byte [] ba = new byte [8];
		// readFully throws EOFException if fewer than 8 bytes remain.
		new DataInputStream(in).readFully(ba);
		return longValue(ba);
	}
	
	/**
	 * Convert a long to an 8 byte array with the most significant byte first.
	 * @param l - the int64 to convert to a byte array.
	 * @return The byte array representation of the long.
	 */
	public static byte [] toByteArray(long l)
	{
		byte [] ba = new byte [8];
		
		long value = l;
		// Most significant byte first: 258 becomes 00 00 00 00 00 00 01 02. The arithmetic shift
		// does no harm because only 8 bytes are taken.
		for (int ti=7; ti>=0; ti--)
		{
			ba[ti] = (byte)(value & 0xff);
			value >>= 8;
		}
		
		return ba;
	}
	
	/**
	 * Writes the given long to the given OutputStream in 8 bytes.
	 * @param out - the OutputStream to which the long is to be written.
	 * @param l - the long to written to the OutputStream.
	 * @throws IOException on an I/O error.
	 */
	public static void writeTo(OutputStream out, long l) throws IOException
	{
		out.write(toByteArray(l));
	}
	
	// The encapsulated integer value.
	private long value;
	
	/**
	 * Create a new <b>Int64</b> with a value of 0.
	 */
	public Int64()
	{
		value = 0;
	}

	/**
	 * Create a new <b>Int64</b> with the <i>long</i> value of the given byte array when the byte array is converted to 
	 * a <i>long</i>.
	 * @param ba - the byte array to convert to an <i>long</i> and thereby wrap in <i>this</i>.
	 */
	public Int64(byte [] ba)
	{
		value = longValue(ba);
	}

	/**
	 * Create a new <b>Int64</b> by reading an <i>long</i> from the given input stream.
	 * @param in - the InputStream from which this is to be read.
	 * @throws IOException on an error reading from <i>in</i>.
	 */
	public Int64(InputStream in) throws IOException
	{
		value = longValue(in);
	}

	/**
	 * Create a new <b>Int64</b> with the value of the given <i>int</i>.
	 * @param i - the integer value to wrap in the new Int64.
	 */
	public Int64(int i)
	{
		value = i;
	}

	/**
	 * Create a new <b>Int64</b> with the value of the given <i>long</i>.
	 * @param l - the signed long to wrap in the new <i>Int64</i>.
	 */
	public Int64(long l)
	{
		value = l;
	}

	@Override
	public double doubleValue()
	{
		return value;
	}

	@Override
	public float floatValue()
	{
		// float is exact only up to 2^24 in magnitude and double up to 2^53. Larger values are
		// rounded.
		return value;
	}

	@Override
	public int intValue()
	{
		// Truncates to the low 32 bits.
		return (int)value;
	}

	@Override
	public long longValue()
	{
		return value;
	}
	
	/**
	 * Obtain the byte array representation of this.
	 * @return An 8 byte array containing the value of this.
	 */
	public byte [] toByteArray()
	{
		return toByteArray(value);
	}

		
	/**
	 * Obtain a string representing this.
	 * @return a string containing the string representation of the integer within this.
	 */
	@Override
	public String toString()
	{
		String string = "Int64: ";
		
		string += Long.toString(value);
		
		return string;
	}

	/**
	 * Writes this as a 64bit integer.
	 * @param out - the OutputStream to write to.
	 * @throws IOException on an I/O error.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		writeTo(out, value);
	}

	public static int getSize()
	{
		// Every Int64 encodes to exactly 8 bytes.
		return 8;
	}
	
	public int getRealSize()
	{
		return 8;
	}
}
