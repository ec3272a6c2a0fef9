package com.norribex.vantage.vantagemdm.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandQueueTest {

	@Test
	public void commandsLeaveInTheOrderTheyCame() throws Exception {
		CommandQueue queue = new CommandQueue();
		Thread fetcher = new Thread(() -> {
			for (int i = 0; i < 40; i++) {
				queue.enqueue("cmd" + i); // more than the 30 it holds: blocks until the processor takes
			}
			queue.enqueue("STOP");
		});
		fetcher.start();
		for (int i = 0; i < 40; i++) {
			assertEquals("cmd" + i, queue.dequeue());
		}
		assertEquals("STOP", queue.dequeue());
		fetcher.join(5000);
	}
}
