package com.ixroren.wallcooler.network.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.arp.PeerHost;
import com.ixroren.transport.Subnet;
import com.ixroren.wallcooler.capture.filter.AcceptAllFilter;
import com.ixroren.wallcooler.capture.filter.PacketTypeFilter;
import com.ixroren.wallcooler.capture.filter.PassThroughFilter;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;

import java.util.Vector;

import net.sourceforge.jpcap.B.C;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.d;

import org.junit.Test;

/**
 * The bridge's data filter, set up as NetworkBridge sets it up: UDP, TCP and ICMP rules, this
 * computer, the peer's computer and the leased address.
 */
public class NetworkDataFilterTest
{
	private static NetworkDataFilter bridgeFilter(long local, long remote)
	{
		NetworkDataFilter filter = new NetworkDataFilter();
		filter.addProtocolFilter(new AcceptAllFilter());
		filter.addProtocolFilter(new PacketTypeFilter());
		filter.addProtocolFilter(new PassThroughFilter());
		for (NetworkDataProtocolFilter rule : filter.getProtocolFilters())
		{
			rule.setAllowOutbound(true);
			rule.setAllowRemote(true);
			rule.setAllowBroadcast(true);
		}
		filter.setAddress(NetworkDataFilter.LOCAL_ADDRESS, local);
		filter.setAddress(NetworkDataFilter.LOCAL_MASK, IpAddress.ipToLong("255.255.255.0"));
		filter.setAddress(NetworkDataFilter.NETWORK_ADDRESS, IpAddress.ipToLong("10.1.0.5"));
		filter.setAddress(NetworkDataFilter.NETWORK_MASK, IpAddress.ipToLong("255.255.255.0"));
		filter.setAddress(NetworkDataFilter.REMOTE_ADDRESS, remote);
		return filter;
	}

	/** A captured IPv4 frame of the protocol; tcpFlags is the TCP flag byte */
	private static d packet(int protocol, String source, String destination, int tcpFlags)
	{
		byte[] frame = new byte[14 + 20 + 20];
		G ip = new G(14, frame);
		ip.A(0x0800);
		ip.A(0x0200000000AAL);
		ip.C(4);
		ip.H(20);
		ip.K(40);
		ip.F(protocol);
		ip.D(IpAddress.ipToLong(source));
		ip.C(IpAddress.ipToLong(destination));
		frame[14 + 20 + 13] = (byte) tcpFlags;
		return (d) C.A(0, frame);
	}

	@Test
	public void acceptsOrRefusesByProtocolRule()
	{
		NetworkDataFilter filter = bridgeFilter(IpAddress.ipToLong("192.168.1.10"), IpAddress.ipToLong("192.168.1.200"));
		String host = "192.168.1.20", lease = "192.168.1.200";

		// From a host of the local network to the leased address
		assertFalse("TCP SYN", filter.acceptPacket(packet(6, host, lease, 0x02), true));
		assertTrue("TCP ACK", filter.acceptPacket(packet(6, host, lease, 0x10), true));
		assertTrue("UDP", filter.acceptPacket(packet(17, host, lease, 0), true));
		assertTrue("ICMP", filter.acceptPacket(packet(1, host, lease, 0), true));
		assertFalse("IGMP has no rule", filter.acceptPacket(packet(2, host, lease, 0), true));

		filter.getProtocolFilter(2).setAllowLocal(true);
		assertTrue("TCP SYN, local allowed", filter.acceptPacket(packet(6, host, lease, 0x02), true));
		filter.getProtocolFilter(1).setEnabled(false);
		assertFalse("UDP, rule disabled", filter.acceptPacket(packet(17, host, lease, 0), true));

		// From the leased address to this computer
		d in = packet(1, lease, "192.168.1.10", 0);
		assertFalse("inbound refused", filter.acceptPacket(in, false));
		filter.getProtocolFilter(4).setAllowInbound(true);
		assertTrue("inbound allowed", filter.acceptPacket(in, false));
	}

	@Test
	public void buildsBpfTextTheCaptureTakes() throws Exception
	{
		if (PeerHost.runInside(getClass(), "buildsBpfTextTheCaptureTakes"))
			return;

		WallCoolerSettings.getInstance().init();
		IpRouter router = WallCoolerSettings.getInstance().getRouter();
		router.start();
		try
		{
			long remote = IpAddress.ipToLong("10.66.0.110");
			Vector<Subnet> routes = new Vector<Subnet>();
			routes.add(new Subnet("10.1.0.0", "255.255.255.0"));
			routes.add(new Subnet("10.1.0.9", "255.255.255.255"));
			routes.add(new Subnet(remote, 0xFFFFFFFFL));
			NetworkDataFilter filter = bridgeFilter(router.getAdapter().getIPAddress(), 0);
			assertNull(filter.buildFilter(7, routes));

			filter.setAddress(NetworkDataFilter.REMOTE_ADDRESS, remote);
			filter.setIncludeBroadcast(true);
			String bpf = filter.buildFilter(7, routes);
			assertEquals("(tcp or udp or icmp) and ((src net 10.66.0.2 and ((dst net 10.1.0.0 mask 255.255.255.0)"
					+ " or (dst net 10.1.0.9))) or (dst net 10.66.0.110 or dst net 10.66.0.255))", bpf);

			JxRoute route = new JxRoute();
			router.getForwarder().addSender(route);
			route.setFilter(bpf);
			OperationStatus status = new OperationStatus();
			route.open(status);
			assertTrue(status.isOk());
			route.close();
			route.setFilter(bpf + " and");
			route.open(status);
			assertEquals(-4, status.getInt(OperationStatus.RESULT_KEY, 0));
		}
		finally
		{
			router.stop();
		}
	}
}
