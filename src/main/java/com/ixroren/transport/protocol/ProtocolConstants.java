package com.ixroren.transport.protocol;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.log.ActivityLogger;
import com.ixroren.bandwidth.BandwidthManager;
import com.ixroren.bandwidth.QuotaState;
import com.ixroren.transport.ChannelException;
import com.ixroren.transport.ConnectionManager;
import com.ixroren.transport.PacketHeader;
import com.ixroren.transport.PacketStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data channel of a bridge: packets (PacketHeader and payload, see
 * PacketStream) over the channel streams, with optional compression and
 * bandwidth limit.
 */
public abstract class ProtocolConstants extends ConnectionManager
{
	/** Packet codec */
	private final PacketStream stream = new PacketStream();

	/** Bandwidth state of this channel */
	private final QuotaState quota = new QuotaState();

	/** Constructor */
	public ProtocolConstants()
	{
		setLog(new ActivityLogger("com.ixroren.transport.protocol.DataChannel"));
	}

	/** True when the channel is open and its streams are set */
	public boolean isReady()
	{
		return isOpen() && getInput() != null && getOutput() != null;
	}

	/** Compress the packets sent */
	protected abstract boolean isCompressed();

	/** Bandwidth limit of the channel, null for none */
	protected abstract BandwidthManager getBandwidth();

	/** Start a new packet stream, on a first open */
	protected void resetStream()
	{
		stream.reset();
	}

	/**
	 * Read one packet. The data is placed at the start of the buffer and
	 * the header gives its type and size.
	 */
	public void read(PacketHeader header, byte[] buffer) throws IOException
	{
		InputStream in = getInput();
		if (in == null)
			throw new ChannelException("Read Failed: channel not open");

		stream.readPacket(in, buffer, 0, buffer.length, header);

		BandwidthManager bandwidth = getBandwidth();
		if (bandwidth != null)
			bandwidth.throttle(quota, false, header.getWiredSize());

		HeartbeatStats activity = getActivity();
		activity.countHeartbeat(HeartbeatStats.DIRECTION_IN, System.currentTimeMillis());
		activity.addBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_IN, header.getOrigSize(), header.getWiredSize());
	}

	/**
	 * Write one packet of the header's data type.
	 */
	public synchronized void write(PacketHeader header, byte[] data, int offset, int size) throws IOException
	{
		OutputStream out = getOutput();
		if (out == null)
			throw new ChannelException("Write Failed: channel not open");

		BandwidthManager bandwidth = getBandwidth();
		stream.writePacket(bandwidth, quota, out, data, offset, size, isCompressed(), header);
		out.flush();

		if (bandwidth != null)
			bandwidth.throttle(quota, true, header.getWiredSize());

		HeartbeatStats activity = getActivity();
		activity.countHeartbeat(HeartbeatStats.DIRECTION_OUT, System.currentTimeMillis());
		activity.addBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_OUT, header.getOrigSize(), header.getWiredSize());
	}
}
