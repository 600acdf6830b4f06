/*
 * Calls each registered TimerListener's onTimer after each interval, once or repeatedly. start
 * creates a TimerThread, a ControlledThread whose execute waits on a lock and then fires the
 * listeners unless a reset arrived during the wait. stop ends and drops that thread, so the next
 * start builds a fresh one; reset and wakeup act only while a thread exists. Interval, repeat and
 * the listener list are read by the running thread, so changes take effect on its next pass.
 */
package com.obmevel.util.timer;

import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.log.ActivityLogger;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

public class EventTimer {
	private ActivityLogger logger= new ActivityLogger(this);	
	private long interval=500;
	private boolean repeat=false;
	private TimerThread thread=null;
    private Vector<TimerListener> listeners=new Vector<TimerListener>();
		
	/**
	 * Read once when a TimerThread starts, so a later change affects only the next start.
	 */
	private boolean skipNext=false;
	
	public EventTimer(boolean repeat) {
		this.repeat=repeat;
	}
	
	/**
	 * skipNext requests that the first wait is skipped when the timer is started
	 */
	public EventTimer(boolean repeat, boolean skipNext) {
		this.repeat=repeat;
		this.skipNext=skipNext;
	}
	
	
	public EventTimer(long interval, boolean repeat) {
		this.interval=interval;
		this.repeat=repeat;
	}

	public void requestSkip(boolean skipNext) {
		
		this.skipNext=skipNext;
	}
	
	public void setInterval(long interval) {
		this.interval=interval;
	}
	
	public long getInterval() {
		return this.interval;
	}
	
	public void setRepeat(boolean repeat) {
		this.repeat=repeat;
	}
	
	public boolean isRepeat() {
		return this.repeat;
	}
	
	public synchronized void start() {
		if(thread==null) {
			thread=new TimerThread();
			thread.start();
		}
	}
	
	public boolean isRunning() {
		if (thread==null) return false;
		return thread.isRunning();
	}
	
	public synchronized void stop() {
		if(thread!=null) {
			// The reset request after stop wakes a pending wait, so the thread sees running as
			// false and leaves its loop without firing listeners.
			thread.stop();
			thread.requestReset();
			thread=null;
		}
	}
	
	public void reset() {
		// A local copy, so a concurrent stop that sets thread to null cannot make the call below
		// fail.
		TimerThread activeThread=thread;
		
		if(activeThread==null) {
			logger.log(Level.WARNING, "Timer", "Reset Failed: Timer not started", new IOException("Reset Failed: Timer not started"));
		}else {
			activeThread.requestReset();
		}
	}

	public void wakeup() {
		if(thread==null) {
			logger.log(Level.WARNING, "Timer", "Wakeup Failed: Timer not started", new IOException("Wakeup Failed: Timer not started"));
		}else {
			thread.wakeup();
		}
	}
	
	public void addListener(TimerListener listener) {
		// A listener already present, by equals, is not added twice.
		if(!this.listeners.contains(listener)) 
		    this.listeners.addElement(listener);
	}
	
	public void removeListener(TimerListener listener) {
		this.listeners.remove(listener);
	}
	

	class TimerThread extends  ControlledThread {
		private final Object lock = new Object();
		private boolean resetPending=false;
		private DateFormatter formatter=new DateFormatter();
		
		// wakes the waiting thread without notifying the listeners
		public void requestReset() {
			 // Set before notifying so the woken thread sees it when it checks resetPending.
			 resetPending=true;
			 synchronized(lock) {
				 lock.notifyAll();
			 }
		}
		
		// wakes the waiting thread and notifies the listeners
		public void wakeup() {
			resetPending=false;
			synchronized(lock) {
				 lock.notifyAll();
			 }
		}
		private void waitInterval(long milliSeconds) {
	         synchronized(lock) {
		         try {
			         // An interval of 0 or less waits until a notify or an interrupt; an interrupt
			         // is swallowed and the loop rechecks isRunning.
			         if(milliSeconds>0) lock.wait(milliSeconds);
			         else lock.wait();
		        }catch(InterruptedException e) {
		        }
	        } 
		}
	
		/**
		 * Each pass clears resetPending, waits, and fires listeners only if still running and no
		 * reset arrived; repeat is read after each pass, so a one-shot timer ends after its first
		 * wait. For example, with interval 500, a reset at 200 ms ends that wait without firing
		 * and, when repeating, starts a new 500 ms wait.
		 */
		@Override
		public void execute() {		
			boolean skipNextWaiting=skipNext;
			 while(this.isRunning()) {
				 this.resetPending=false;
				 if(!skipNextWaiting)
					 this.waitInterval(interval);
				 skipNextWaiting=false;
				 if(this.isRunning()) {
				     if(!resetPending) {
				    	     try {
				    	 	// Listeners are read by index each pass, so ones added after start are
				    	 	// included; an exception from one skips the rest for this pass.
				    	 	for(int i=0; i<listeners.size(); i++) {
				    	 	 TimerListener listener=listeners.elementAt(i);
				    	 	 listener.onTimer();
				    	 	}
				    	 }catch(Throwable e) {
				    		 Date currentTime=new Date(System.currentTimeMillis());
					    	 String strTime=formatter.formatTimestamp(currentTime);
					    	 System.err.println(strTime + " | Timer.onTimer() threw uncaught Exception: " +e.getMessage());
					    	 e.printStackTrace(System.err);
				    	 }
				     }
				 }
			 if(!repeat)break;
		 }
	 }
	
	}
}
