package com.ixroren.wallcooler.capture.filter;

import com.obmevel.util.log.ActivityLogger;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;

import net.sourceforge.jpcap.B.G;

/**
 * Accepts every packet in both directions; the NetBIOS rule is attached when the filter is built.
 */
public class AcceptAllFilter extends NetworkDataProtocolFilter {

	public AcceptAllFilter() {
		super(1); 
		
		addRule(new NetbiosFilter());
		logger = new ActivityLogger();
	} 

	@Override
	protected boolean acceptsLocal(G packet) {

		return true;
	}

	@Override
	protected boolean acceptsOutbound(G packet) {

		return true;
	} 
}
