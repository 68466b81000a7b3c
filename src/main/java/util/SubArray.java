package util;

/**
 * A view of part of a byte array.
 */
public class SubArray
{
	// The object from which this was allocated.
	public final WrappableByteArray owner;

	// The byte array containing the data.
	public final byte [] ba;

	// The first byte of the data within 'ba'.
	public final int start;

	// The number of bytes allocated after 'start'.
	public final int length;

	// The number of bytes within 'ba' after 'start' that may be used.
	public final int limit;

	/**
	 * Create a <b>SubArray</b> over part of the given byte array.
	 * @param owner - the object from which this was allocated.
	 * @param ba - the byte array containing the data.
	 * @param start - the first byte of the data within <i>ba</i>.
	 * @param length - the number of bytes allocated.
	 * @param limit - the number of bytes after <i>start</i> that may be used.
	 */
	public SubArray(WrappableByteArray owner, byte [] ba, int start, int length, int limit)
	{
		this.owner = owner;
		// The array is held, not copied. Writes through this view land in the owner's bytes.
		this.ba = ba;
		this.start = start;
		this.length = length;
		// length is what was asked for; limit is how far into ba a wrapping fill may go.
		this.limit = limit;
	}
}
