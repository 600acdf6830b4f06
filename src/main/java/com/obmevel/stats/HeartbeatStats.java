package com.obmevel.stats;

import com.ixroren.transport.data.AccountProfile;

/**
 * Statistics of one transport channel: open time, heartbeats, reconnections, bandwidth and byte
 * counts. Direction 0 is received (in), 1 is sent (out). Byte kinds are free for the transport
 * code to choose; kind 2 is the total, which every addition also counts.
 */
public class HeartbeatStats extends AccountProfile
{
	public static final int DIRECTION_IN = 0;

	public static final int DIRECTION_OUT = 1;

	public static final int KIND_TOTAL = 2;

	private static final String OPEN_TIME_KEY = "OPEN_T";

	private static final String CLOSE_TIME_KEY = "CLOSE_T";

	private static final String RECONNECTION_KEY = "RCNX";

	private static final String COUNT_KEY = "HB_CNT_";

	private static final String LAST_TIME_KEY = "HB_LST_";

	private static final String BANDWIDTH_KEY = "BDTH_";

	private static final String BANDWIDTH_TIME_KEY = "BDTH_T_";

	/** A bandwidth measured longer ago than this is that of a channel idle since: 0 */
	private static final long BANDWIDTH_IDLE_MS = 3000;

	private static final String BYTES_KEY = "BYTES_";

	private static final String COMPRESSED_BYTES_KEY = "CBYTES_";

	private transient long[] windowStart = new long[2];

	private transient long[] windowBytes = new long[2];

	public HeartbeatStats()
	{
	}

	public void setOpenTime(long time)
	{
		putLong(OPEN_TIME_KEY, time);
	}

	public void setCloseTime(long time)
	{
		putLong(CLOSE_TIME_KEY, time);
	}

	/**
	 * The open time, 0 before the first open.
	 */
	public long getStartTime()
	{
		return getLong(OPEN_TIME_KEY, 0L);
	}

	/**
	 * Milliseconds since the open time, 0 before the first open.
	 */
	public long getElapsed()
	{
		long start = getStartTime();
		return start > 0 ? System.currentTimeMillis() - start : 0;
	}

	public int getCount(int direction)
	{
		return getInt(COUNT_KEY + direction, 0);
	}

	/**
	 * Time of the last heartbeat in that direction, 0 for never.
	 */
	public long getLastTime(int direction)
	{
		return getLong(LAST_TIME_KEY + direction, 0L);
	}

	public int getReconnectionCount()
	{
		return getInt(RECONNECTION_KEY, 0);
	}

	public int getBandwidth(int direction)
	{
		if (System.currentTimeMillis() - getLong(BANDWIDTH_TIME_KEY + direction, 0L) > BANDWIDTH_IDLE_MS)
			return 0;
		return getInt(BANDWIDTH_KEY + direction, 0);
	}

	public long getBytes(int kind, int direction)
	{
		return getLong(BYTES_KEY + kind + "_" + direction, 0L);
	}

	public long getCompressedBytes(int kind, int direction)
	{
		return getLong(COMPRESSED_BYTES_KEY + kind + "_" + direction, 0L);
	}

	/**
	 * Records one heartbeat in the given direction at the given time.
	 */
	public synchronized void countHeartbeat(int direction, long time)
	{
		putInt(COUNT_KEY + direction, getCount(direction) + 1);
		putLong(LAST_TIME_KEY + direction, time);
	}

	/**
	 * Adds the raw and compressed sizes of one transfer to its kind and to the total. The total's
	 * wired bytes also give the bandwidth (bytes per second), measured over windows of a second;
	 * with no transfer for three seconds it reads 0.
	 */
	public synchronized void addBytes(int kind, int direction, long raw, long compressed)
	{
		putLong(BYTES_KEY + kind + "_" + direction, getBytes(kind, direction) + raw);
		putLong(COMPRESSED_BYTES_KEY + kind + "_" + direction, getCompressedBytes(kind, direction) + compressed);
		if (kind != KIND_TOTAL)
		{
			addBytes(KIND_TOTAL, direction, raw, compressed);
			return;
		}
		long now = System.currentTimeMillis();
		windowBytes[direction] += compressed;
		long elapsed = now - windowStart[direction];
		if (elapsed >= 1000)
		{
			setBandwidth(direction, windowStart[direction] == 0 ? 0 : (int) (windowBytes[direction] * 1000 / elapsed));
			windowStart[direction] = now;
			windowBytes[direction] = 0;
		}
	}

	public void setBandwidth(int direction, int bandwidth)
	{
		putInt(BANDWIDTH_KEY + direction, bandwidth);
		putLong(BANDWIDTH_TIME_KEY + direction, System.currentTimeMillis());
	}
}
