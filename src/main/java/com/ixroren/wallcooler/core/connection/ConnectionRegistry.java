package com.ixroren.wallcooler.core.connection;

import com.obmevel.util.StringPadder;
import com.ixroren.wallcooler.jmx.bridge.JMXBridgeManagerMXBean;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.session.JmxBoundModel;

import java.util.Vector;

import javax.management.Notification;

/**
 * Client model of the BridgeManager bean: one Connection per bridge of the service. The bean has
 * no state of its own, so loading refreshes the bridge list.
 */
public class ConnectionRegistry extends JmxBoundModel
{
	private static final String NOTIFY_LIST_CHANGE = "ListChange";

	private static final String NOTIFY_STATUS_CHANGE = "StatusChange";

	private static final String ALL_BRIDGES = "ALL";

	private final Vector<Connection> connections = new Vector<Connection>();

	private final Vector<ConnectionListener> listeners = new Vector<ConnectionListener>();

	public ConnectionRegistry()
	{
	}

	@Override
	public synchronized void loadFromBean()
	{
		super.loadFromBean();
		refreshList();
	}

	/**
	 * Creates or reloads a Connection per bridge id of the bean, drops the others, then tells the
	 * listeners what was added and removed. Failures are printed and leave the list as it was.
	 */
	public synchronized void refreshList()
	{
		JMXBridgeManagerMXBean bean = (JMXBridgeManagerMXBean) getBean();
		if (bean == null)
			return;

		Vector<Connection> added = new Vector<Connection>();
		Vector<Connection> removed = new Vector<Connection>();
		try
		{
			int[] ids = bean.getBridgeIdList();
			Vector<Connection> current = new Vector<Connection>();
			for (int i = 0; ids != null && i < ids.length; i++)
			{
				Connection connection = findConnection(ids[i]);
				if (connection == null)
				{
					connection = new Connection(this, ids[i]);
					added.addElement(connection);
				}
				connection.loadInfo(bean);
				current.addElement(connection);
			}
			synchronized (connections)
			{
				for (Connection connection : connections)
				{
					if (!current.contains(connection))
						removed.addElement(connection);
				}
				connections.clear();
				connections.addAll(current);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		for (Connection connection : removed)
			notifyConnectionRemoved(connection);
		for (Connection connection : added)
			notifyConnectionAdded(connection);
	}

	/**
	 * Reloads the statistics of every connection; the console timer calls it.
	 */
	public synchronized void refreshStatistics()
	{
		JMXBridgeManagerMXBean bean = (JMXBridgeManagerMXBean) getBean();
		if (bean != null)
		{
			try
			{
				for (Connection connection : getConnections())
					connection.loadStatistics(bean);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * ListChange reloads the list. StatusChange carries a bridge id, or ALL, and reloads those
	 * connections before their listeners are told.
	 */
	@Override
	protected void onNotification(Notification notification, Object handback)
	{
		if (StringPadder.isEqual(notification.getType(), NOTIFY_LIST_CHANGE))
		{
			refreshList();
		}
		else if (StringPadder.isEqual(notification.getType(), NOTIFY_STATUS_CHANGE))
		{
			String message = notification.getMessage();
			if (StringPadder.isEqual(message, ALL_BRIDGES))
			{
				for (Connection connection : getConnections())
					refreshConnection(connection);
			}
			else
			{
				Connection connection = null;
				try
				{
					connection = findConnection(Integer.parseInt(message));
				}
				catch (NumberFormatException e)
				{
				}
				if (connection != null)
					refreshConnection(connection);
				else
					refreshList();
			}
		}
	}

	private synchronized void refreshConnection(Connection connection)
	{
		JMXBridgeManagerMXBean bean = (JMXBridgeManagerMXBean) getBean();
		if (bean == null)
			return;

		int oldState = connection.getState();
		try
		{
			connection.loadInfo(bean);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		int newState = connection.getState();
		notifyConnectionUpdated(connection, oldState, newState);
		connection.fireStateChanged(oldState, newState);
	}

	private Connection findConnection(int id)
	{
		synchronized (connections)
		{
			for (Connection connection : connections)
			{
				if (connection.getId() == id)
					return connection;
			}
		}
		return null;
	}

	private Vector<Connection> getConnections()
	{
		synchronized (connections)
		{
			return new Vector<Connection>(connections);
		}
	}

	public int getConnectionCount()
	{
		return connections.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public Connection getConnection(int index)
	{
		synchronized (connections)
		{
			return (index >= 0 && index < connections.size()) ? connections.elementAt(index) : null;
		}
	}

	/**
	 * The first connected connection, or null.
	 */
	public Connection getActiveConnection()
	{
		for (Connection connection : getConnections())
		{
			if (connection.isConnected())
				return connection;
		}
		return null;
	}

	/**
	 * True when a connected connection leads to the device with this CUID.
	 */
	public boolean isConnectedTo(String cuid)
	{
		for (Connection connection : getConnections())
		{
			if (connection.isConnected()
					&& StringPadder.isEqual(connection.getRemoteInfo().getCuid(), cuid))
				return true;
		}
		return false;
	}

	/**
	 * Closes the bridge on the service, which also stops its automatic reconnection.
	 */
	public void disconnect(int id)
	{
		JMXBridgeManagerMXBean bean = (JMXBridgeManagerMXBean) getBean();
		if (bean != null)
		{
			try
			{
				bean.disconnectBridge(id);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * The router model of the same agent, or null while unbound.
	 */
	RouterMonitor getRouter()
	{
		return getAgent() != null ? getAgent().getRouter() : null;
	}

	public void addListener(ConnectionListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	private void notifyConnectionAdded(Connection connection)
	{
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).onConnectionAdded(this, connection);
	}

	private void notifyConnectionRemoved(Connection connection)
	{
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).onConnectionRemoved(this, connection);
	}

	private void notifyConnectionUpdated(Connection connection, int oldState, int newState)
	{
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).onConnectionUpdated(this, connection, oldState, newState);
	}
}
