package com.ixroren.hosts;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Host name to address table used as DnsManager's whitelist and filled by the bridge's host
 * registrations. Names are compared ignoring case. The table is kept in memory only; the system
 * hosts file is not written.
 */
public class HostsFileEditor
{
	/** Lower-case host name to IPv4 address */
	private final Hashtable<String, Long> entries = new Hashtable<String, Long>();

	public HostsFileEditor()
	{
	}

	private static String key(String name)
	{
		return name.toLowerCase(Locale.ROOT);
	}

	/** Removes every entry */
	public void removeAllEntries()
	{
		entries.clear();
	}

	/** Returns true if the name has an entry (ignoring case); false for null */
	public boolean hasEntry(String name)
	{
		return name != null && entries.containsKey(key(name));
	}

	/** Adds or replaces the entry of a name */
	public void addEntry(String name, long ip)
	{
		if (name != null)
			entries.put(key(name), ip);
	}

	/** Removes the entry of a name, if any */
	public void removeEntry(String name)
	{
		if (name != null)
			entries.remove(key(name));
	}
}
