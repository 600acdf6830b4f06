package com.ixroren.wallcooler.session;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.NumberUtil;
import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.jmx.account.JMXIxrorenAccountMXBean;
import com.ixroren.wallcooler.jmx.bridge.JMXBridgeManagerMXBean;
import com.ixroren.wallcooler.jmx.history.JMXHistoryManagerMXBean;
import com.ixroren.wallcooler.jmx.network.JMXRouterMXBean;
import com.ixroren.wallcooler.jmx.settings.JMXGeneralSettingsMXBean;
import com.ixroren.wallcooler.jmx.vpn.JMXVPNSettingsManagerMXBean;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.general.GeneralSettings;
import com.ixroren.wallcooler.session.history.HistoryManager;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.vpn2.VpnSettings;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.Vector;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Client for the local agent. It reads the agent's port from the service.status file, opens a
 * JMXMP connection and binds each model to the MXBean proxy of the same name.
 */
public class JmxAgentClient
{	
	private static final String AGENT_NAME = "JMXIxrorenAgent";
	
	public static final String ACCOUNT_BEAN_NAME = "IxrorenAccount";
	public static final String GENERAL_SETTINGS_BEAN_NAME = "GeneralSettings";
	public static final String USER_MANAGER_BEAN_NAME = "UserManager";
	public static final String BRIDGE_MANAGER_BEAN_NAME = "BridgeManager";
	public static final String ROUTER_BEAN_NAME = "Router";
	public static final String HISTORY_MANAGER_BEAN_NAME = "HistoryManager";

	public static final String STATUS_FILE_NAME = "service.status";
	public static final String PORT_KEY = "PORT";
	public static final String STATUS_KEY = "STATUS";
	///////////////////////////////////////////////////////////////////////////

	private JMXConnector connector = null;
	private ConnectionStateRelay connectionListener = new ConnectionStateRelay();
	private AccountManager account = new AccountManager();
	private GeneralSettings generalSettings = new GeneralSettings();
	private VpnSettings userManager = new VpnSettings();
	private ConnectionRegistry bridgeManager = new ConnectionRegistry();
	private HistoryManager historyManager = new HistoryManager();
	private RouterMonitor router = new RouterMonitor();
	private MemoryMXBean memoryBean = null;
	private ThreadMXBean threadBean = null;
	private boolean connected = false;
	private final Vector<AgentStateListener> listeners = new Vector<AgentStateListener>();
	///////////////////////////////////////////////////////////////////////////

	public JmxAgentClient()
	{

	}

	public AccountManager getAccount()
	{
		return account;
	}
	
	public GeneralSettings getGeneralSettings()
	{
		return generalSettings;
	}
	
	public VpnSettings getUserManager()
	{
		return userManager;
	}
	
	public ConnectionRegistry getBridgeManager()
	{
		return bridgeManager;
	}
	
	public HistoryManager getHistoryManager()
	{
		return historyManager;
	}

	public RouterMonitor getRouter()
	{
		return router;
	}

	public MemoryMXBean getMemoryBean()
	{
		return memoryBean;
	}

	public ThreadMXBean getThreadBean()
	{
		return threadBean;
	}
	
	public static JMXServiceURL createServiceUrl(int port) throws MalformedURLException
	{
		// JMXConnectorFactory can only connect to this URL if a JMXMP connector provider is
		// available.
		return new JMXServiceURL("jmxmp", "localhost",port);
	}

	/**
	 * The notification listener is added before setBean loads the model, so a change made between
	 * the load and the subscription is still delivered. Returns false if there is no connector or
	 * any step throws. By then the model may already hold this agent.
	 */
	public boolean registerBean(JmxBoundModel model, JMXBaseMXB bean, ObjectName name)
	{
		boolean registered = false;
		JMXConnector connector = this.connector;
		if (connector != null)
			try
		{
			MBeanServerConnection connection =
				connector.getMBeanServerConnection();
			model.setAgent(this);
			connection.addNotificationListener(name, model.getListener(), null, null);
			model.setBean(bean);
			registered = true;
		}
		catch (Throwable t)
		{
			Diagnostics.log(AGENT_NAME + ": Cannot Register Bean => "+t.getMessage());
			t.printStackTrace();
		}
		return registered;
	}

	/**
	 * Any previous connector is torn down first, so at most one connection is open. Returns false
	 * without trying when no port could be read.
	 */
	public synchronized boolean connect()
	{
		boolean success = false;
		long millis = System.currentTimeMillis();
		Diagnostics.logStart(AGENT_NAME+": Open Connection...",millis);
		if (connector != null)
		{
			try
			{
				// The listener is detached before closing, so the old connection's close
				// notification cannot reach setConnected.
				connector.removeConnectionNotificationListener(connectionListener,null, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			disconnect();
		}
		try
		{
			//create a new connection
			int port = readServicePort();
			// A port of 0 means the status file was unreadable or held no usable PORT value.
			if (port != 0)
			{
				connector = JMXConnectorFactory.connect(createServiceUrl(port), null);
				connector.addConnectionNotificationListener(connectionListener,null, null);
				createProxies();
				success = true;
			}
			
		}
		catch (Throwable t)
		{
			Diagnostics.log(AGENT_NAME+": Error => "+t.getMessage());
		}
		Diagnostics.logEnd(AGENT_NAME+": Open Connection "+(success ? "OK" : "FAILED"), millis);
		// Connected is only reported after every proxy is bound, so listeners see fully loaded
		// models.
		if (success)
			setConnected(true);
		return success;
	}

	/**
	 * Reads PORT from service.status in the working directory and returns 0 on an I/O error.
	 */
	private int readServicePort()
	{
		int port = 0;
		try
		{
			FileInputStream in = new FileInputStream("./"+STATUS_FILE_NAME);
			Properties props = new Properties();
			props.load(in);
			// The "" + prefix turns a missing property into the string "null" rather than passing
			// null.
			port = NumberUtil.parseInt(""+props.getProperty(PORT_KEY),10,0);
		}
		catch (IOException e)
		{
			Diagnostics.log("Unable to fin ServicePort file: "+e.getMessage());
		}
		return port;
	}

	
	/**
	 * Proxies are created with notificationEmitter false; notifications reach the models through
	 * the listeners that registerBean adds on the connection. The registerBean results are not
	 * checked, so an unbound model does not fail the connection. Example: ACCOUNT_BEAN_NAME gives
	 * JMXIxrorenAgent:name=IxrorenAccount.
	 */
	private void createProxies() throws Exception
	{
		MBeanServerConnection connection =
			connector.getMBeanServerConnection();
		//create proxy for the JMXIxrorenAccountMXBean
		JMXIxrorenAccountMXBean ixrorenAccount = JMX.newMXBeanProxy(connection, buildObjectName(null,ACCOUNT_BEAN_NAME), JMXIxrorenAccountMXBean.class, false);
		registerBean(account, ixrorenAccount,buildObjectName(null,ACCOUNT_BEAN_NAME));

		//create proxy for the JMXGeneralSettingsMXBean
		JMXGeneralSettingsMXBean gsSettings = JMX.newMXBeanProxy(connection, buildObjectName(null,GENERAL_SETTINGS_BEAN_NAME), JMXGeneralSettingsMXBean.class, false);
		registerBean(generalSettings, gsSettings,buildObjectName(null,GENERAL_SETTINGS_BEAN_NAME));
		
		//create proxy for the JMXVPNSettingsManagerMXBean
		JMXVPNSettingsManagerMXBean vmSettings = JMX.newMXBeanProxy(connection, buildObjectName(null,USER_MANAGER_BEAN_NAME), JMXVPNSettingsManagerMXBean.class, false);
		registerBean(userManager, vmSettings,buildObjectName(null,USER_MANAGER_BEAN_NAME));
		
		//create proxy for the JMXBridgeManagerMXBean
		JMXBridgeManagerMXBean bridgeManagerMXBean = JMX.newMXBeanProxy(connection, buildObjectName(null,BRIDGE_MANAGER_BEAN_NAME), JMXBridgeManagerMXBean.class, false);
		registerBean(bridgeManager, bridgeManagerMXBean,buildObjectName(null,BRIDGE_MANAGER_BEAN_NAME));
		
		//create proxy for JMXRouterMXBean
		JMXRouterMXBean routerMXBean = JMX.newMXBeanProxy(connection, buildObjectName(null,ROUTER_BEAN_NAME), JMXRouterMXBean.class, false);
		registerBean(router, routerMXBean,buildObjectName(null,ROUTER_BEAN_NAME));		
		
	
		//create proxy for history manager
		JMXHistoryManagerMXBean historyBean = JMX.newMXBeanProxy(connection, buildObjectName(null,HISTORY_MANAGER_BEAN_NAME), JMXHistoryManagerMXBean.class, false);
		registerBean(historyManager, historyBean ,buildObjectName(null,HISTORY_MANAGER_BEAN_NAME));
		
		//create a proxy for the MemoryMXBean
		memoryBean = JMX.newMXBeanProxy(connection, new ObjectName(ManagementFactory.MEMORY_MXBEAN_NAME),MemoryMXBean.class, false);

		//create a proxy for the ThreadMXBean
		threadBean = JMX.newMXBeanProxy(connection, new ObjectName(ManagementFactory.THREAD_MXBEAN_NAME),ThreadMXBean.class, false);
		
	}

	public boolean isConnected()
	{
		return connected;
	}

	public synchronized void disconnect()
	{
		long millis = System.currentTimeMillis();
		Diagnostics.logStart(AGENT_NAME+": Close Connection...",millis);
		if (connector != null)
		{
			try
			{
				connector.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			connector = null;
		}
		Diagnostics.logEnd(AGENT_NAME+": Close Connection done.",millis);
	}

	/**
	 * Listeners are told only on a real transition, so repeated OPENED notifications or a
	 * reconnect while already connected fire nothing.
	 */
	private synchronized void setConnected(boolean connected)
	{
		if (connected != this.connected)
		{
			this.connected = connected;
			notifyListeners(this.connected);
		}
	}

	
	/**
	 * Example: ("x", "Router") gives JMXIxrorenAgent:type=x,name=Router, and a null type drops the
	 * type key. Returns null if the pieces do not form a valid ObjectName.
	 */
	public static ObjectName buildObjectName(String type, String name)
	{
		String objectName = AGENT_NAME+":";
		if (type != null)
			objectName += "type="+type+",";
		objectName += "name="+name;
		try
		{
			return new ObjectName(objectName);
		}
		catch (MalformedObjectNameException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Adding the same listener twice has no effect.
	 */
	public void addListener(AgentStateListener listener)
	{
		synchronized(listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	public void removeListener(AgentStateListener listener)
	{
		synchronized(listeners)
		{
			if (listeners.contains(listener))
				listeners.removeElement(listener);
		}
	}

	/**
	 * Runs on the thread that changed the state, calling listeners in registration order without
	 * holding the listeners lock.
	 */
	public void notifyListeners(boolean connected)
	{
		for (int i=0; i<listeners.size(); i++)
		{
			AgentStateListener listener = listeners.elementAt(i);
			listener.onConnectionStateChanged(this, connected);
		}
	}

	// Tracks whether the JMX connection is open
	class ConnectionStateRelay implements NotificationListener
	{
		public synchronized void handleNotification
		(Notification notification, Object handback)
		{
			if (notification instanceof JMXConnectionNotification)
			{
				JMXConnectionNotification connectionNotification =
					(JMXConnectionNotification) notification;
				// Only OPENED counts as connected; every other connection notification type marks
				// the client disconnected.
				setConnected(JMXConnectionNotification.OPENED.equalsIgnoreCase(connectionNotification.getType()));
			}
		}
	}
}
