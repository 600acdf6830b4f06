package com.ixroren.network.address;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.dhcp.DhcpLease;

/**
 * The address a bridge uses on the local network and how it was obtained: 0 Static, 1 DHCP,
 * 2 Zero Conf. A DHCP address carries its lease as a nested profile.
 */
public class AddressInfo extends AccountProfile
{
	public static final int CONFIG_STATIC = 0;
	public static final int CONFIG_DHCP = 1;
	public static final int CONFIG_ZERO_CONF = 2;

	private static final String KEY_IP_ADDRESS = "IP";
	private static final String KEY_CONFIG_TYPE = "CTP";
	private static final String KEY_LEASE = "LSE";

	public long getIpAddress()
	{
		return getLong(KEY_IP_ADDRESS, 0L);
	}

	public void setIpAddress(long ip)
	{
		putLong(KEY_IP_ADDRESS, ip);
	}

	public int getConfigType()
	{
		return getInt(KEY_CONFIG_TYPE, CONFIG_STATIC);
	}

	public void setConfigType(int type)
	{
		putInt(KEY_CONFIG_TYPE, type);
	}

	/** The lease, or null when there is none (static address) */
	public DhcpLease getLeaseInfo()
	{
		DhcpLease lease = new DhcpLease();
		lease.reset();
		return readInto(KEY_LEASE, lease) ? lease : null;
	}

	/** Sets the lease; null removes it */
	public void setLeaseInfo(DhcpLease lease)
	{
		putProfile(KEY_LEASE, lease);
	}
}
