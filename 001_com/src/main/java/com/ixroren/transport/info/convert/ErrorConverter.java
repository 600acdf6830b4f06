package com.ixroren.transport.info.convert;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.transport.data.AccountProfile;

/**
 * Converts statuses and channel statistics to the plain profiles the beans send, and back on the
 * client side. Each conversion copies the store entries.
 */
public class ErrorConverter
{
	/**
	 * Null for a null status (no error).
	 */
	public static AccountProfile convert(OperationStatus status)
	{
		AccountProfile profile = null;
		if (status != null)
		{
			profile = new AccountProfile();
			profile.copyFrom(status);
		}
		return profile;
	}

	public static AccountProfile convert(HeartbeatStats stats)
	{
		AccountProfile profile = null;
		if (stats != null)
		{
			profile = new AccountProfile();
			profile.copyFrom(stats);
		}
		return profile;
	}

	/**
	 * Null for a null profile, that is, no last error.
	 */
	public static OperationStatus toStatus(AccountProfile profile)
	{
		OperationStatus status = null;
		if (profile != null)
		{
			status = new OperationStatus();
			status.copyFrom(profile);
		}
		return status;
	}

	/**
	 * Refills the given instance, so references to it see the new values. A null source leaves it
	 * unchanged.
	 */
	public static void fill(AccountProfile src, HeartbeatStats target)
	{
		if (src != null)
		{
			target.reset();
			target.copyFrom(src);
		}
	}
}
