package com.obmevel.stats;

/**
 * Base of the statistics counters: remembers when counting (re)started.
 */
public class BaseCounter
{
	/** Time of the last reset in ms */
	private long startTime = System.currentTimeMillis();

	/**
	 * Restarts the counting period.
	 */
	public void reset()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * @return the time of the last reset in ms
	 */
	public long getStartTime()
	{
		return startTime;
	}
}
