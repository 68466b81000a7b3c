/*
 * Checks two channel rules: a returned channel number is handed out again before any higher one,
 * and a window decrease blocks until an increase covers it.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arch.Uint32;

import org.junit.Test;

public class ChannelRulesTest {

	@Test
	public void channelNumbersHandAReturnedNumberOutAgain() {
		ChannelNumbers numbers = new ChannelNumbers();
		assertEquals(0, numbers.poll().longValue());
		assertEquals(1, numbers.poll().longValue());
		assertEquals(2, numbers.poll().longValue());
		assertTrue(numbers.add(new Uint32(1)));
		assertEquals(1, numbers.poll().longValue());
		assertEquals(3, numbers.poll().longValue());
	}

	@Test(timeout = 10000)
	public void windowDecreaseWaitsForAnIncrease() throws Exception {
		final WindowSize window = new WindowSize(10);
		Thread writer = new Thread() {
			public void run() {
				try {
					window.decrease(100);
				} catch (InterruptedException e) {
				}
			}
		};
		writer.start();
		// Waits 200 ms, after which the writer must still be blocked.
		writer.join(200);
		assertTrue("waits while the window is too small", writer.isAlive());
		// The window goes from 10 to 210, and the waiting decrease of 100 then proceeds, leaving
		// 110.
		window.increase(200);
		writer.join();
		assertEquals(110, window.value());
	}
}
