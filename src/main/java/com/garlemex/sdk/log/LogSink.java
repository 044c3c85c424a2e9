package com.garlemex.sdk.log;

/**
 * Interface to implement to receivet the records of the logs.
 */
public interface LogSink {

	/** Clear the queue of records. */
	public void clear();

	/**
	 * Add a new LogRecord to send.
	 * 
	 * @param logRecord
	 *            the logRecord to send
	 */
	public void add(LogRecord logRecord);

	/**
	 * Start the thread if needed.
	 */
	public void start();
}
