package com.ixroren.connection;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.model.AdminMessage;
import com.ixroren.transport.ChannelException;
import com.ixroren.transport.ConnectionManager;
import com.ixroren.transport.PacketHeader;
import com.ixroren.transport.PacketStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Admin socket to the online relay. The relay sends notifications on it,
 * each one packet (PacketHeader and payload, see PacketStream) whose
 * payload is the binary form of an AdminMessage.
 */
public class ConnectionHandler extends ConnectionManager
{
	/** Relay port */
	private int port = 0;

	/** Packet codec */
	private final PacketStream stream = new PacketStream();

	/** Header and buffer of the packet being read */
	private final PacketHeader header = new PacketHeader();
	private final byte[] buffer = new byte[PacketStream.MAX_PACKET_SIZE];

	/** Constructor */
	public ConnectionHandler()
	{
		setLog(new ActivityLogger("com.ixroren.connection.AdminChannel"));
	}

	/** Set the relay port, used by the next setTarget */
	public void setPort(int port)
	{
		this.port = port;
	}

	/** Set the relay address and the connection id sent in the handshake */
	public void setTarget(long address, int cxid)
	{
		setThrottle(address, port);
		getRequest().setPort(cxid);
	}

	/**
	 * Wait for the next notification and read it into the message.
	 */
	public void receive(AdminMessage message) throws IOException
	{
		InputStream in = getInput();
		if (in == null)
			throw new ChannelException("Receive Failed: channel not open");

		stream.readPacket(in, buffer, 0, buffer.length, header);
		message.decode(buffer, 0, header.getSize());
		getActivity().countHeartbeat(HeartbeatStats.DIRECTION_IN, System.currentTimeMillis());
		getActivity().addBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_IN, header.getOrigSize(), header.getWiredSize());
	}

	@Override
	protected void onSocketsReady(OperationStatus status, SSLSocket sslSocket, Socket socket)
	{
		try
		{
			// Notifications may be far apart: a read waits until the relay sends or closes
			sslSocket.setSoTimeout(0);
			stream.reset();
			setInput(sslSocket.getInputStream());
			setOutput(sslSocket.getOutputStream());
		}
		catch (IOException e)
		{
			status.setStatus("CONNECTION_STATUS_INIT_FAILED", 0, e);
		}
	}

	@Override
	protected void onBeforeClose()
	{
		log.trace("Close", "Admin Channel Closing");
	}

	@Override
	protected void onOpened()
	{
		log.debug("Open", "Admin Channel Open", "Port", port);
	}
}
