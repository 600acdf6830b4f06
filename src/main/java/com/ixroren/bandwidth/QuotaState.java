package com.ixroren.bandwidth;

/**
 * Bandwidth Quota
 */
public class QuotaState 
{
	/* -----------------------------------------------------------------------
	 * Context
	 * -----------------------------------------------------------------------*/
	/** Max allowed bandwidth quota */
	private int quota = 0;
	
	/** Last throttle time value in ms */
	private long lastTime = 0;

	/** Transfer size pending from the previous cycle */
	private int pending = 0;

	/** Lock on bandwidth limitation object */
	private final Object sendLock = new Object();
	/** Lock on bandwidth limitation object */
	private final Object receiveLock = new Object();

	/* -----------------------------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------------------------*/

	/**
	 * Constructor
	 */
	public QuotaState()
	{
	}

	/* -----------------------------------------------------------------------
	 * Bandwidth Quota Interface
	 * -----------------------------------------------------------------------*/

	/** Set bandwidth quota value */
	public void setQuota(int quota) 
	{ 
		// Check for valid data and update it
		if (quota < 0)
			quota = 0;
		// Negative values become 0, which BandwidthManager treats as no limit.
		this.quota = quota; 
	}

	/** Get bandwidth quota value */
	public int getQuota() 
	{ 
		return quota; 
	}
	
	/** Set last time the state was throttled in ms */
	public void setLastTime(long lastTime) 
	{
		// 0 means never throttled; BandwidthManager then restarts the window instead of
		// throttling.
		this.lastTime = lastTime; 
	}
	
	/** Get last time the state was throttled in ms */
	public long getLastTime() 
	{
		return lastTime;
	}

	/** Set pending transfer size */
	public void setPending(int pending) 
	{ 
		// BandwidthManager resets this to 0 on every throttled call.
		this.pending = pending; 
	}
	
	/** Get pending transfer size */
	public int getPending()
	{
		return pending;
	}

	/** Lock according to direction */
	public Object getLock(boolean isSend)
	{
		// Separate lock objects per direction; BandwidthManager synchronizes on the state itself,
		// not on these.
		return isSend ? sendLock : receiveLock; 
	}
}
