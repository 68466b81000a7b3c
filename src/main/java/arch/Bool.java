package arch;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * boolean containing class.
 * 
 * <p><b>Bool</b> is a boolean data retention class incorporating the ability to store a boolean for the purpose of
 * reading and writing to InputStreams and OutputStream.
 */
public class Bool implements
	Serializable, Comparable<Bool>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The boolean value false encapsulated in a <b>Bool</b>.
	 */
	public final static Bool FALSE = new Bool(false);

	/**
	 * The boolean value true encapsulated in a <b>Bool</b>.
	 */
	public final static Bool TRUE = new Bool(true);
	
	/**
	 * obtain the boolean from the given input stream.
	 * @param in - the input stream from which the boolean value is to be read.
	 * @return The boolean value from the input stream.
	 * @throws IOException on an error reading from <i>in</i>.
	 */
	public static boolean booleanValue(InputStream in) throws IOException
	{
		// read returns -1 only at end of stream, so a missing byte is an error, not false.
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException("End of stream reading a boolean");
		}
		// Any nonzero byte reads as true, so 0x02 is read as true and written back as 0x01.
		if (b != 0)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Convert a boolean to a byte to represent it.
	 * @param bool - the boolean to convert to a byte.
	 * @return The byte value of the boolean.
	 */
	public static byte toByte(boolean bool)
	{
		return (byte)(bool ? 1 : 0);
	}
	
	/**
	 * Convert a boolean into a String.
	 * @param bool - the boolean value to convert to a String.
	 * @return The String representation of the boolean.
	 */
	public static String toString(boolean bool)
	{
		return Boolean.toString(bool);
	}
	
	/**
	 * Writes the given boolean to the given OutputStream in 1 byte.
	 * @param out - the OutputStream to which the boolean is to be written.
	 * @param bool - the boolean to written to the OutputStream.
	 * @throws IOException if an error occurred writing to the OutputStream.
	 */
	public static void writeTo(OutputStream out, boolean bool) throws IOException
	{
		out.write(toByte(bool));
	}
	
	// The encapsulated boolean value.
	private boolean bool;

	/**
	 * Create a new <b>Bool</b> with a value of false.
	 */
	public Bool()
	{
		bool = false;
	}
	
	/**
	 * Create a new <b>Bool</b> with the given value.
	 * @param value - the boolean value to encapsulate in the <b>Bool</b>.
	 */
	public Bool(boolean value)
	{
		bool = value;
	}
	
	/**
	 * Create a new <b>Bool</b> with the given byte representation of a boolean where 0 is false and all other values 
	 * are true.
	 * @param value - the byte value to store in this.
	 */
	public Bool(byte value)
	{
		// Uses the same rule as booleanValue: only 0 is false.
		bool = (value != 0);
	}
	
	/**
	 * Create a new <b>Bool</b> by reading a boolean from the given input stream.
	 * @param in - the InputStream from which this is to be read.
	 * @throws IOException on an error reading from <i>in</i>.
	 */
	public Bool(InputStream in) throws IOException
	{
		bool = booleanValue(in);
	}

	/**
	 * Obtain the boolean value of this.
	 * @return The boolean value of this.
	 */
	public boolean booleanValue()
	{
		return bool;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Bool o)
	{
		// false orders before true.
		return (bool == o.bool) ? 0 : (bool ? 1 : -1);
	}
	
	/**
	 * Tests <i>this<i> for equality with <i>o</i> and returns true if they are equal otherwise false.
	 * @param o - the object to compare to this.
	 * @return true if <i>o</i> is a <b>Bool</b> equal to <i>this</i> otherwise false.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Bool && bool == ((Bool)o).bool)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Consistent with equals, since equal values give equal hash codes. The values differ from
		// Boolean.hashCode.
		return bool ? 1 : 0;
	}
	
	/**
	 * Obtain the byte representation of this.
	 * @return An byte containing the byte value which represents the boolean value of this.
	 */
	public byte toByte()
	{
		return (byte)(bool ? 1 : 0);
	}
	
	@Override
	public String toString()
	{
		return Boolean.toString(bool);
	}
	
	/**
	 * Writes this as a byte of value 1 for true and 0 for false.
	 * @param out - the OutputStream to write to.
	 * @throws IOException on an I/O error.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		writeTo(out, bool);
	}
}
