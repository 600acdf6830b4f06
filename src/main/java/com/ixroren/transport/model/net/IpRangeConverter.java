package com.ixroren.transport.model.net;

import com.obmevel.net.AddressRange;
import com.obmevel.util.net.IpAddress;

/**
 * Text form of an address range, e.g. "10.0.0.10-10.0.0.50". Service and console both use this
 * class, so the form only has to match itself.
 */
public class IpRangeConverter
{
	private static final String SEPARATOR = "-";

	/**
	 * Null for a null range.
	 */
	public static String toText(AddressRange range)
	{
		String text = null;
		if (range != null)
		{
			text = IpAddress.longToIp(range.getStart()) + SEPARATOR
					+ IpAddress.longToIp(range.getEnd());
		}
		return text;
	}

	/**
	 * Fills the given range in place; null or text without two addresses gives 0-0.
	 */
	public static void fillRange(String text, AddressRange target)
	{
		long start = 0;
		long end = 0;
		if (text != null)
		{
			String[] parts = text.trim().split(SEPARATOR);
			if (parts.length == 2)
			{
				start = IpAddress.ipToLong(parts[0].trim());
				end = IpAddress.ipToLong(parts[1].trim());
			}
		}
		target.setStart(start);
		target.setEnd(end);
	}
}
