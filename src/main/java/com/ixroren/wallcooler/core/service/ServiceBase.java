package com.ixroren.wallcooler.core.service;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.bridge.NetworkBridge;
import com.ixroren.wallcooler.bridge2.AdminConnection;
import com.ixroren.wallcooler.bridge2.AdminConsumer;
import com.ixroren.wallcooler.bridge2.BridgeController;
import com.ixroren.wallcooler.dns.NameResolverHandler;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;
import com.ixroren.wallcooler.socket.SocketBridgeHandler;

import java.io.IOException;

/**
 * Base of the services of one bridge. A service receives the data frames of its type and the admin
 * messages addressed to its name, and sends both through the bridge's admin connection.
 */
public abstract class ServiceBase implements AdminConsumer
{
	private BridgeController bridge = null;

	private boolean active = false;

	/**
	 * The service of the given type; null for a type no bridge uses.
	 */
	public static ServiceBase create(byte type)
	{
		ServiceBase service = null;
		switch (type)
		{
			case BridgeConstants.SERVICE_NETWORK:
				service = new NetworkBridge();
				break;
			case BridgeConstants.SERVICE_RESERVED:
				service = new ReservedService();
				break;
			case BridgeConstants.SERVICE_SOCKETS:
				service = new SocketBridgeHandler();
				break;
			case BridgeConstants.SERVICE_NAMES:
				service = new NameResolverHandler();
				break;
		}
		return service;
	}

	public abstract byte getType();

	/**
	 * Also subscribes the service to the admin messages sent to its name.
	 */
	public void setBridge(BridgeController bridge)
	{
		this.bridge = bridge;
		getBridge().getBridge().registerConsumer(getServiceName(), this);
	}

	public BridgeController getBridge()
	{
		return bridge;
	}

	public String getServiceName()
	{
		return "SVC" + getType();
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * The service is active when onStart leaves the status ok.
	 */
	public void start(OperationStatus status)
	{
		onStart(status);
		active = status.isOk();
	}

	public void stop()
	{
		onStop();
		active = false;
	}

	protected abstract void onStart(OperationStatus status);

	protected abstract void onStop();

	public abstract void onData(byte[] buffer, int size);

	protected abstract void onMessage(Message2 message);

	/**
	 * A data frame of this service's type arrived.
	 */
	public void handleData(byte[] buffer, int size)
	{
		onData(buffer, size);
	}

	public void handleMessage(AdminConnection conn, Message2 message)
	{
		onMessage(message);
	}

	/**
	 * Sends the message to the service of the same name on the other side.
	 */
	public boolean sendMessage(Message2 message)
	{
		return getBridge().getBridge().sendMessage(message, getServiceName());
	}

	/**
	 * Sends a data frame of this service's type; false when the connection fails.
	 */
	public boolean sendData(byte[] buffer, int offset, int size)
	{
		boolean sent = false;
		try
		{
			getBridge().getBridge().sendFrame(getType(), buffer, offset, size);
			sent = true;
		}
		catch (IOException e)
		{
		}
		return sent;
	}

	/**
	 * Service 11: reserved by every bridge, with no frames or messages in use. It starts without
	 * work and drops whatever reaches it.
	 */
	static class ReservedService extends ServiceBase
	{
		private ActivityLogger log = new ActivityLogger(this);

		@Override
		public byte getType()
		{
			return BridgeConstants.SERVICE_RESERVED;
		}

		@Override
		protected void onStart(OperationStatus status)
		{
		}

		@Override
		protected void onStop()
		{
		}

		@Override
		public void onData(byte[] buffer, int size)
		{
			log.debug("Data", "Dropped", "Size", size);
		}

		@Override
		protected void onMessage(Message2 message)
		{
			log.debug("Message", "Dropped", "Type", message.getType());
		}
	}
}
