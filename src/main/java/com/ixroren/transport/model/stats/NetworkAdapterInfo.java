package com.ixroren.transport.model.stats;

import com.ixroren.transport.data.AccountProfile;

/**
 * A network adapter as the router sees it. Addresses are longs.
 */
public class NetworkAdapterInfo extends AccountProfile
{
	private static final String IP_ADDRESS_KEY = "IP";

	private static final String SUBNET_MASK_KEY = "MSK";

	private static final String MAC_ADDRESS_KEY = "MAC";

	private static final String GATEWAY_ADDRESS_KEY = "GTW";

	private static final String NAME_KEY = "NAME";

	private static final String DESCRIPTION_KEY = "DESC";

	private static final String COMPUTER_NAME_KEY = "PCNAME";

	public NetworkAdapterInfo()
	{
	}

	public void setIpAddress(long ipAddress)
	{
		putLong(IP_ADDRESS_KEY, ipAddress);
	}

	public long getIpAddress()
	{
		return getLong(IP_ADDRESS_KEY, 0L);
	}

	public void setSubnetMask(long subnetMask)
	{
		putLong(SUBNET_MASK_KEY, subnetMask);
	}

	public long getSubnetMask()
	{
		return getLong(SUBNET_MASK_KEY, 0L);
	}

	public void setMacAddress(long macAddress)
	{
		putLong(MAC_ADDRESS_KEY, macAddress);
	}

	public long getMacAddress()
	{
		return getLong(MAC_ADDRESS_KEY, 0L);
	}

	public void setGatewayAddress(long gatewayAddress)
	{
		putLong(GATEWAY_ADDRESS_KEY, gatewayAddress);
	}

	public long getGatewayAddress()
	{
		return getLong(GATEWAY_ADDRESS_KEY, 0L);
	}

	public void setName(String name)
	{
		putString(NAME_KEY, name);
	}

	public String getName()
	{
		return getString(NAME_KEY);
	}

	public void setDescription(String description)
	{
		putString(DESCRIPTION_KEY, description);
	}

	public String getDescription()
	{
		return getString(DESCRIPTION_KEY);
	}

	public void setComputerName(String computerName)
	{
		putString(COMPUTER_NAME_KEY, computerName);
	}

	public String getComputerName()
	{
		return getString(COMPUTER_NAME_KEY);
	}

	/**
	 * True when both the MAC and the IP address are set, as NetworkAdapter.isValid.
	 */
	public boolean isValid()
	{
		return getMacAddress() > 0 && getIpAddress() > 0;
	}
}
