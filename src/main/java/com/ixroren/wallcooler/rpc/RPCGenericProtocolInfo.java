package com.ixroren.wallcooler.rpc;

import com.ixroren.transport.data.AccountProfile;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The JMX transfer form of a generic store: the entries as two parallel arrays of keys and values.
 * Nested profiles and lists are already text inside the store, so the form stays flat. Keys and
 * values are the only properties, which keeps the type reconstructible by the MXBean mapping.
 */
public class RPCGenericProtocolInfo
{
	private String[] keys = new String[0];

	private String[] values = new String[0];

	public RPCGenericProtocolInfo()
	{
	}

	public String[] getKeys()
	{
		return keys;
	}

	public void setKeys(String[] keys)
	{
		this.keys = keys;
	}

	public String[] getValues()
	{
		return values;
	}

	public void setValues(String[] values)
	{
		this.values = values;
	}

	/**
	 * Null for a null profile.
	 */
	public static RPCGenericProtocolInfo toRPCGenericInfo(AccountProfile profile)
	{
		RPCGenericProtocolInfo info = null;
		if (profile != null)
		{
			Hashtable<String, String> parameters = profile.getParameters();
			synchronized (parameters)
			{
				String[] k = new String[parameters.size()];
				String[] v = new String[parameters.size()];
				int i = 0;
				for (Enumeration<String> e = parameters.keys(); e.hasMoreElements(); i++)
				{
					k[i] = e.nextElement();
					v[i] = parameters.get(k[i]);
				}
				info = new RPCGenericProtocolInfo();
				info.setKeys(k);
				info.setValues(v);
			}
		}
		return info;
	}

	/**
	 * Null for a null array; null elements stay null.
	 */
	public static RPCGenericProtocolInfo[] toRPCGenericInfoList(AccountProfile[] list)
	{
		RPCGenericProtocolInfo[] infos = null;
		if (list != null)
		{
			infos = new RPCGenericProtocolInfo[list.length];
			for (int i = 0; i < list.length; i++)
			{
				infos[i] = toRPCGenericInfo(list[i]);
			}
		}
		return infos;
	}

	/**
	 * A new plain profile, or null for a null info.
	 */
	public static AccountProfile toGenericInfo(RPCGenericProtocolInfo info)
	{
		AccountProfile profile = null;
		if (info != null)
		{
			profile = new AccountProfile();
			toGenericInfo(info, profile);
		}
		return profile;
	}

	/**
	 * Clears the target and refills it with the info's entries. A null info leaves the target
	 * unchanged.
	 */
	public static void toGenericInfo(RPCGenericProtocolInfo info, AccountProfile target)
	{
		if (info != null)
		{
			target.reset();
			String[] k = info.getKeys();
			String[] v = info.getValues();
			if (k != null && v != null)
			{
				for (int i = 0; i < k.length && i < v.length; i++)
				{
					target.putString(k[i], v[i]);
				}
			}
		}
	}
}
