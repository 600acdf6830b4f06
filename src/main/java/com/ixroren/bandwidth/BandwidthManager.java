package com.ixroren.bandwidth;

import com.obmevel.connection.bandwidth.ThrottleControl;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.log.ActivityLogger;

import java.util.logging.Level;

/**
 * Manage the bandwidth for open sockets
 */
public class BandwidthManager implements ThrottleControl
{
	/** Logging */
	private final ActivityLogger log = new ActivityLogger("com.ixroren.C.A");

	/** Global quota state */
	private QuotaState quota = new QuotaState();
	
	/** Constructor */
	public BandwidthManager()
	{
	}

	/* -----------------------------------------------------------------------
	 * Interface
	 * -----------------------------------------------------------------------*/

	/* ThrottleControl SPI */
	/** Release bandwidth manager and throttle info*/
	public void release() {}
	
	/** Get bandwidth quota state */
	public QuotaState getState()
	{
		return quota;
	}

	/** Set bandwidth quota */
	public void setQuota(int quota) 
	{
		// This sets only the global state; per-client limits live in the QuotaState passed to
		// throttle.
		getState().setQuota(quota); 
	}

	/** Get bandwidth quota */
	public int getQuota() 
	{
		return getState().getQuota();
	}
	
	/**
	 * Throttle the maximum amount of network traffic.
	 * Sleep when the quota used for the current second is reached.
	 */
	public void throttle(QuotaState clientThrottleInfo, boolean send, int transferSize) 
	{	
		// Throttle global state
		throttleState(getState(), send, transferSize);
		
		// Throttle client state
		throttleState(clientThrottleInfo, send, transferSize);	
	}
		
	/**
	 * Throttle the maximum amount of network traffic.
	 * Sleep when the quota used for the current second is reached.
	 */
	private void throttleState(QuotaState state, boolean send, int transferSize) 
	{
		// Quota not defined
		if (state.getQuota() == 0)
			return;
	
		// Every caller throttling the same state serializes on it, and a caller that sleeps below
		// still holds the monitor, so other transfers on that state wait too.
		synchronized(state)
		{
			// Get throttle state
			long lLastMilis = state.getLastTime();
			long lTimeMilis = System.currentTimeMillis();
			int iPreviousIOSize = state.getPending();
			int quota = state.getQuota();
				
	        // Init throttle info
			if (lLastMilis == 0 || lLastMilis > lTimeMilis)
			{
				// On the first call, or if the clock went backwards, this only starts the window;
				// the current transfer is not delayed.
				state.setPending(0);
				state.setLastTime(lTimeMilis);
				return;
			}
            
	        // Get elapsed time
	        int iElapsedMilis = (int)(lTimeMilis - lLastMilis);
	
			// Get current throttle state
			int iIOSize = transferSize;			
			int iActualMaxDataSize = iPreviousIOSize + iIOSize;
	
			// Get max data allowed
			int iAllowedDataSize = 0;
			// After more than one second the allowance is one full quota; otherwise it is
			// quota/1000 per elapsed ms, using integer division. Example: quota 50000, 200 ms
			// gives 50 * 200 = 10000. A quota under 1000 gives 0 for any window up to one second.
			if (iElapsedMilis > 1000)
				iAllowedDataSize = quota;
			else
				iAllowedDataSize = (quota/1000) * iElapsedMilis; 

			// Compute quota used to send the current message
			// Compute if user exceeded is current quota to sleep
			if (iAllowedDataSize > iActualMaxDataSize)
			{
				// Unused allowance becomes ms and moves the last time back by that much, so it
				// carries into the next call. Example: quota 10000, surplus 2000 gives 200 ms. A
				// carry above one second is dropped.
				int iTime = (int) (1000L * (iAllowedDataSize - iActualMaxDataSize) / quota);
				if (iTime > 1000) iTime = 0;
				state.setPending(0);
				state.setLastTime(System.currentTimeMillis() - iTime);
			}
			else
			{
	            // data to send is bigger than quota, wait some time
				int iTime = (int) (1000L * (iActualMaxDataSize - iAllowedDataSize) / quota);
				// Excess data becomes a sleep in ms, capped at one second. Example: excess 5000 at
				// quota 10000 gives 500 ms.
				if (iTime > 1000) iTime = 1000;
				
				// Sleep the exceeded quota amount
				if (iTime > 0)
				{
					Diagnostics.sleep(iTime);
					// Log
					if (log.isLoggable(Level.FINEST))
					{
						log.verbose("BandwidthManager", "Quota Exceeded", 
							new String[] { "Time", "lLastMilis", "lTimeMilis", "iElapsedMilis", "iAllowedDataSize", "iIOSize" },
							new Object[] { iTime, lLastMilis, lTimeMilis, iElapsedMilis, iAllowedDataSize, iActualMaxDataSize });
					}
				}
	
				// Update quota
				state.setPending(0);
				state.setLastTime(System.currentTimeMillis());
			}
		}
	}
}
