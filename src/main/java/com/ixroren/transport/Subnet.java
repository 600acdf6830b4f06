package com.ixroren.transport;

import com.obmevel.util.net.IpAddress;
import com.obmevel.util.xml.XmlConfigurable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Routing for one subnet.
 */
public class Subnet implements XmlConfigurable
{
	private String address = null;
	private long addressValue = -1;
	private String netmask = null;
	private long netmaskValue = -1;
	
	public Subnet(String address, String netmask)
	{
		setAddress(address);
		setNetmask(netmask);
	}
	
	/**
	 * The numeric form is turned into dotted strings, then parsed back, so both forms are always
	 * stored.
	 */
	public Subnet(long address, long netmask)
	{
		this(IpAddress.longToIp(address), IpAddress.longToIp(netmask));
	}
	
	public void setAddress(String address)
	{
		this.address = address;
		this.addressValue = IpAddress.ipToLong(address);
	}
	
	public String getAddress()
	{
		return address;
	}

	public long getAddressValue()
	{
		return addressValue;
	}
	
	public void setNetmask(String netmask)
	{
		this.netmask = netmask;
		this.netmaskValue = IpAddress.ipToLong(netmask);
	}
	
	public String getNetmask()
	{
		return netmask;
	}

	public long getNetmaskValue()
	{
		return netmaskValue;
	}

	/** Check if an IP address is part of this subnet */
	public boolean isInSubnet(long ip)
	{
		return IpAddress.sameSubnet(ip, getAddressValue(), getNetmaskValue());
	}
	
	/** Check if this subnet is a full IP address */
	public boolean isHostRoute()
	{
		// A mask with all 32 bits set means the subnet is a single host.
		return getNetmaskValue() == IpAddress.MAX_IP;
	}
	
	/** Get network in a format IP##.IP##.IP##.IP## */
	public String getNetworkAddressString()
	{
		return IpAddress.longToIp(getNetworkAddress());
	}

	/** Get network based on address and mask*/
	public long getNetworkAddress()
	{
		return getAddressValue() & getNetmaskValue();
	}
	
	/** Get a network based on address and mask*/
	public long getNetworkBase()
	{
		// Same value as getNetworkAddress; getBroadcastAddress builds on this one.
		return getAddressValue() & getNetmaskValue();
	}

	/** Get the broadcast address based on network and mask */
	public long getBroadcastAddress()
	{
		return getNetworkBase() | (~ getNetmaskValue() & IpAddress.MAX_IP);
	}

	/** Check for object equality */
	@Override
	public boolean equals(Object other)
	{
		// Equality uses only the numeric address and mask, not the original strings.
		if (other instanceof Subnet)
		{
			Subnet os = (Subnet) other;
			return getAddressValue() == os.getAddressValue() &&
			       getNetmaskValue() == os.getNetmaskValue();
		}
		return false;
	}
	
	/* XmlConfigurable implementation */
	public static final String TAG_NETWORK= "Network";
	/** Network XML attributes names */
	public static final String ATTR_NETWORK = "Network";
	public static final String ATTR_NETMASK = "Netmask";
	
	/** Get entry tag name */
	@Override
	public String getTypeName() { return TAG_NETWORK; }

	/** Save the entry to an XML document */
	@Override
	public void saveConfig(Document doc, Element e)
	{
	}
	
	/** Load the entry from an XML document */
	@Override
	public void loadConfig(Document doc, Element e)
	{
	}
}
