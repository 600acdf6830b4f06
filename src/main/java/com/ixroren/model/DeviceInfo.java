/*
 * Typed accessors for a device record, kept in the key/value store inherited from AccountProfile.
 * Each setter writes one value under one of the key constants below, and the matching getter reads
 * it back by the same key. Text fields use putString/getString and the password uses
 * putSecret/getSecret. Address, subnet and gateway use putIpAddress/getIpAddress, the MAC uses
 * putLong, and int and boolean fields are read with an explicit fallback of 0 or false. The keys
 * are public, so changing a key's text changes which store entry every reader and writer touches.
 */
package com.ixroren.model;

import com.ixroren.transport.data.AccountProfile;

public class DeviceInfo extends AccountProfile
{

	/**
	 * Key strings for the store entries; a getter only sees what a setter wrote when both use the
	 * same constant.
	 */
	public static final String CUID_KEY = "CUID";
	public static final String CXN_ADMIN_ID_KEY = "CXN_ADMIN_ID";

	public static final String PCNAME_KEY = "PCNAME";
	public static final String NAME_KEY = "NAME";
	public static final String DESC_KEY = "DESC";
	public static final String NIC_KEY = "NIC";
	public static final String ADDRESS_KEY = "ADDRESS";
	public static final String SUBNET_KEY = "SUBNET";
	public static final String GTW_KEY = "GTW";
	public static final String MAC_KEY = "MAC";
	public static final String OS_KEY = "OS";
	public static final String LANG_KEY = "LANG";
	public static final String PASS_KEY = "PASS";
	public static final String TYPE_KEY = "TYPE";
	public static final String ILU_KEY = "ILU";
	public static final String CVS_KEY = "CVS";
	public static final String AUTO_REGISTER_IP_KEY = "ARIP";
	public static final String AUTO_REGISTER_USER_KEY = "ARUSR";

	/**
	 * @param str
	 */
	public void setCvs(String str)
	{
		putString(CVS_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getCvs()
	{
		return getString(CVS_KEY);
	}

	/**
	 * @param str
	 */
	public void setCuid(String str)
	{
		putString(CUID_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getCuid()
	{
		return getString(CUID_KEY);
	}

	/**
	 * @param b
	 */
	public void setIlu(boolean b)
	{
		putBoolean(ILU_KEY, b);
	}

	/**
	 * @return boolean
	 */
	public boolean isIlu()
	{
		// Passes false as the fallback, so a record that never had ILU written reads as false.
		return getBoolean(ILU_KEY, false);
	}

	/**
	 * @param str
	 */
	public void setPassword(String str)
	{
		// The password goes through putSecret rather than putString, and getPassword reads it back
		// through the matching getSecret call.
		putSecret(PASS_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getPassword()
	{
		return getSecret(PASS_KEY);
	}

	/**
	 * @return boolean
	 */
	public boolean hasPassword()
	{
		// True whenever getSecret returns any non-null value for PASS_KEY; no check is made on the
		// content.
		return (getPassword() != null);
	}

	/**
	 * @param str
	 */
	public void setPcName(String str)
	{
		putString(PCNAME_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getPcName()
	{
		return getString(PCNAME_KEY);
	}

	/**
	 * @param str
	 */
	public void setName(String str)
	{
		putString(NAME_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getName()
	{
		return getString(NAME_KEY);
	}

	/**
	 * @param str
	 */
	public void setDescription(String str)
	{
		putString(DESC_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getDescription()
	{
		return getString(DESC_KEY);
	}

	/**
	 * @param str
	 */
	public void setOs(String str)
	{
		putString(OS_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getOs()
	{
		return getString(OS_KEY);
	}

	/**
	 * @param str
	 */
	public void setLang(String str)
	{
		putString(LANG_KEY, str);
	}

	/**
	 * @return String
	 */
	public String getLang()
	{
		return getString(LANG_KEY);
	}

	/**
	 * @param str
	 */
	public void setNic(String str)
	{
		putString(NIC_KEY, str);
	}
	
	/**
	 * @return String
	 */
	public String getNic()
	{
		return getString(NIC_KEY);
	}

	/**
	 * The address is carried as a long and written through putIpAddress, the same path used for
	 * the gateway and the subnet.
	 */
	public void setAddress(long num)
	{
		putIpAddress(ADDRESS_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getAddress()
	{
		return getIpAddress(ADDRESS_KEY);
	}

	/**
	 * @param num
	 */
	public void setGateway(long num)
	{
		putIpAddress(GTW_KEY, num);
	}

	/**
	 * getGateway
	 * @return long
	 */
	public long getGateway()
	{
		return getIpAddress(GTW_KEY);
	}

	/**
	 * @param num
	 */
	public void setSubnet(long num)
	{
		putIpAddress(SUBNET_KEY, num);
	}

	/**
	 * @return long
	 */
	public long getSubnet()
	{
		return getIpAddress(SUBNET_KEY);
	}

	/**
	 * @param num
	 */
	public void setMac(long num)
	{
		// Unlike the address fields, the MAC is stored with plain putLong and read back with a
		// fallback of 0L.
		putLong(MAC_KEY, num);
	}

	/**
	 * getMac
	 * @return long
	 */
	public long getMac()
	{
		return getLong(MAC_KEY, 0L);
	}

	/**
	 * @param i
	 */
	public void setCxnAdminId(int i)
	{
		putInt(CXN_ADMIN_ID_KEY, i);
	}

	/**
	 * @return int
	 */
	public int getCxnAdminId()
	{
		// Reads with a fallback of 0, so an unset admin id and an id of 0 look the same to
		// callers.
		return getInt(CXN_ADMIN_ID_KEY, 0);
	}

	public void setType(int num)
	{
		putInt(TYPE_KEY, num);
	}

	/**
	 * @return int
	 */
	public int getType()
	{
		return getInt(TYPE_KEY, 0);
	}

	/**
	 * @return boolean, false when never set
	 */
	public boolean isAutoRegisterIp()
	{
		// This class defines only readers for ARIP and ARUSR, so these return true only after
		// something writes true under those keys.
		return getBoolean(AUTO_REGISTER_IP_KEY, false);
	}

	/**
	 * @return boolean, false when never set
	 */
	public boolean isAutoRegisterUser()
	{
		return getBoolean(AUTO_REGISTER_USER_KEY, false);
	}

}
