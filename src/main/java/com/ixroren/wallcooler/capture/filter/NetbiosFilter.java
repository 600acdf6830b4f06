package com.ixroren.wallcooler.capture.filter;

import com.obmevel.util.FilterLog;
import com.obmevel.util.net.IpAddress;
import com.ixroren.wallcooler.network.filter.NetworkDataFilter;

import net.obmevel.netbios.PortRegistry;
import net.obmevel.netbios.SessionTracker;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.B.d;

public class NetbiosFilter extends PacketFilter {
	public static final int NETBIOS_NS_PORT = 137;
	public static final int NETBIOS_DGRAM_PORT = 138;

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public int[] getPorts() {
		return new int[] {NETBIOS_NS_PORT, NETBIOS_DGRAM_PORT};
	}

	/**
	 * Returns true to filter the packet. Packets other than T are never filtered, and tracked
	 * session packets pass.
	 */
	@Override
	public boolean filter(d packet, boolean dryRun) {
		if (!(packet instanceof T)) {
			return false;
		}

		T pkt = (T) packet;
		boolean doFilter = true;

		// netbios sessions are not filtered
		if (SessionTracker.isSession(pkt)) { 
			
			// remember the session's port
			if (SessionTracker.getPort(pkt) != pkt.Z()) {
				SessionTracker.setPort(pkt, pkt.Z());
			}

			doFilter = false;
		} 

		// log only tracked netbios packets
		if (!dryRun && ((SessionTracker.isSession(pkt)) || (PortRegistry.isRegistered(pkt)))) {
			// Needs a parent to be set, since getContext goes through it.
			long local = getContext().getAddress(NetworkDataFilter.NETWORK_ADDRESS);
			long remote = getContext().getAddress(NetworkDataFilter.REMOTE_ADDRESS);

			// log packet filtering info
			FilterLog.logPacket(pkt.F(), pkt
					.o(), IpAddress.ipToBytes(local), IpAddress.ipToBytes(remote));
		}

		return doFilter;
	}

	@Override
	public void handlePacket(G packet) {
		if (!(packet instanceof T)) {
			return;
		}

		// unregister ports
		T pkt = (T) packet; 
		// A port registration is cleared once a packet for it is handled.
		if (PortRegistry.isRegistered(pkt)) { 

			PortRegistry.setRegistered(pkt, false);
		}
	}
 
}
