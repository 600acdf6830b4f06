package com.ixroren.wallcooler.bridge;

import com.obmevel.net.AddressRange;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.arp.dhcp.DhcpClient;
import com.ixroren.model.DeviceInfo;
import com.ixroren.network.address.AddressInfo;
import com.ixroren.transport.Subnet;
import com.ixroren.transport.dhcp.DhcpLease;
import com.ixroren.wallcooler.capture.filter.AcceptAllFilter;
import com.ixroren.wallcooler.capture.filter.PacketTypeFilter;
import com.ixroren.wallcooler.capture.filter.PassThroughFilter;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.format.StatusFormatter;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.network.filter.NetworkDataFilter;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.util.PacketUtil;
import net.sourceforge.jpcap.B.C;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.B.U;
import net.sourceforge.jpcap.B.d;

/**
 * Main service of a bridge (type 10). It holds the address that stands for the peer's computer on
 * the local network (the lease: from DHCP, from the static range, or given), the networks routed to
 * the peer, and the capture route with its filter. Captured TCP goes to the socket service (12);
 * other IP packets the filter accepts go to the peer as data frames (the IP packet without its
 * Ethernet header), and the peer's frames are sent on the local network.
 *
 * Filter addresses: LOCAL = this computer, NETWORK = the peer's computer (its own address), REMOTE =
 * the lease. A packet sent to the peer has its destination REMOTE changed to NETWORK; a packet from
 * the peer has its source NETWORK changed to REMOTE.
 */
public class NetworkBridge extends ServiceBase {

	private final ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.bridge.NetworkBridge");

	/** Captured protocols: 1 UDP, 2 TCP, 4 ICMP */
	private static final int PROTOCOL_MASK = 1 | 2 | 4;
	private static final long HOST_MASK = 0xFFFFFFFFL;

	/** Network announced by the peer */
	private static final String ADDRESS_KEY = "ADD";
	private static final String MASK_KEY = "MSK";

	private JxRoute route = null;
	private NetworkDataFilter dispatcher = null;
	private OperationStatus detailStatus = new OperationStatus();
	/** Set by initialize: the route may be opened */
	private boolean initialized = false;

	private long leaseAddress = 0;
	private DhcpLease lease = null;
	private final AddressInfo addressInfo = new AddressInfo();

	/** Networks and hosts reached through the peer */
	private final Vector<Subnet> routes = new Vector<Subnet>();
	/** Addresses the peer cannot reach */
	private final Vector<Long> reserved = new Vector<Long>();
	/** Host names registered with the DNS manager */
	private final Vector<String> hosts = new Vector<String>();

	public NetworkBridge() {
	}

	@Override
	public byte getType() {
		return BridgeConstants.SERVICE_NETWORK;
	}

	public JxRoute getRoute() {
		return route;
	}

	/** The filter that decides which packets cross the bridge */
	public NetworkDataFilter getDispatcher() {
		return dispatcher;
	}

	/** Status of the network part: route and address */
	public OperationStatus getDetailStatus() {
		return detailStatus;
	}

	public boolean getDhcpEnabled() {
		IpRouter router = getRouter();
		return router != null && router.getDhcpClient().isUseDhcp();
	}

	/** Addresses from the static range */
	public boolean getRoutingEnabled() {
		IpRouter router = getRouter();
		return router != null && router.getDhcpClient().isUseStatic();
	}

	public NetworkAdapter getLocalAdapter() {
		IpRouter router = getRouter();
		return (router != null) ? router.getAdapter() : null;
	}

	/** The address standing for the peer on the local network; 0 while none */
	public long getLeaseAddress() {
		return leaseAddress;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	/*-------------------------------------------------------------------------
	 * Service
	 *-------------------------------------------------------------------------*/

	/**
	 * Builds the filter and the route, and takes the lease, so that the services started next find
	 * both. A missing address is kept in the detail status; the name service decides whether the
	 * bridge can run without it.
	 */
	@Override
	protected void onStart(OperationStatus status) {
		detailStatus = new OperationStatus();

		dispatcher = new NetworkDataFilter();
		dispatcher.addProtocolFilter(new AcceptAllFilter());
		dispatcher.addProtocolFilter(new PacketTypeFilter());
		dispatcher.addProtocolFilter(new PassThroughFilter());

		route = new JxRoute();
		route.setRouter(getRouter());
		route.addPacketListener(new CaptureHandler());

		if (!requestAddress(leaseAddress, true))
			detailStatus.setStatus("BRIDGE_STATUS_NO_ADDRESS", 0, null);
	}

	@Override
	protected void onStop() {
		initialized = false;
		if (route != null)
			route.close();

		IpRouter router = getRouter();
		synchronized (this) {
			if (router != null) {
				for (Subnet subnet : routes)
					router.getArpManager().removeAddress(subnet);
				if (leaseAddress != 0)
					router.getArpManager().removeAddress(new Subnet(leaseAddress, HOST_MASK));
				for (String host : hosts)
					router.getDnsManager().getAccessList().removeEntry(host);
			}
			routes.removeAllElements();
			reserved.removeAllElements();
			hosts.removeAllElements();
		}
	}

	/**
	 * Sets the filter from the access policies and the addresses, then opens the route. Network
	 * failures go to the detail status and do not stop the bridge.
	 */
	public void initialize(OperationStatus status) {
		AccessModePolicy local = getBridge().getOutboundPolicy();
		for (NetworkDataProtocolFilter filter : dispatcher.getProtocolFilters()) {
			filter.setAllowInbound(local.isAllowLanConnect());
			filter.setAllowOutbound(local.isAllowLanAccess());
			filter.setAllowLocal(local.isRestrictNonClient());
			filter.setAllowRemote(true);
			filter.setAllowBroadcast(true);
		}

		DeviceInfo peer = getBridge().getSettings();
		NetworkAdapter adapter = getLocalAdapter();
		if (adapter != null) {
			dispatcher.setAddress(NetworkDataFilter.LOCAL_ADDRESS, adapter.getIPAddress());
			dispatcher.setAddress(NetworkDataFilter.LOCAL_MASK, adapter.getSubnetMask());
		}
		dispatcher.setAddress(NetworkDataFilter.NETWORK_ADDRESS, peer.getAddress());
		dispatcher.setAddress(NetworkDataFilter.NETWORK_MASK, peer.getSubnet());
		dispatcher.setAddress(NetworkDataFilter.REMOTE_ADDRESS, leaseAddress);

		initialized = true;
		openRoute();
		log.info("Network", "Initialized", new String[] { "Address", "Status" },
				new Object[] { IpAddress.longToIp(leaseAddress), StatusFormatter.describeParameters(detailStatus) });
	}

	/** Network announcements from the peer's main service */
	@Override
	protected void onMessage(Message2 message) {
		long address = message.getLong(ADDRESS_KEY, 0);
		long mask = message.getLong(MASK_KEY, 0);
		if (address != 0 && mask != 0)
			registerAddress(new Subnet(address, mask), false);
	}

	/**
	 * An IP packet from the peer: it is sent on the local network if the filter accepts it.
	 */
	@Override
	public void onData(byte[] buffer, int size) {
		NetworkAdapter adapter = getLocalAdapter();
		JxRoute current = route;
		if (adapter == null || current == null || size < 20)
			return;

		byte[] frame = new byte[14 + size];
		System.arraycopy(buffer, 0, frame, 14, size);
		frame[12] = 0x08;
		d packet = (d) C.A(0, frame);
		if (!(packet instanceof G) || packet instanceof U)
			return;
		G ip = (G) packet;

		if (ip.Z() == dispatcher.getAddress(NetworkDataFilter.NETWORK_ADDRESS))
			ip.D(leaseAddress);
		long destination = ip.T();
		if (destination == IpAddress.BROADCAST_IP
				|| IpAddress.matchesWildcard(destination, adapter.getIPAddress(), adapter.getSubnetMask()))
			ip.A(MacAddress.BROADCAST_MAC);

		if (!dispatcher.acceptPacket(ip, false))
			return;

		ip.B(adapter.getMacAddress());
		PacketUtil.updateIpChecksum(ip);
		if (ip instanceof T)
			PacketUtil.updateUdpChecksum((T) ip);
		if (getRouter().getArpManager().resolvePacketMac(ip, adapter))
			current.sendPacket(ip);
	}

	/*-------------------------------------------------------------------------
	 * Addresses
	 *-------------------------------------------------------------------------*/

	/**
	 * Takes an address on the local network and answers ARP for it. The primary address is the
	 * lease: renewed or discovered by DHCP, taken from the static range, or the given address (the
	 * adapter's own when 0). Another address is one the peer reaches, routed to the peer as a host.
	 */
	public synchronized boolean requestAddress(long address, boolean primary) {
		IpRouter router = getRouter();
		NetworkAdapter adapter = getLocalAdapter();
		if (adapter == null)
			return false;

		if (!primary) {
			if (address == 0 || reserved.contains(Long.valueOf(address)))
				return false;
			return registerAddress(new Subnet(address, HOST_MASK), false);
		}

		long ip = 0;
		DhcpLease newLease = null;
		DhcpClient dhcp = router.getDhcpClient();
		try {
			if (getDhcpEnabled()) {
				if (lease != null && lease.getIpAddress() == leaseAddress && leaseAddress != 0
						&& (isLeaseFresh() || dhcp.renewLease(lease)))
					newLease = lease;
				else
					newLease = dhcp.discoverLease(getExcluded(adapter));
				if (newLease != null)
					ip = newLease.getIpAddress();
			}
			else if (getRoutingEnabled()) {
				ip = findStaticAddress(address != 0 ? address : leaseAddress, adapter, router);
			}
			else {
				ip = (address != 0) ? address : adapter.getIPAddress();
			}
		}
		catch (IOException e) {
			log.log(Level.WARNING, "Address", "Request Failed", e);
		}

		if (ip == 0)
			return false;

		if (leaseAddress != 0 && leaseAddress != ip)
			router.getArpManager().removeAddress(new Subnet(leaseAddress, HOST_MASK));
		if (ip != adapter.getIPAddress())
			router.getArpManager().addAddress(new Subnet(ip, HOST_MASK));
		leaseAddress = ip;
		lease = newLease;

		addressInfo.setIpAddress(ip);
		addressInfo.setConfigType(newLease != null ? AddressInfo.CONFIG_DHCP : AddressInfo.CONFIG_STATIC);
		addressInfo.setLeaseInfo(newLease);
		if (dispatcher != null)
			dispatcher.setAddress(NetworkDataFilter.REMOTE_ADDRESS, ip);

		log.info("Address", "Request OK", "Address", IpAddress.longToIp(ip));
		return true;
	}

	/**
	 * The peer cannot reach this address: it is not requested again, and no longer routed.
	 */
	public synchronized void reserveAddress(long address) {
		Long value = Long.valueOf(address);
		if (!reserved.contains(value))
			reserved.addElement(value);
		Subnet host = new Subnet(address, HOST_MASK);
		if (routes.removeElement(host)) {
			IpRouter router = getRouter();
			if (router != null)
				router.getArpManager().removeAddress(host);
			openRoute();
		}
	}

	/**
	 * Registers a network. This side's own network (local true) is announced to the peer; a network
	 * of the peer (local false) is routed to it: ARP is answered for it and its traffic captured.
	 */
	public boolean registerAddress(Subnet subnet, boolean local) {
		if (local) {
			Message2 message = new Message2();
			message.setRequest(true);
			message.putLong(ADDRESS_KEY, subnet.getNetworkAddress());
			message.putLong(MASK_KEY, subnet.getNetmaskValue());
			return sendMessage(message);
		}

		synchronized (this) {
			if (routes.contains(subnet))
				return true;
			IpRouter router = getRouter();
			if (router == null || router.getAdapter() == null)
				return false;
			// A network of this computer's own is refused by the ARP manager and never captured
			if (!router.getArpManager().addAddress(subnet)
					&& !router.getArpManager().hasAddress(subnet.getAddressValue()))
				return false;
			routes.addElement(subnet);
			openRoute();
		}
		log.info("Address", "Registered", "Network", StatusFormatter.describeEndpoint(subnet));
		return true;
	}

	public synchronized void registerHost(String name, long address) {
		IpRouter router = getRouter();
		if (name == null || name.length() == 0 || router == null)
			return;
		router.getDnsManager().getAccessList().addEntry(name, address);
		if (!hosts.contains(name))
			hosts.addElement(name);
	}

	public synchronized void unregisterHost(String name) {
		IpRouter router = getRouter();
		if (name == null || router == null)
			return;
		router.getDnsManager().getAccessList().removeEntry(name);
		hosts.removeElement(name);
	}

	/*-------------------------------------------------------------------------
	 * Internals
	 *-------------------------------------------------------------------------*/

	private IpRouter getRouter() {
		return WallCoolerSettings.getInstance().getRouter();
	}

	/**
	 * (Re)opens the route with the filter for the current addresses; nothing before initialize.
	 */
	private synchronized void openRoute() {
		if (!initialized)
			return;
		route.close();

		OperationStatus status = new OperationStatus();
		String filter = dispatcher.buildFilter(PROTOCOL_MASK, routes);
		if (getLocalAdapter() == null)
			status.setStatus("ROUTER_STATUS_NO_NIC_AVAILABLE", 0, null);
		else if (filter == null)
			status.setStatus("BRIDGE_STATUS_NO_ADDRESS", 0, null);
		else {
			route.setFilter(filter);
			route.open(status);
			if (status.isOk())
				route.startCapture(status);
			if (!status.isOk())
				route.close();
		}
		detailStatus = status;
	}

	/** A lease is renewed once half of its time has passed; one without a time never is */
	private boolean isLeaseFresh() {
		long seconds = lease.getLeaseTime();
		return seconds <= 0 || System.currentTimeMillis() < lease.getLeaseEnd() - seconds * 500;
	}

	/** Addresses DHCP must not give: this computer's and those the peer cannot reach */
	private long[] getExcluded(NetworkAdapter adapter) {
		long[] excluded = new long[reserved.size() + 1];
		excluded[0] = adapter.getIPAddress();
		for (int i = 0; i < reserved.size(); i++)
			excluded[i + 1] = reserved.elementAt(i).longValue();
		return excluded;
	}

	/**
	 * The preferred address if it is in the static range and free, else the first free one; 0 when
	 * none. An address is free when no host answers ARP for it and no bridge holds it.
	 */
	private long findStaticAddress(long preferred, NetworkAdapter adapter, IpRouter router) {
		AddressRange range = router.getDhcpClient().getIpRange();
		long start = range.getStart();
		long end = range.getEnd();
		if (preferred >= start && preferred <= end && preferred != 0) {
			if (preferred == leaseAddress || isFree(preferred, adapter, router))
				return preferred;
		}
		for (long ip = start; ip != 0 && ip <= end; ip++) {
			if (isFree(ip, adapter, router))
				return ip;
		}
		return 0;
	}

	private boolean isFree(long ip, NetworkAdapter adapter, IpRouter router) {
		return ip != adapter.getIPAddress() && !reserved.contains(Long.valueOf(ip))
				&& !router.getArpManager().hasAddress(ip) && !router.getDhcpClient().isIpUsed(ip);
	}

	/**
	 * Packets captured on the route: TCP to the socket service (new connections only when the filter
	 * allows them), other IP packets to the peer.
	 */
	class CaptureHandler implements com.ixroren.arp.PacketHandler {

		@Override
		public boolean handlePacket(JxRoute sender, d packet) {
			if (!(packet instanceof G))
				return false;

			if (packet instanceof U) {
				U tcp = (U) packet;
				ServiceBase service = getBridge().getService(BridgeConstants.SERVICE_SOCKETS);
				if (!(service instanceof PacketHandler) || !service.isActive())
					return false;
				if (tcp.À() && !tcp.w() && !dispatcher.acceptPacket(tcp, true))
					return false;
				return ((PacketHandler) service).sendPacket(tcp, dispatcher);
			}

			G ip = (G) packet;
			if (!dispatcher.acceptPacket(ip, true))
				return false;
			if (ip.T() == leaseAddress)
				ip.C(dispatcher.getAddress(NetworkDataFilter.NETWORK_ADDRESS));
			return sendData(ip.L(), ip.M(), ip.X());
		}
	}
}
