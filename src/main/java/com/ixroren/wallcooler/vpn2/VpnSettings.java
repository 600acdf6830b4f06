/*
 * Holds one VPN's name, description, type, hash and flag as store entries, and calls the
 * management bean directly for the user list and for checking a user name. Users are not kept in
 * the model: getUsers fetches a fresh array on each call, and setUsers sends the given array at
 * once without going through saveToBean.
 */
package com.ixroren.wallcooler.vpn2;

import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.session.JmxBoundModel;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.jmx.vpn.JMXVPNSettingsManagerMXBean;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import javax.management.Notification;

public class VpnSettings extends JmxBoundModel
{

	public static final String KEY_VPN_NAME = "VPNName";

	public static final String KEY_VPN_DESC = "VPNDesc";

	public static final String KEY_VPN_TYPE = "VPNType";

	public static final String KEY_VPN_HASH = "VPNHash";

	public static final String KEY_VPN_ALLOW_NRCA = "VPNAllowNRCA";

	public void setName(String name)
	{
		putString(KEY_VPN_NAME, name);
	}

	public String getName()
	{
		return getString(KEY_VPN_NAME);
	}

	public void setDescription(String description)
	{
		putString(KEY_VPN_DESC, description);
	}

	public String getDescription()
	{
		return getString(KEY_VPN_DESC);
	}

	public void setType(int type)
	{
		putInt(KEY_VPN_TYPE, type);
	}

	public int getType()
	{
		return getInt(KEY_VPN_TYPE, 0);
	}

	public void setHash(String hash)
	{
		putString(KEY_VPN_HASH, hash);
	}

	public String getHash()
	{
		return getString(KEY_VPN_HASH);
	}

	public void setAllowNrca(boolean allowNrca)
	{
		putBoolean(KEY_VPN_ALLOW_NRCA, allowNrca);
	}

	public boolean isAllowNrca()
	{
		return getBoolean(KEY_VPN_ALLOW_NRCA, false);
	}

	public AccessModePolicy[] getUsers()
	{
		// Stays null when no bean is bound or the call throws; the exception is only printed.
		AccessModePolicy[] list = null;
		JMXVPNSettingsManagerMXBean bean = (JMXVPNSettingsManagerMXBean) getBean();
		if (bean != null)
		{
			try
			{
				list = RPCInfoConvertUtil
						.toAccountUserList(bean.getUsers());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return list;
	}

	public void setUsers(AccessModePolicy[] list)
	{
		JMXVPNSettingsManagerMXBean bean = (JMXVPNSettingsManagerMXBean) getBean();
		if (bean != null)
		{
			// Exceptions from this bean call are not caught and reach the caller; with no bean
			// bound, the list is not sent anywhere.
			bean.setUsers(RPCGenericProtocolInfo.toRPCGenericInfoList(list));
		}
	}

	public OperationStatus checkUser(String name)
	{
		// Returns null when no bean is bound; otherwise returns the converted reply, and any
		// exception reaches the caller.
		OperationStatus status = null;
		JMXVPNSettingsManagerMXBean bean = (JMXVPNSettingsManagerMXBean) getBean();
		if (bean != null)
		{
			status = RPCInfoConvertUtil.toStatus(bean.checkUser(name));
		}
		return status;
	}

	/**
	 * Bean notifications are ignored by this model.
	 */
	@Override
	protected void onNotification(Notification notification, Object handback)
	{}
}
