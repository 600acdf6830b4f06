package com.ixroren.hosts;

/**
 * Host name helpers.
 */
public class HostNameUtils
{
	/**
	 * Returns the first label of a host name: the text before the first '.', or the name itself
	 * when it has no dot. Null or empty names give null.
	 */
	public static String getFirstLabel(String name)
	{
		if (name == null || name.length() == 0)
			return null;
		int dot = name.indexOf('.');
		return (dot < 0) ? name : name.substring(0, dot);
	}
}
