package net.obmevel.netbios;

import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.jpcap.B.T;

/**
 * NetBIOS ports registered for logging, keyed by the packet's peer (source IP and port).
 */
public class PortRegistry
{
	private static final ConcurrentHashMap<String, Boolean> registered =
			new ConcurrentHashMap<String, Boolean>();

	private static String key(T packet)
	{
		return packet.Z() + ":" + packet.l();
	}

	/** Returns true if the packet's peer is registered */
	public static boolean isRegistered(T packet)
	{
		return registered.containsKey(key(packet));
	}

	/** Registers or unregisters the packet's peer */
	public static void setRegistered(T packet, boolean on)
	{
		if (on)
			registered.put(key(packet), Boolean.TRUE);
		else
			registered.remove(key(packet));
	}
}
