package com.ixroren.tcp;

import com.obmevel.util.ByteUtil;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.timer.ControlledThread;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;
import net.sourceforge.jpcap.B.U;

/**
 * User-space TCP stack over a JxRoute. It opens connections from its local address to hosts on the
 * route's network, and answers SYNs handed to it by standing in for their destination; its
 * listener decides whether such a connection is kept. Segments reach the connections through
 * acceptSyn/dispatchPacket, by their address and port pair.
 */
public class ConnectionManager {

	private final ActivityLogger log = new ActivityLogger("com.ixroren.tcp.ConnectionManager");

	private static final int FIRST_PORT = 49152;
	private static final int LAST_PORT = 65535;
	private static final long OPEN_TIMEOUT = 20000;
	private static final int TICK = 100;

	private static final SecureRandom RANDOM = new SecureRandom();

	private volatile JxRoute endpoint = null;
	private long localAddress = 0;
	private int windowSize = 32767;
	private int maxConnections = 100;
	private volatile PacketListener listener = null;

	/** Connections by the address pair of the segments that come to them */
	private final Hashtable<String, TcpConnection> connections = new Hashtable<String, TcpConnection>();
	/** MAC addresses seen on the route, by IP address */
	private final Hashtable<Long, Long> macs = new Hashtable<Long, Long>();
	private int nextPort = FIRST_PORT + RANDOM.nextInt(LAST_PORT - FIRST_PORT);
	private int ipId = RANDOM.nextInt(0x10000);
	private ControlledThread timer = null;

	public ConnectionManager() {
	}

	/** Receive buffer (and announced window) of each new connection */
	public void setWindowSize(int size) {
		windowSize = size;
	}

	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	public void setMaxConnections(int count) {
		maxConnections = count;
	}

	/**
	 * Number of connections this stack opened itself.
	 */
	public int getConnectionCount() {
		int count = 0;
		for (TcpConnection conn : getConnections()) {
			if (!conn.isPassive())
				count++;
		}
		return count;
	}

	/**
	 * Binds the stack to a route and to the address it opens connections from.
	 */
	public synchronized void openConnection(JxRoute endpoint, long localAddress) {
		this.endpoint = endpoint;
		this.localAddress = localAddress;
		if (timer == null) {
			timer = new Timer();
			timer.start();
		}
		log.debug("TCP", "Bound", new String[] { "Address" },
				new Object[] { IpAddress.longToIp(localAddress) });
	}

	/**
	 * Opens a connection to a host and waits until it is established.
	 *
	 * @throws IOException when the host refuses or does not answer, or too many connections are open
	 */
	public TcpConnection openConnection(long address, int port) throws IOException {
		if (address <= 0 || address > IpAddress.MAX_IP || port <= 0 || port > 65535)
			throw new IllegalArgumentException("Invalid address " + IpAddress.longToIp(address) + ":" + port);
		JxRoute route = endpoint;
		if (route == null)
			throw new IOException("TCP stack not bound");

		TcpConnection conn;
		synchronized (connections) {
			if (connections.size() >= maxConnections)
				throw new IOException("Too many connections (" + maxConnections + ")");
			int localPort = nextPort;
			while (connections.containsKey(key(address, port, localAddress, localPort)))
				localPort = (localPort >= LAST_PORT) ? FIRST_PORT : localPort + 1;
			nextPort = (localPort >= LAST_PORT) ? FIRST_PORT : localPort + 1;
			conn = new TcpConnection(this, false, localAddress, localPort, address, port, windowSize);
			connections.put(conn.getKey(), conn);
		}

		IpRouter router = getRouter();
		NetworkAdapter adapter = (router != null) ? router.getAdapter() : null;
		long ownMac = (adapter != null) ? adapter.getMacAddress() : 0;
		long peerMac = resolveMac(address, router, adapter);
		if (peerMac == 0 && adapter != null) {
			remove(conn);
			throw new IOException("Host unreachable: " + IpAddress.longToIp(address));
		}

		conn.connect(ownMac, peerMac);
		conn.awaitEstablished(OPEN_TIMEOUT);
		log.debug("TCP", "Opened", "TCPSocket", StatusFormatter.describeConnection(conn));
		return conn;
	}

	/**
	 * Closes every connection and releases the route.
	 */
	public void closeAll(boolean reset) {
		for (TcpConnection conn : getConnections())
			conn.close(reset);
		connections.clear();
		synchronized (this) {
			if (timer != null) {
				timer.stop();
				timer = null;
			}
			endpoint = null;
		}
	}

	/**
	 * Takes a segment captured on the route. Returns true when it belongs to this stack.
	 */
	public boolean acceptSyn(U packet) {
		if (endpoint == null)
			return false;
		macs.put(Long.valueOf(packet.Z()), Long.valueOf(packet.I()));
		return dispatchPacket(packet);
	}

	/**
	 * Gives a segment to its connection. A SYN for no connection opens one, which the listener may
	 * refuse (the SYN is then answered by a reset). Segments this stack sent itself, seen again on
	 * the route, are consumed.
	 */
	public boolean dispatchPacket(U packet) {
		TcpConnection conn = connections.get(key(packet.Z(), packet.q(), packet.T(), packet.v()));
		if (conn != null) {
			conn.receive(packet);
			return true;
		}
		if (connections.containsKey(key(packet.T(), packet.v(), packet.Z(), packet.q())))
			return true;
		if (packet.À() && !packet.w() && !packet.z()) {
			accept(packet);
			return true;
		}
		return false;
	}

	/** A SYN for a new connection */
	private void accept(U syn) {
		if (endpoint == null)
			return;
		TcpConnection conn = new TcpConnection(this, true, syn.T(), syn.v(), syn.Z(), syn.q(), windowSize);
		conn.accept(syn);
		boolean full;
		synchronized (connections) {
			full = connections.size() >= maxConnections;
			if (!full)
				connections.put(conn.getKey(), conn);
		}
		PacketListener current = listener;
		if (full || current == null || !current.canHandle(this, conn)) {
			log.debug("TCP", "Refused", "TCPSocket", StatusFormatter.describeConnection(conn));
			conn.close(true);
		}
	}

	/*-------------------------------------------------------------------------
	 * Used by the connections
	 *-------------------------------------------------------------------------*/

	static String key(long fromAddress, int fromPort, long toAddress, int toPort) {
		return fromAddress + ":" + fromPort + ">" + toAddress + ":" + toPort;
	}

	void send(byte[] frame) {
		JxRoute route = endpoint;
		if (route != null)
			route.sendPacket(new U(14, frame));
	}

	synchronized int nextIpId() {
		ipId = (ipId + 1) & 0xFFFF;
		return ipId;
	}

	long nextSequence() {
		return RANDOM.nextInt() & 0xFFFFFFFFL;
	}

	void remove(TcpConnection conn) {
		synchronized (connections) {
			if (connections.get(conn.getKey()) == conn)
				connections.remove(conn.getKey());
		}
	}

	void notifyData(TcpConnection conn) {
		PacketListener current = listener;
		if (current != null)
			current.handleNotify(this, conn);
	}

	void notifyEvent(TcpConnection conn, int type) {
		PacketListener current = listener;
		if (current != null)
			current.handleEvent(this, conn, type);
	}

	private Vector<TcpConnection> getConnections() {
		synchronized (connections) {
			return new Vector<TcpConnection>(connections.values());
		}
	}

	private IpRouter getRouter() {
		return WallCoolerSettings.getInstance().getRouter();
	}

	/** Retransmissions and delays of the connections */
	class Timer extends ControlledThread {
		@Override
		public void execute() {
			while (isRunning()) {
				try {
					Thread.sleep(TICK);
				}
				catch (InterruptedException e) {
				}
				long now = System.currentTimeMillis();
				for (TcpConnection conn : getConnections())
					conn.tick(now);
			}
		}
	}

	/**
	 * The MAC address to send to: one seen on the route, the adapter's own, or one the router's ARP
	 * manager resolves. 0 when unknown.
	 */
	private long resolveMac(long address, IpRouter router, NetworkAdapter adapter) {
		Long seen = macs.get(Long.valueOf(address));
		if (seen != null)
			return seen.longValue();
		if (adapter == null)
			return 0;
		if (address == adapter.getIPAddress())
			return adapter.getMacAddress();

		// The ARP manager writes the destination MAC into a probe packet
		byte[] frame = new byte[14 + 20];
		frame[12] = 0x08;
		frame[14] = 0x45;
		ByteUtil.putLong(frame, address, 14 + 16, 4);
		U probe = new U(14, frame);
		long mac = 0;
		if (router.getArpManager().resolvePacketMac(probe, adapter))
			mac = probe.H();
		if (mac == 0 && log.isLoggable(Level.FINE))
			log.debug("TCP", "MAC Resolution Failed", "Address", IpAddress.longToIp(address));
		return mac;
	}
}
