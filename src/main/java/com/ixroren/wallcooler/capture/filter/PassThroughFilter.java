package com.ixroren.wallcooler.capture.filter;

import com.obmevel.util.log.ActivityLogger;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;

import net.sourceforge.jpcap.B.G;

/**
 * Accepts every packet in both directions and, unlike AcceptAllFilter, attaches no rules.
 */
public class PassThroughFilter extends NetworkDataProtocolFilter {

	public PassThroughFilter() {
		super(4);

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
