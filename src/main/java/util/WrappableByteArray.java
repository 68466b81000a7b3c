package util;

import java.io.IOException;

/**
 * A byte array from which parts can be allocated to be filled in later.
 */
public interface WrappableByteArray
{
	/**
	 * Allocates <i>len</i> number of bytes from the available bytes of <i>this</i>.
	 * @param len - the number of bytes to allocate.
	 * @return The <b>SubArray</b> over the allocated bytes.
	 */
	public SubArray allocate(int len);

	/**
	 * Consume extra length that was filled in by a wrapping allocation.
	 * @param len - the number of bytes to consume.
	 */
	public void consume(int len);

	/**
	 * Takes over what was filled in by the wrapping allocations.
	 * @throws IOException on a failure writing the data.
	 */
	public void flush() throws IOException;
}
