package com.ixroren.model;

import com.ixroren.transport.data.AccountProfile;

/**
 * Per-session record: connection id, status and start/stop times in the store.
 */
public class SessionInfo extends AccountProfile
{

	public static final String CID_KEY = "CID";
	public static final String STATUS_KEY = "STATUS";
	public static final String START_KEY = "START";
	public static final String STOP_KEY = "STOP";

	public static final int STATUS_VALUE_1 = 1;
	public static final int STATUS_VALUE_2 = 2;

	public void setCid(int i)
	{
		putInt(CID_KEY, i);
	}

	/**
	 * getCid
	 * @return int
	 */
	public int getCid()
	{
		return getInt(CID_KEY, 0);
	}

	/**
	 * @param i
	 */
	public void setStatus(int i)
	{
		putInt(STATUS_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getStatus()
	{
		// An unset status reads as STATUS_VALUE_2; the cid, start and stop read 0.
		return getInt(STATUS_KEY, STATUS_VALUE_2);
	}

	/**
	 * @param num
	 */
	public void setStart(long num)
	{
		putLong(START_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getStart()
	{
		return getLong(START_KEY, 0L);
	}

	/**
	 * @param num
	 */
	public void setStop(long num)
	{
		putLong(STOP_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getStop()
	{
		return getLong(STOP_KEY, 0L);
	}

}
