package com.obmevel.util;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;

/**
 * Logs tracked packets that passed a capture filter, only when diagnostics are enabled.
 */
public class FilterLog
{
	/**
	 * a and b are the packet's two byte-array fields; localIp and remoteIp the adapter's
	 * addresses.
	 */
	public static void logPacket(Object a, Object b, byte[] localIp, byte[] remoteIp)
	{
		if (!Diagnostics.isEnabled()) return;
		Diagnostics.log("Filter: passed " + IpAddress.bytesToIp(localIp) + " <-> " + IpAddress.bytesToIp(remoteIp)
				+ " | " + describe(a) + " | " + describe(b));
	}

	private static String describe(Object o)
	{
		if (o instanceof byte[])
		{
			byte[] bytes = (byte[]) o;
			return ActivityLogger.formatBytes(bytes, 0, bytes.length);
		}
		return String.valueOf(o);
	}
}
