/*
 * Base for workers driven by an EventTimer. A subclass supplies onTimer from TimerListener. start
 * registers the worker on its timer and starts the timer; stop halts the timer and unregisters the
 * worker. The interval starts at 30000 ms and can be changed while running, and a running timer is
 * then woken. start and stop both log through the logger field, which nothing here assigns, so
 * setLogger or a subclass must set it before start.
 */
package com.ixroren.worker;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;

public abstract class TimedWorker
	implements
		TimerListener
{

	/**
	 * 30 * 1000 = 30000 ms, that is 30 seconds.
	 */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	private EventTimer timer = new EventTimer(DEFAULT_TIMEOUT, true);

	protected ActivityLogger logger;

	/**
	 * getTimer
	 * @return EventTimer
	 */
	protected EventTimer getTimer()
	{
		return timer;
	}

	/**
	 * @param value
	 */
	protected void setTimer(EventTimer value)
	{
		// start and stop act on whichever timer is current, so swapping it while running leaves
		// this listener on the old timer.
		timer = value;
	}

	/**
	 * getLogger
	 * @return ActivityLogger
	 */
	protected ActivityLogger getLogger()
	{
		return logger;
	}

	/**
	 * @param value
	 */
	protected void setLogger(ActivityLogger value)
	{
		logger = value;
	}

	/**
	 * @param timeout
	 */
	public void setTimeout(int timeout)
	{
		timer.setInterval(timeout);
		if (timer.isRunning())
		{
			// Only a running timer is woken after the interval changes; a stopped timer just keeps
			// the new interval for its next start.
			timer.wakeup();
		}
	}

	/**
	 * getTimeout
	 * @return int
	 */
	public int getTimeout()
	{
		// The interval is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
		return (int) timer.getInterval();

	}

	/**
	 * start
	 * @return boolean
	 */
	public boolean start()
	{
		// The listener is attached before the timer starts, so the first tick already reaches
		// onTimer.
		getTimer().addListener(this);
		getTimer().start();
		logger.info("Start", "Worker started", "Timeout(ms)", Integer.valueOf(getTimeout()));
		return true;
	}

	/**
	 * stop
	 * @return boolean
	 */
	public boolean stop()
	{
		getTimer().stop();
		getTimer().removeListener(this);
		logger.info("Stopped", "Worker Stopped");
		return true;
	}

}
