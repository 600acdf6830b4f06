package com.ixroren.wallcooler.rpc.util;

import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.ixroren.model.DeviceInfo;
import com.ixroren.model.cert.CertificateInfo;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import java.io.Serializable;

/**
 * Converts the typed objects that cross the agent's beans to and from their generic info. Every
 * type here is a store, so a conversion copies the entries; null converts to null.
 */
public class RPCInfoConvertUtil
{
	public static RPCGenericProtocolInfo fromStatus(OperationStatus status)
	{
		return RPCGenericProtocolInfo.toRPCGenericInfo(status);
	}

	public static OperationStatus toStatus(RPCGenericProtocolInfo info)
	{
		OperationStatus status = null;
		if (info != null)
		{
			status = new OperationStatus();
			RPCGenericProtocolInfo.toGenericInfo(info, status);
		}
		return status;
	}

	/**
	 * The task's info snapshot; null for a null task.
	 */
	public static RPCGenericProtocolInfo fromTask(Task task)
	{
		RPCGenericProtocolInfo info = null;
		if (task != null)
		{
			Serializable taskInfo = task.getInfo();
			if (taskInfo instanceof AccountProfile)
			{
				info = RPCGenericProtocolInfo.toRPCGenericInfo((AccountProfile) taskInfo);
			}
		}
		return info;
	}

	public static DeviceInfo[] toClientInfoList(RPCGenericProtocolInfo[] infos)
	{
		DeviceInfo[] list = null;
		if (infos != null)
		{
			list = new DeviceInfo[infos.length];
			for (int i = 0; i < infos.length; i++)
			{
				list[i] = new DeviceInfo();
				RPCGenericProtocolInfo.toGenericInfo(infos[i], list[i]);
			}
		}
		return list;
	}

	public static CertificateInfo toCertificateInfo(RPCGenericProtocolInfo info)
	{
		CertificateInfo certificate = null;
		if (info != null)
		{
			certificate = new CertificateInfo();
			RPCGenericProtocolInfo.toGenericInfo(info, certificate);
		}
		return certificate;
	}

	public static CertificateInfo[] toCertificateInfoList(RPCGenericProtocolInfo[] infos)
	{
		CertificateInfo[] list = null;
		if (infos != null)
		{
			list = new CertificateInfo[infos.length];
			for (int i = 0; i < infos.length; i++)
			{
				list[i] = toCertificateInfo(infos[i]);
			}
		}
		return list;
	}

	/**
	 * Null for a null array, which VpnSettings.replaceUsers takes as "remove all users".
	 */
	public static AccessModePolicy[] toAccountUserList(RPCGenericProtocolInfo[] infos)
	{
		AccessModePolicy[] list = null;
		if (infos != null)
		{
			list = new AccessModePolicy[infos.length];
			for (int i = 0; i < infos.length; i++)
			{
				list[i] = new AccessModePolicy();
				RPCGenericProtocolInfo.toGenericInfo(infos[i], list[i]);
			}
		}
		return list;
	}
}
