package com.obmevel.net;

/**
 * A range of IPv4 addresses, both ends included, as longs.
 */
public class AddressRange
{
	private long start = 0;

	private long end = 0;

	public AddressRange()
	{
	}

	public long getStart()
	{
		return start;
	}

	public void setStart(long start)
	{
		this.start = start;
	}

	public long getEnd()
	{
		return end;
	}

	public void setEnd(long end)
	{
		this.end = end;
	}
}
