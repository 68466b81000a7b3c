package connect;

/**
 * The number of bytes a flow-control window of a channel still holds.
 */
public class WindowSize {

	private long value;
	
	public WindowSize()
	{
		this(0);
	}
	
	public WindowSize(long value)
	{
		this.value = value;
	}
	
	/**
	 * Wakes every waiter, since each may be waiting for a different size.
	 */
	public synchronized void increase(long size)
	{
		value += size;
		notifyAll();
	}
	
	/**
	 * Takes size bytes from the window, waiting until the window holds them.
	 */
	public synchronized void decrease(long size) throws InterruptedException
	{
		// A loop, not an if: another waiter may take the bytes first once woken.
		while (value < size)
		{
			wait();
		}
		value -= size;
	}
	
	public synchronized long value()
	{
		return value;
	}
}
