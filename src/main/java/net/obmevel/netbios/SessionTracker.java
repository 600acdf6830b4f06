package net.obmevel.netbios;

import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.jpcap.B.T;

/**
 * Tracked NetBIOS sessions, keyed by the packet's peer (source IP and port). The value is the
 * address last seen for the session.
 */
public class SessionTracker
{
	private static final ConcurrentHashMap<String, Long> sessions =
			new ConcurrentHashMap<String, Long>();

	private static String key(T packet)
	{
		return packet.Z() + ":" + packet.l();
	}

	/** Returns true if the packet belongs to a tracked session */
	public static boolean isSession(T packet)
	{
		return sessions.containsKey(key(packet));
	}

	/** Returns the address remembered for the packet's session, 0 if none */
	public static long getPort(T packet)
	{
		Long value = sessions.get(key(packet));
		return (value != null) ? value.longValue() : 0;
	}

	/** Tracks the packet's session with the given address */
	public static void setPort(T packet, long value)
	{
		sessions.put(key(packet), value);
	}
}
