package com.ixroren.wallcooler.capture.filter;

import com.obmevel.util.log.ActivityLogger;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.U;

/**
 * Local traffic passes for any U packet. Outbound U packets pass only while À() is false.
 * Everything else is rejected.
 */
public class PacketTypeFilter extends NetworkDataProtocolFilter { 
	
	public PacketTypeFilter() {
		super(2);  
		logger = new ActivityLogger();
	}

	@Override
	protected boolean acceptsLocal(G packet) {
		boolean result = false;
		
		if (packet instanceof U) { 
			result = true;
		}
		
		return result;
	}

	@Override
	protected boolean acceptsOutbound(G packet) {
		boolean result = false; 
		
		if (packet instanceof U) {
			U pkt = (U) packet;

			result = !pkt.À();
		}
		
		return result;
	} 

}
