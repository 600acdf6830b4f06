package com.ixroren.wallcooler.core.connection;

import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.ixroren.model.DeviceInfo;
import com.ixroren.network.address.AddressInfo;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.transport.model.stats.NetworkAdapterInfo;
import com.ixroren.wallcooler.jmx.bridge.JMXBridgeManagerMXBean;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import java.util.Vector;

/**
 * Console model of one bridge. The entries are the BridgeManager bean's bridge info; the nested
 * profiles and the statistics are kept in objects that the registry refills, so a reference taken
 * from a getter sees later refreshes.
 */
public class Connection extends AccountProfile
{
	public static final String KEY_STATUS = "STS";

	public static final String KEY_INBOUND = "ISI";

	public static final String KEY_CONNECTED = "CNF";

	public static final String KEY_LOCAL_PERMISSIONS = "LAI";

	public static final String KEY_REMOTE_PERMISSIONS = "RAI";

	public static final String KEY_REMOTE_INFO = "CIF";

	public static final String KEY_SESSION_DATA = "AIF";

	public static final String KEY_ADDRESS_INFO = "ADI";

	/** 0 closed, 1 opening, 2 closing, 3 open */
	public static final int STATE_OPEN = 3;

	private final ConnectionRegistry targetConsole;

	private final int id;

	private final HeartbeatStats stats = new HeartbeatStats();

	private BridgeStatisticsInfo packetStats = null;

	private final DeviceInfo remoteInfo = new DeviceInfo();

	private final ServerSettings sessionData = new ServerSettings();

	private final AccessModePolicy localPermissions = new AccessModePolicy();

	private final AccessModePolicy remotePermissions = new AccessModePolicy();

	private final AddressInfo addressInfo = new AddressInfo();

	private final Vector<ConnectionListener2> listeners = new Vector<ConnectionListener2>();

	Connection(ConnectionRegistry targetConsole, int id)
	{
		this.targetConsole = targetConsole;
		this.id = id;
	}

	/**
	 * The bridge's hash id on the service.
	 */
	public int getId()
	{
		return id;
	}

	public ConnectionRegistry getTargetConsole()
	{
		return targetConsole;
	}

	public int getState()
	{
		return getInt(KEY_STATUS, 0);
	}

	public boolean isConnected()
	{
		return getBoolean(KEY_CONNECTED, false);
	}

	public boolean isRegistered()
	{
		return getState() == STATE_OPEN;
	}

	/**
	 * True for a bridge accepted from the remote side.
	 */
	public boolean isInbound()
	{
		return getBoolean(KEY_INBOUND, false);
	}

	public AccessModePolicy getLocalPermissions()
	{
		return localPermissions;
	}

	public AccessModePolicy getRemotePermissions()
	{
		return remotePermissions;
	}

	/**
	 * Never null: empty until the first fetch.
	 */
	public HeartbeatStats getStats()
	{
		return stats;
	}

	/**
	 * Null while the bridge has no route.
	 */
	public BridgeStatisticsInfo getPacketStats()
	{
		return packetStats;
	}

	public boolean hasGatewayConnection()
	{
		return getPacketStats() != null;
	}

	/**
	 * The peer's device info; never null, empty until known.
	 */
	public DeviceInfo getRemoteInfo()
	{
		return remoteInfo;
	}

	public String getRemoteUser()
	{
		return getRemoteInfo().getString("USERID");
	}

	public boolean isCompressed()
	{
		return sessionData.isCompressed();
	}

	public boolean isNamed()
	{
		return StringPadder.trimToNull(getRemoteInfo().getName()) != null;
	}

	public String getDescription()
	{
		return getRemoteInfo().getDescription();
	}

	/**
	 * True when the peer's address lies in the subnet of the router's local adapter.
	 */
	public boolean isSameNetwork()
	{
		boolean same = false;
		RouterMonitor router = getTargetConsole().getRouter();
		if (router != null)
		{
			NetworkAdapterInfo local = router.getRouterStatistics();
			long remoteAddress = getRemoteInfo().getAddress();
			if (remoteAddress != 0 && local.getIpAddress() != 0)
			{
				same = IpAddress.sameSubnet(remoteAddress, local.getIpAddress(), local.getSubnetMask());
			}
		}
		return same;
	}

	/**
	 * The address this side holds in the peer's network; never null.
	 */
	public AddressInfo getAddressInfo()
	{
		return addressInfo;
	}

	public void addListener(ConnectionListener2 listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	public void removeListener(ConnectionListener2 listener)
	{
		synchronized (listeners)
		{
			listeners.removeElement(listener);
		}
	}

	void fireStateChanged(int oldState, int newState)
	{
		// A copy, as a panel may stop listening meanwhile
		for (ConnectionListener2 listener : listeners.toArray(new ConnectionListener2[0]))
		{
			listener.onStateChanged(this, oldState, newState);
		}
	}

	/**
	 * Reloads the bridge info and the statistics. A bridge the bean no longer knows keeps its last
	 * values.
	 */
	void loadInfo(JMXBridgeManagerMXBean bean)
	{
		RPCGenericProtocolInfo info = bean.getBridgeInfo(getId());
		if (info != null)
		{
			RPCGenericProtocolInfo.toGenericInfo(info, this);
			loadNested(KEY_REMOTE_INFO, remoteInfo);
			loadNested(KEY_SESSION_DATA, sessionData);
			loadNested(KEY_LOCAL_PERMISSIONS, localPermissions);
			loadNested(KEY_REMOTE_PERMISSIONS, remotePermissions);
			loadNested(KEY_ADDRESS_INFO, addressInfo);
		}
		loadStatistics(bean);
	}

	void loadStatistics(JMXBridgeManagerMXBean bean)
	{
		RPCGenericProtocolInfo.toGenericInfo(bean.getBridgeStatistics(getId()), stats);
		RPCGenericProtocolInfo info = bean.getBridgePacketStatistics(getId());
		BridgeStatisticsInfo packets = null;
		if (info != null)
		{
			packets = new BridgeStatisticsInfo();
			RPCGenericProtocolInfo.toGenericInfo(info, packets);
		}
		packetStats = packets;
	}

	private void loadNested(String key, AccountProfile target)
	{
		target.reset();
		readInto(key, target);
	}
}
