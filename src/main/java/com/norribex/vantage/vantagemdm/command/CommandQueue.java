package com.norribex.vantage.vantagemdm.command;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded command buffer between the CommandFetcher and the threads that process incoming commands.
 * Clients of this class should use the blocking enqueue() and dequeue() methods for safe concurrent access to the command queue.
 * 
 */
public class CommandQueue {

	/**
	 * Fixed capacity of 30. put blocks the fetcher while the queue is full.
	 */
	private ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(30);

	/**
	 * Blocking enqueue command in backend queue
	 * 
	 * @param cmd
	 *            String command to enqueue
	 */
	public void enqueue(String cmd) {
		try {
			// If interrupted while waiting, the command is dropped without notice.
			queue.put(cmd);

		} catch (Exception ex) {

		}

	}// end method

	/**
	 * Blocking dequeue command from backend queue
	 * 
	 * @return String object represent a command
	 */
	public String dequeue() {
		String cmd = null;
		try {
			// Blocks until a command is available. Returns null if interrupted.
			cmd = queue.take();

		} catch (Exception ex) {

		}

		return cmd;

	}// end method

}// end class
