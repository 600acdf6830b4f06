/*
 * Publishes the state of the router held by WallCoolerSettings over JMX. initialize subscribes an
 * inner watcher, so each router status change becomes a NOTIFY_STATUS_CHANGE notification carrying
 * the status number as its message. load, getPacketStatisticsList and getRouterStatistics look the
 * router up afresh on every call and convert what they read into RPCGenericProtocolInfo. save has
 * an empty body, so clients can read router data through this bean but not change it.
 */
package com.ixroren.wallcooler.jmx.network;

import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.arp.RouterListener;
import com.ixroren.arp.TrafficCounter;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.network.NetworkAdapterConverter;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import javax.management.Notification;

public class JMXRouter extends JMXBase implements JMXRouterMXBean
{
	/////////////////////////////////////////////////////////////////////////////
	class RouterWatcher implements RouterListener {
		public void onRouterStatusChanged(IpRouter sender, int status) {
			// The source is the fixed string "Router", and "" + status turns the int into the
			// message text; status 3, for example, is sent as "3".
			Notification n = new Notification(NOTIFY_STATUS_CHANGE, "Router", 0L, "" + status);
			sendNotification(n);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	private RouterWatcher routerWatcher;
	
	/////////////////////////////////////////////////////////////////////////////
	public JMXRouter()
	{
		super();
		
		routerWatcher = new RouterWatcher();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public void initialize() 
	{
		WallCoolerSettings.getInstance().getRouter().addListener(routerWatcher);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public RPCGenericProtocolInfo load() {
		AccountProfile r = new AccountProfile();
		IpRouter router = WallCoolerSettings.getInstance().getRouter();
		
		// Clients read the status under key STS and the adapter under ANF, where the adapter is
		// nested as its own profile.
		r.putInt("STS", router.getStatus());
		r.putProfile("ANF", NetworkAdapterConverter.toInfo(router.getAdapter()));
		return RPCGenericProtocolInfo.toRPCGenericInfo(r);
	}

	public void save(RPCGenericProtocolInfo info) 
	{
	}

	public RPCGenericProtocolInfo[] getPacketStatisticsList() 
	{
		IpRouter router = WallCoolerSettings.getInstance().getRouter();
		// Clients rely on the slot order, not the order of assignment: slot 0 holds the DHCP
		// client route, slot 1 the DNS filter chain and slot 2 the ARP sender. Any slot whose
		// route is null stays null.
		RPCGenericProtocolInfo[] statistics = new RPCGenericProtocolInfo[3];
		statistics[2] = getRouteRPCStatistics(router.getArpManager().getSender());
		statistics[0] = getRouteRPCStatistics(router.getDhcpClient().getRoute());
		statistics[1] = getRouteRPCStatistics(router.getDnsManager().getFilterChain());
		return statistics;
	}

	/**
	 * Returns null for a null route rather than empty statistics. Otherwise it copies the route's
	 * TrafficCounter into a fresh BridgeStatisticsInfo before converting it.
	 */
	public static RPCGenericProtocolInfo getRouteRPCStatistics(JxRoute route) {
		RPCGenericProtocolInfo info = null;
		if (route != null) {
			TrafficCounter trafficCounter = route.getStatistics();
			BridgeStatisticsInfo statisticsInfo = new BridgeStatisticsInfo();
			NetworkAdapterConverter.fillStatistics(trafficCounter, statisticsInfo);
			info = RPCGenericProtocolInfo.toRPCGenericInfo(statisticsInfo);
		}
		return info;
	}
	
	public RPCGenericProtocolInfo getRouterStatistics() {
		return RPCGenericProtocolInfo.toRPCGenericInfo(WallCoolerSettings.getInstance().getRouter().getScheduler());
	}
}
