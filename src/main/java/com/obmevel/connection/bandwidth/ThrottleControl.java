package com.obmevel.connection.bandwidth;

import com.ixroren.bandwidth.QuotaState;

/**
 * Bandwidth throttling SPI, implemented by BandwidthManager.
 */
public interface ThrottleControl
{
	/** Release bandwidth manager and throttle info */
	void release();

	/** Get the global quota state */
	QuotaState getState();

	/** Set bandwidth quota (0 = no limit) */
	void setQuota(int quota);

	/** Get bandwidth quota */
	int getQuota();

	/** Sleep when the quota of the global state or of the given client state is used up */
	void throttle(QuotaState clientThrottleInfo, boolean send, int transferSize);
}
