package util;

import java.util.BitSet;

/**
 * A pool of numbers that always hands out the lowest number not in use.
 */
public class LowestLong
{
	// The numbers in use.
	private final BitSet inUse = new BitSet();

	/**
	 * Take the lowest number not in use, 0 first.
	 * @return The number, now in use.
	 */
	public synchronized long poll()
	{
		// With 0, 1 and 2 in use and 1 given back, this hands out 1 and then 3.
		int number = inUse.nextClearBit(0);
		inUse.set(number);
		return number;
	}

	/**
	 * Give a number back so that it is handed out again.
	 * @param number - the number no longer in use.
	 * @return true if the number was in use.
	 */
	public synchronized boolean add(long number)
	{
		// A number that was never handed out returns false and changes nothing.
		boolean wasInUse = inUse.get((int)number);
		inUse.clear((int)number);
		return wasInUse;
	}
}
