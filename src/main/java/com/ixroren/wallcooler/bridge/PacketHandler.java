package com.ixroren.wallcooler.bridge;

import com.ixroren.arp.JxRoute;
import com.ixroren.transport.PacketStream;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.network.filter.NetworkDataFilter;

import net.sourceforge.jpcap.B.d;

/**
 * Base of the bridge services that take packets captured by the main service (NetworkBridge) of
 * their bridge, and use its route and filter.
 */
public abstract class PacketHandler extends ServiceBase {

	/**
	 * Handles a captured packet; true when it was consumed.
	 */
	public abstract boolean sendPacket(d packet, NetworkDataFilter dispatcher);

	/** The main service's filter */
	public NetworkDataFilter getDispatcher() {
		return getNetworkState().getDispatcher();
	}

	/** The main service's route */
	public JxRoute getEndpoint() {
		return getNetworkState().getRoute();
	}

	/** The main service of the bridge */
	public NetworkBridge getNetworkState() {
		return getBridge().getMainService();
	}

	/** Maximum bytes of one data frame: the data channel's packet limit */
	public int getBufferSize() {
		return PacketStream.MAX_PACKET_SIZE;
	}
}
