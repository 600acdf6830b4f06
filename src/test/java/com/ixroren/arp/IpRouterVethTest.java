package com.ixroren.arp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.transport.Subnet;
import com.ixroren.transport.dhcp.DhcpLease;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.obmevel.xjpcap.NetworkAdapter;

import org.junit.Test;

/**
 * The router on a veth adapter (see PeerHost): it leases an address from the peer's DHCP server
 * and answers the peer's ARP requests for it, and for no other address.
 */
public class IpRouterVethTest
{
	@Test
	public void leasesAddressFromPeerAndAnswersArpForIt() throws Exception
	{
		if (PeerHost.runInside(getClass(), "leasesAddressFromPeerAndAnswersArpForIt"))
			return;

		WallCoolerSettings.getInstance().init();
		IpRouter router = WallCoolerSettings.getInstance().getRouter();
		final List<Integer> statuses = new Vector<Integer>();
		router.addListener(new RouterListener()
		{
			public void onRouterStatusChanged(IpRouter source, int status)
			{
				statuses.add(status);
			}
		});
		router.start();
		try
		{
			// the numbers that the console labels "Enabling..." and "Enabled"
			assertEquals(Arrays.asList(2, 3), statuses);
			NetworkAdapter adapter = router.getAdapter();
			assertEquals(PeerHost.CLIENT_IF, adapter.getName());
			String peerMac = PeerHost.peer("cat /sys/class/net/" + PeerHost.SERVER_IF + "/address").trim();
			assertEquals(peerMac, MacAddress.longToMac(router.getArpManager()
					.resolveMacBlocking(IpAddress.ipToLong(PeerHost.SERVER_IP), 2000)).toLowerCase());

			DhcpLease lease = router.getDhcpClient().discoverLease(new long[] { adapter.getIPAddress() });
			assertNotNull(lease);
			String leased = IpAddress.longToIp(lease.getIpAddress());
			assertTrue(leased, leased.matches("10\\.66\\.0\\.1[0-2][0-9]"));
			assertEquals(PeerHost.SERVER_IP, IpAddress.longToIp(lease.getServerIp()));
			assertEquals(120, lease.getLeaseTime());

			assertTrue(router.getArpManager().addAddress(new Subnet(lease.getIpAddress(), 0xFFFFFFFFL)));
			// dnsmasq put the lease in the peer's neighbour table itself: start from an empty one
			String probe = "ip neigh flush dev " + PeerHost.SERVER_IF + "; echo x >/dev/udp/" + leased
					+ "/9; echo x >/dev/udp/10.66.0.99/9; sleep 1; ip neigh show dev " + PeerHost.SERVER_IF;
			String neighbours = PeerHost.peer(probe);
			String mac = adapter.getMacAddressAsString().toLowerCase();
			assertTrue(neighbours, neighbours.contains(leased + " lladdr " + mac));
			assertFalse(neighbours, neighbours.contains("10.66.0.99 lladdr"));

			// The ACK of a renewal is sent to the leased address, so it arrives through the ARP answer
			assertTrue(router.getDhcpClient().renewLease(lease));
			assertEquals(1, lease.getRenewCount());
		}
		finally
		{
			router.stop();
		}
		assertEquals(Arrays.asList(2, 3, 0), statuses);
		assertFalse(router.getArpManager().getSender().isOpen());
	}
}
