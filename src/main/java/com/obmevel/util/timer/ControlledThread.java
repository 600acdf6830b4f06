/*
 * Runs execute once on a single worker thread and tracks it with a volatile running flag, set by
 * start and cleared by stop or when execute returns. Because worker is never cleared, an instance
 * can be started only once, and execute must poll isRunning to end after stop.
 */
package com.obmevel.util.timer;

import com.obmevel.util.log.ActivityLogger;

import java.util.logging.Level;

public abstract class ControlledThread {
	private ActivityLogger logger = new ActivityLogger(this);
	private volatile boolean running=false;
	private WorkerThread worker=null;
	
	public ControlledThread() {
		
	}
	
	public synchronized void start() {
		if(worker==null) {
			worker=new WorkerThread();
			this.setRunning(true);
			this.worker.start();
		}else {
			// A second start, restart included, only logs and starts nothing.
			logger.log(Level.SEVERE, "Thread", "Dead Thread cannot be started.", new Exception("Dead Thread cannot be started"));
		}
	}
	public void restart() {
		 this.start();
	}
	
	private void setRunning(boolean bRun) {
		this.running=bRun;
	}
	
	public boolean isRunning() {
		return this.running;
	}
	
	public synchronized void stop() {
		if ( !this.isRunning() ) return ;
		this.setRunning(false);
		try {
			// The interrupt wakes a blocked wait or sleep inside execute; anything it throws is
			// ignored.
			this.worker.interrupt();
		}catch(Throwable e) {
		}	
	}
	
	public abstract void execute();
	
	class WorkerThread extends Thread {
		@Override
		public void run() {
			try {
				execute();
			}catch(Throwable e) {
				e.printStackTrace();
			}
			// Runs even when execute threw, so isRunning turns false whenever the worker ends.
			setRunning(false);
		}
	}
	

}
