package com.ixroren.transport.model.stats;

import com.ixroren.transport.data.AccountProfile;

/**
 * Packet and byte counters of one capture route, as TrafficCounter counts them: types 0 local
 * (sent), 1 all (received), 2 remote and 3 forwarded. A bridge route also carries its TCP socket
 * counts.
 */
public class BridgeStatisticsInfo extends AccountProfile
{
	private static final String KIND_KEY = "KND";

	private static final String COUNT_KEY = "CNT_";

	private static final String BYTE_COUNT_KEY = "BYT_";

	private static final String INCOMING_SOCKETS_KEY = "ISK";

	private static final String OUTGOING_SOCKETS_KEY = "OSK";

	public BridgeStatisticsInfo()
	{
	}

	public void setKind(int kind)
	{
		putInt(KIND_KEY, kind);
	}

	public void setCount(int type, int count)
	{
		putInt(COUNT_KEY + type, count);
	}

	public int getCount(int type)
	{
		return getInt(COUNT_KEY + type, 0);
	}

	public void setByteCount(int type, long count)
	{
		putLong(BYTE_COUNT_KEY + type, count);
	}

	public void setIncomingSocketCount(int count)
	{
		putInt(INCOMING_SOCKETS_KEY, count);
	}

	public int getIncomingSocketCount()
	{
		return getInt(INCOMING_SOCKETS_KEY, 0);
	}

	public void setOutgoingSocketCount(int count)
	{
		putInt(OUTGOING_SOCKETS_KEY, count);
	}

	public int getOutgoingSocketCount()
	{
		return getInt(OUTGOING_SOCKETS_KEY, 0);
	}
}
