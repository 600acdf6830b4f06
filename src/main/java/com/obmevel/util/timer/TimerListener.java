package com.obmevel.util.timer;

/**
 * Called by an EventTimer on its own thread after each interval.
 */
public interface TimerListener
{
	void onTimer();
}
