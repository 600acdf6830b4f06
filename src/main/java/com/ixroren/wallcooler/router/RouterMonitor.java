/*
 * Mirrors the router service's state through its management bean. The status number and adapter
 * info come from the store on each load. Connection counters and per-bridge packet statistics are
 * pulled separately by refreshStatistics into objects that last as long as the monitor. Each bean
 * notification reloads the state and tells registered listeners the status before and after the
 * reload.
 */
package com.ixroren.wallcooler.router;

import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.transport.model.stats.NetworkAdapterInfo;
import com.ixroren.wallcooler.counter.ConnectionCounters;
import com.ixroren.wallcooler.session.JmxBoundModel;
import com.ixroren.wallcooler.jmx.network.JMXRouterMXBean;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import java.util.Vector;

import javax.management.Notification;

public class RouterMonitor extends JmxBoundModel
{

	public static final String KEY_STATUS = "STS";

	public static final String KEY_ADAPTER_INFO = "ANF";

	public static final int STATE_IDLE = 0;

	public static final int STATE_CONNECTING = 1;

	public static final int STATE_CONNECTED = 2;

	private NetworkAdapterInfo adapterInfo = new NetworkAdapterInfo();

	private ConnectionCounters connectionCounters = new ConnectionCounters();

	/**
	 * Fixed at three slots, each filled by the constructor so that no slot is null;
	 * refreshStatistics updates them in place.
	 */
	private BridgeStatisticsInfo[] packetStatistics = new BridgeStatisticsInfo[3];

	private final Vector<RouterListener> listeners = new Vector<RouterListener>();

	public RouterMonitor()
	{
		for (int i = 0; i < packetStatistics.length; i++)
		{
			packetStatistics[i] = new BridgeStatisticsInfo();
		}
	}

	public NetworkAdapterInfo getRouterStatistics()
	{
		return adapterInfo;
	}

	public boolean isIdle()
	{
		return getStatus() == STATE_IDLE;
	}

	public boolean isBusy()
	{
		return !isIdle();
	}

	public boolean isFailed()
	{
		return getStatus() == 3;
	}

	public int getStatus()
	{
		return getInt(KEY_STATUS, STATE_IDLE);
	}

	public ConnectionCounters getConnectionCounters()
	{
		return connectionCounters;
	}

	@Override
	synchronized public void loadFromBean()
	{
		super.loadFromBean();
		// Adapter info is read from the freshly loaded store into the same object that
		// getRouterStatistics returns.
		readInto(KEY_ADAPTER_INFO, getRouterStatistics());
	}

	public synchronized void refreshStatistics()
	{
		JMXRouterMXBean bean = (JMXRouterMXBean) getBean();
		if (bean != null)
		{
			try
			{
				// The router statistics reply is written into the connection counters, not into
				// adapterInfo.
				RPCGenericProtocolInfo.toGenericInfo(bean
						.getRouterStatistics(), getConnectionCounters());

				RPCGenericProtocolInfo[] list = bean.getPacketStatisticsList();
				if (list != null)
				{
					for (int i = 0; i < list.length; i++)
					{
						RPCGenericProtocolInfo rpcInfo = list[i];
						// Null entries and entries beyond the three slots are skipped, so the
						// matching slots keep their old values.
						if (rpcInfo != null && i < packetStatistics.length)
						{
							RPCGenericProtocolInfo.toGenericInfo(rpcInfo,
									packetStatistics[i]);
						}
					}
				}
			}
			catch (Throwable t)
			{
				// Failures are printed and dropped, so the counters may be updated while the
				// packet statistics are not.
				t.printStackTrace();
			}
		}
	}

	@Override
	protected void onNotification(Notification notification, Object handback)
	{
		// The status is captured before reloading so listeners get the before and after values;
		// they are called even when the two are equal.
		int oldStatus = getStatus();
		loadFromBean();
		notifyStatusChanged(oldStatus, getStatus());
	}

	public BridgeStatisticsInfo[] getAllPacketStatistics()
	{
		return packetStatistics;
	}

	public BridgeStatisticsInfo getPacketStatistics(int index)
	{
		BridgeStatisticsInfo statistics = null;
		// An index past the end returns null.
		if (packetStatistics != null && packetStatistics.length > index)
		{
			statistics = packetStatistics[index];
		}
		return statistics;
	}

	public void addListener(RouterListener listener)
	{
		// Duplicates are ignored, so a listener added twice is still called once per change.
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
			{
				listeners.addElement(listener);
			}
		}
	}

	public void removeListener(RouterListener listener)
	{
		synchronized (listeners)
		{
			if (listeners.contains(listener))
			{
				listeners.removeElement(listener);
			}
		}
	}

	/**
	 * Listeners run synchronously on the caller's thread, in registration order, from a copy of
	 * the list.
	 */
	public void notifyStatusChanged(int oldValue, int newValue)
	{
		RouterListener[] list = listeners.toArray(new RouterListener[0]);
		for (int i = 0; i < list.length; i++)
		{
			list[i].onStatusChanged(this, oldValue, newValue);
		}
	}
}
