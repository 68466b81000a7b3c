package arch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import util.SubArray;
import util.WrappableByteArray;

/**
 * A variable length byte array.
 * <p>
 * <b>BinaryString</b> is a variable length byte array.  It is largely similar to <i>byte array</i> and
 * can be obtained as such with <i>getByteArray</i>.  It differs from <i>byte array</i> in that <b>BinaryString</b>
 * includes a 4 bytes preamble specifying the length of the array and because of the preamble a
 * <b>BinaryString</b> can only be up to the maximum value of an <i>uint32</i> long.
 * To create a <b>BinaryString</b> one must use either the constructor that wraps an existing byte array or the byte
 * array that contained a binary string or one must use the constructor that obtains the <b>BinaryString</b> from an
 * InputStream.
 */
public class BinaryString implements WrappableByteArray
{
	/**
	 * Create a <b>byte array</b> of a <b>BinaryString</b> from the given byte array.
	 * <p>
	 * A <b>byte array</b> is in fact a byte array including the 4 bytes of the preamble storing the total length of the
	 * array that follows.
	 * @param ba - byte array to make into a <BinaryString>.
	 * @return The newly created byte array that is a <b>BinaryString</b>.
	 */
	public static byte [] toByteArray(byte [] ba)
	{
		// Wraps the whole array, and the result is 4 bytes longer than ba.
		return toByteArray(ba, 0, ba.length);
	}
	
	/**
	 * Create a <b>byte array</b> of a <b>BinaryString</b> from the given byte array.
	 * <p>
	 * A <b>byte array</b> is in fact a byte array including the 4 bytes of the preamble storing the total length of the
	 * array that follows.
	 * @param ba - byte array to make into a <BinaryString>.
	 * @param offset - staring offset within <i>ba</i> to include into the <b>BinaryString</b>.
	 * @param len - the number of bytes to include in the array forming the <i>BinaryString</b>.
	 * @return The newly created byte array that is a <b>BinaryString</b>.
	 */
	public static byte [] toByteArray(byte [] ba, int offset, int len)
	{
		// The layout is a 4-byte length followed by the data: len 3 gives a 7-byte array whose
		// first 4 bytes encode 3. arraycopy throws if offset + len exceeds ba.
		byte [] tba = new byte [len+4];
		
		Uint32.toByteArray(len, tba, 0);
		System.arraycopy(ba, offset, tba, 4, len);
		
		return tba;
	}

	/**
	 * Create a <b>byte array</b> of a <b>BinaryString</b> to be filled in later with the given length.
	 * <p>
	 * A <b>byte array</b> is in fact a byte array including the 4 bytes of the preamble storing the total length of the
	 * array that follows.
	 * @param len - the number of bytes to include in the array forming the <i>BinaryString</b>.
	 * @return The newly created byte array that is a <b>BinaryString</b>.
	 */
	public static byte [] toByteArray(int len)
	{
		// The data bytes after the length are left zero for the caller to fill.
		byte [] tba = new byte [len+4];
		
		Uint32.toByteArray(len, tba, 0);
		
		return tba;
	}
	
	// The byte array containing the data of the BinaryString.
	private byte [] ba = null;
	
	// The length of data within 'ba' forming the BinaryString.
	private int length = 0;
	
	// The first byte of data within 'ba' forming the BinaryString.
	private int start = 0;
	
	// The number of bytes in within 'ba' after 'start' forming the BinaryString.
	private int limit = 0;
	
	// The amount of length which has been consumed by allocations.
	private int consumedLength = 0;
	
	// The object from which this was allocated, if any.
	private WrappableByteArray wrappable = null;
	
	/**
	 * Create a <b>BinaryString</b> that wraps the given byte array.
	 * @param ba - the byte array to wrap.
	 */
	public BinaryString(byte [] ba)
	{
		// The array is not copied, so changes to ba show through this object and the other way
		// round.
		this.ba = ba;
		
		length = ba.length;
		limit = length;
	}
	
	/**
	 * Create a <b>BinaryString</b> that wraps part of the given byte array.
	 * @param ba - the byte array to wrap.
	 * @param offset - the offset within <i>ba</i> where the data begins.
	 * @param len - the value from which <i>offset</i> is subtracted to give the length.
	 */
	public BinaryString(byte [] ba, int offset, int len)
	{
		this.ba = ba;
		
		// len acts as an end index: offset 2 and len 10 cover ba[2] to ba[9], giving length 8.
		length = len - offset;
		start = offset;
		limit = length;
	}
	
	/**
	 * Create a <b>BinaryString</b> from the given InputStream.
	 * @param in - the InputStream that begins with a uint32 specifying the number of bytes following and which begins
	 * the <b>BinaryString</b>.
	 * @throws IOException on a failure reading from the InputStream.
	 */
	public BinaryString(InputStream in) throws IOException
	{
		// The uint32 is cast to int, so a length above Integer.MAX_VALUE becomes negative and the
		// array allocation throws.
		limit = (int)Uint32.longValue(in);
		ba = new byte [limit];
		
		// readFully blocks until all bytes arrive and throws EOFException if the stream ends
		// first.
		new DataInputStream(in).readFully(ba);
		length = limit;
	}
	
	/**
	 * Create an un-initialized <b>BinaryString</b> with the given size.
	 * @param size - the size of the <b>BinaryString</b>.
	 */
	public BinaryString(int size)
	{
		// length stays 0, so data counts only as it is allocated or consumed, starting at offset
		// 0.
		limit = size;
		ba = new byte [limit];
	}
	
	/**
	 * Create an un-initialized <b>BinaryString</b> that consumes produced data from the given
	 * <b>WrappableByteArray</b> when the <i>flush</i> method of this is called.
	 * @param wrappable - the <b>WrappableByteArray</b> from which this <b>BinaryString</b> was allocated.
	 */
	public BinaryString(WrappableByteArray wrappable)
	{
		// The first 4 bytes of the parent's free space are reserved for the length that flush
		// writes later. This string's data starts right after them, and its capacity is reduced by
		// those 4 bytes.
		SubArray subArray = wrappable.allocate(4);
		
		this.wrappable = wrappable;
		ba = subArray.ba;
		start = subArray.start + subArray.length;
		limit = subArray.limit - subArray.length;
	}
	
	/**
	 * Clears the contents of the byte array forming the <b>BinaryString</b>.
	 * <p>
	 * The clear method fills the entire <b>BinaryString</b> with all 0's.
	 */
	public void clear()
	{
		// Only the used length is zeroed, not the spare capacity up to limit.
		Arrays.fill(ba, start, start + length, (byte)0);
	}

	/**
	 * Returns of byte array with the contents of the BinaryString.
	 * @return The byte array containing only the data contained with this.
	 */
	public byte [] getByteArray()
	{
		// When the data covers the whole array, the array itself is returned, so the caller's
		// writes change this object. Otherwise a copy is returned.
		if ((start == 0) && (length == ba.length))
		{
			return ba;
		}
		
		byte [] nba = new byte [length];
		System.arraycopy(ba, start, nba, 0, length);
		return nba;
	}
	
	/**
	 * Return the length of this BinaryString.
	 * @return The length of this BinaryString.
	 */
	public int length()
	{
		return length;
	}
	
	/**
	 * Returns this <b>BinaryString</b> as a byte array.
	 * @return A byte array containing the <b>BinaryString</b>.
	 */
	public byte [] toByteArray()
	{
		return toByteArray(ba, start, length);
	}

	@Override
	public String toString()
	{
		return Bytes.toHexString(ba, start, length);
	}

	public String toString(int len)
	{
		// Shows at most len bytes, prefixed by "(len/length)" when truncated.
		return Bytes.toHexString(ba, start, length, len);
	}
	
	/**
	 * Returns the contents of the <b>BinaryString</b> as a <i>hex string</i> preceded by <i>sep</i>.
	 * @param sep - the text to put in front of the data.
	 * @return The String containing the hex representation of the data within this.
	 */
	protected String toStringData(String sep)
	{
		return sep+"BinaryString: "+Bytes.toHexString(ba, start, length);
	}

	/**
	 * Returns the contents of the <b>BinaryString</b> as a <i>character string</i> preceded by <i>sep</i>.
	 * @param sep - the text to put in front of the data.
	 * @param len - the maximum number of bytes to show.
	 * @return The String containing the character representation of the data within this.
	 */
	protected String toStringData(String sep, int len)
	{
		return sep+"BinaryString: "+Bytes.toCharString(ba, start, length, len);
	}

	/**
	 * Writes this to the OutputStream and includes the 4 byte uint32 that indicates the length of <i>this</i>.
	 * @param out - the OutputStream to which this will be written.
	 * @throws IOException.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		Uint32.writeTo(out, length);
		out.write(ba, start, length);
	}
	
	/**
	 * Obtains the allocated size of a <b>BinaryString</b> that can contain up to <i>dataSize</i> number of bytes.
	 * @param dataSize - the amount of data or data size of the <b>BinaryString</b>.
	 * @return The number of bytes required to form a <b>BinaryString</b> capable of containing <i>dataSize</i> number
	 * of bytes.
	 */
	public static int getSize(int dataSize)
	{
		// A data size of 10 needs 14 bytes.
		return 4 + dataSize;
	}
	
	/**
	 * Obtains the size of this including the 4 byte length preamble.
	 * @return The size of this.
	 */
	public int getRealSize()
	{
		return 4 + length;
	}
	
	/**
	 * Allocates <i>len</i> number of bytes from the available bytes of <i>this<i>  and returns a <b>SubArray</b> of
	 * which is a <i>WrappableByteArray</i> of those bytes.
	 * @return The <b>SubArray</b> over the allocated bytes.
	 */
	public SubArray allocate(int len)
	{
		// The new part starts right after the current data and may use everything up to the end of
		// ba. length grows by len at once, whether or not the bytes are written.
		SubArray subArray = new SubArray(this, ba, start + length, len, ba.length - start - length);
		
		length += len;
		
		return subArray;
	}
	
	/**
	 * Consume extra length that was allocated by a wrapping allocateable.
	 * @param len - the number of bytes to consume.
	 */
	public void consume(int len)
	{
		// Counts bytes that a nested allocation produced beyond what it was allocated.
		length += len;
	}
	
	public void flush() throws IOException
	{
		if (wrappable != null)
		{
			// The length goes into the 4 bytes reserved by the constructor before the parent
			// flushes, so the parent sees the final prefix. Only the growth since the last flush
			// is passed on: flushing at length 10 and again at 15 consumes 10, then 5.
			Uint32.toByteArray(length, ba, start - 4);
			
			wrappable.consume(length - consumedLength);
			wrappable.flush();
		}
		consumedLength = length;
	}
}
