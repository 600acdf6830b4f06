/*
 * Abstract holder that starts and stops a set of TimedWorker instances. start first runs the
 * subclass's prepare, then starts every worker in the list in order. stop stops each worker and
 * then empties the list, so a later start has only the workers that prepare adds again. Adding,
 * removing and clearing lock on the Vector itself.
 */
package com.ixroren.worker;

import com.obmevel.util.log.ActivityLogger;

import java.util.Vector;

public abstract class WorkerPool
{

	private Vector<TimedWorker> workers = new Vector<TimedWorker>();
	/**
	 * The logger is built with the pool instance, so subclasses get one without extra setup.
	 */
	protected ActivityLogger logger = new ActivityLogger(this);

	protected abstract void prepare();

	protected void addWorker(TimedWorker w)
	{
		// A null worker is ignored rather than stored.
		if (w != null)
		{
			synchronized (workers)
			{
				workers.add(w);
			}
		}
	}

	protected boolean removeWorker(TimedWorker w)
	{
		if (w != null)
		{
			synchronized (workers)
			{
				// Returns whether the worker was present; a null argument returns false.
				return workers.remove(w);
			}
		}
		return false;
	}

	protected void clearWorkers()
	{
		synchronized (workers)
		{
			workers.clear();
		}
	}

	/**
	 * start
	 */
	public void start()
	{
		// prepare runs before the loop, so workers it adds are started in the same call.
		prepare();
		for (TimedWorker worker : workers)
		{
			startWorker(worker);
		}
	}

	/**
	 * stop
	 */
	public void stop()
	{
		for (TimedWorker worker : workers)
		{
			stopWorker(worker);
		}
		// Clearing happens only after every worker has been stopped.
		clearWorkers();
	}

	/**
	 * startWorker
	 * @param worker
	 */
	protected void startWorker(TimedWorker worker)
	{
		worker.start();
	}

	/**
	 * stopWorker
	 * @param worker
	 */
	protected void stopWorker(TimedWorker worker)
	{
		worker.stop();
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

}
