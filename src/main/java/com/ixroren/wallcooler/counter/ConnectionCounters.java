/*
 * Keeps integer tallies in the inherited profile store, one entry per key and value pair, so
 * callers can read, set or step a count without building the entry name themselves.
 */
package com.ixroren.wallcooler.counter;

import com.ixroren.transport.data.AccountProfile;

public class ConnectionCounters extends AccountProfile
{

	// IP
	public static final String KEY_IP = "IP";

	// DNS
	public static final String KEY_DNS = "DNS";

	public static final String KEY_RCV = "RCV";

	public static final String KEY_PRC = "PRC";

	// YES
	public static final String VALUE_YES = "YES";

	// NO
	public static final String VALUE_NO = "NO";

	public static final String KEY_ASSOCIATED = "ASS";

	// Each counter is stored under the key and value concatenated
	public int getCount(String key, String value)
	{
		return getInt(key + value, 0);
	}

	public void setCount(String key, String value, int count)
	{
		putInt(key + value, count);
	}

	/**
	 * Reads and then writes, so a missing entry counts up from the default 0; with KEY_IP and
	 * VALUE_YES, the entry "IPYES" goes from 0 to 1.
	 */
	public void increment(String key, String value)
	{
		setCount(key, value, getCount(key, value) + 1);
	}

	public void decrement(String key, String value)
	{
		setCount(key, value, getCount(key, value) - 1);
	}
}
