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
	 * A plain copy of a status or of statistics; null for null (for a status: no error).
	 */
	public static AccountProfile convert(AccountProfile source)
	{
		AccountProfile profile = null;
		if (source != null)
		{
			profile = new AccountProfile();
			profile.copyFrom(source);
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
