package com.obmevel.connection;

/**
 * Target of a channel: the address and port that the channel connects to.
 */
public class ThrottleInfo
{
	/** IPv4 address */
	private long address = 0;

	/** Port */
	private int port = 0;

	/** Set the target address and port */
	public void set(long address, int port)
	{
		this.address = address;
		this.port = port;
	}

	public long getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}
}
