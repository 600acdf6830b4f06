package com.obmevel.stats;

/**
 * Base of the statistics counters.
 */
public class BaseCounter
{
	/**
	 * Restarts the counting period.
	 */
	public void reset()
	{
	}
}
