package com.obmevel.stats;

import static org.junit.Assert.*;

import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import org.junit.Test;

public class HeartbeatStatsTest
{
	/** The console's copy of a channel's statistics reads bandwidth while bytes flow, and 0 once they stop. */
	@Test
	public void bandwidthFallsToZeroWhenTransfersStop() throws Exception
	{
		HeartbeatStats channel = new HeartbeatStats();
		channel.addBytes(0, HeartbeatStats.DIRECTION_IN, 3000, 2000);
		Thread.sleep(1100);
		channel.addBytes(0, HeartbeatStats.DIRECTION_IN, 3000, 2000);
		HeartbeatStats console = new HeartbeatStats();
		RPCGenericProtocolInfo.toGenericInfo(RPCGenericProtocolInfo.toRPCGenericInfo(channel), console);
		assertTrue(console.getBandwidth(HeartbeatStats.DIRECTION_IN) > 0);

		Thread.sleep(3100);
		RPCGenericProtocolInfo.toGenericInfo(RPCGenericProtocolInfo.toRPCGenericInfo(channel), console);
		assertEquals(0, console.getBandwidth(HeartbeatStats.DIRECTION_IN));
		assertEquals(4000, console.getCompressedBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_IN));
	}
}
