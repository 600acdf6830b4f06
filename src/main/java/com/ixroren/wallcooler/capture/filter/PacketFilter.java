package com.ixroren.wallcooler.capture.filter;

import com.ixroren.wallcooler.network.filter.NetworkDataFilter;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.d;

/**
 * Rule attached to a NetworkDataProtocolFilter, which supplies the context through getParent.
 */
public abstract class PacketFilter { 
	private NetworkDataProtocolFilter parent = null;

	public void setParent(NetworkDataProtocolFilter parent) { 
		this.parent = parent;
	}

	public NetworkDataProtocolFilter getParent() { 
		return parent;
	}

	/**
	 * Requires setParent first; without a parent this throws NullPointerException.
	 */
	public NetworkDataFilter getContext() {
		return getParent().getOwner();
	}

	public abstract boolean isEnabled();
	
	public abstract int[] getPorts();

	public abstract boolean filter(d packet, boolean dryRun); 

	public abstract void handlePacket(G packet); 
}
