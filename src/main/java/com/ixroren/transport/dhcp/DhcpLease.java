package com.ixroren.transport.dhcp;

import com.ixroren.transport.data.AccountProfile;

/**
 * A DHCP lease, kept as store entries so that it can travel over JMX inside an AddressInfo.
 * Addresses are IPv4 values as long.
 */
public class DhcpLease extends AccountProfile
{
	private static final String KEY_IP_ADDRESS = "IP";
	private static final String KEY_SUBNET_MASK = "MSK";
	private static final String KEY_LEASE_TIME = "LTM";
	private static final String KEY_LEASE_START = "LST";
	private static final String KEY_SERVER_IP = "SRV";
	private static final String KEY_RENEW_COUNT = "RNW";

	/** A new lease starts now */
	public DhcpLease()
	{
		setLeaseStart(System.currentTimeMillis());
	}

	public void setIpAddress(long ip)
	{
		putLong(KEY_IP_ADDRESS, ip);
	}

	public long getIpAddress()
	{
		return getLong(KEY_IP_ADDRESS, 0L);
	}

	public void setSubnetMask(long mask)
	{
		putLong(KEY_SUBNET_MASK, mask);
	}

	public long getSubnetMask()
	{
		return getLong(KEY_SUBNET_MASK, 0L);
	}

	/** Lease time in seconds (option 51); -1 = none */
	public void setLeaseTime(long seconds)
	{
		putLong(KEY_LEASE_TIME, seconds);
	}

	/** Lease time in seconds; -1 = none */
	public long getLeaseTime()
	{
		return getLong(KEY_LEASE_TIME, -1L);
	}

	/** Start of the lease in ms */
	public void setLeaseStart(long ms)
	{
		putLong(KEY_LEASE_START, ms);
	}

	/** End of the lease in ms since the epoch: start + lease time (the start when there is none) */
	public long getLeaseEnd()
	{
		long seconds = getLeaseTime();
		return getLong(KEY_LEASE_START, 0L) + (seconds > 0 ? seconds * 1000 : 0);
	}

	/** Address of the DHCP server; 0 = unknown */
	public void setServerIp(long ip)
	{
		putLong(KEY_SERVER_IP, ip);
	}

	public long getServerIp()
	{
		return getLong(KEY_SERVER_IP, 0L);
	}

	/** Records a renewal; the end follows from the start and lease time set before */
	public void update()
	{
		putInt(KEY_RENEW_COUNT, getRenewCount() + 1);
	}

	/** Number of renewals */
	public int getRenewCount()
	{
		return getInt(KEY_RENEW_COUNT, 0);
	}
}
