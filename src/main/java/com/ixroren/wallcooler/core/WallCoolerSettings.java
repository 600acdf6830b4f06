package com.ixroren.wallcooler.core;

import com.obmevel.util.PropertyBundle;
import com.obmevel.util.config.Configurable;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.dhcp.DhcpClient;
import com.ixroren.https.HttpsConnector;
import com.ixroren.transport.ProtocolConfig;
import com.ixroren.transport.model.net.IpRangeConverter;
import com.ixroren.wallcooler.bridge2.BridgeManager;
import com.ixroren.wallcooler.bridge2.ConnectionAcceptor;
import com.ixroren.wallcooler.core.vpn.VpnSettings;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.vpn.AccountManager;
import com.ixroren.wallcooler.vpn.ConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The service's components and their settings. One instance per process: init() builds the
 * components, load() and save() read and write the settings file in the settings directory.
 */
public class WallCoolerSettings
{
	private static WallCoolerSettings instance = null;

	/** Directory of the settings file, the keystores and service.properties */
	public static final String SETTINGS_DIR = "./settings";

	public static final String SETTINGS_FILE = "wallcooler.xml";

	/** Settings used while the settings directory holds no settings file */
	public static final String DEFAULT_SETTINGS_RESOURCE = "/wallcooler-default.xml";

	public static final String VERSION_RESOURCE = "/version.properties";

	private static final String ROOT_TAG = "WallCooler";

	private static final String UID_ATTR = "CUID";

	private static final String ROUTER_TAG = "Router";

	private static final String USE_DHCP_ATTR = "VPNUseDHCP";

	private static final String USE_STATIC_ATTR = "VPNUseStatic";

	private static final String STATIC_RANGE_ATTR = "VPNStaticRange";

	private String uid = null;

	private PropertyBundle versionInfo = null;

	private AccountManager accountManager = null;

	private ConnectionManager connectionManager = null;

	private VpnSettings networkSettings = null;

	private ConnectionAcceptor connectionAcceptor = null;

	private BridgeManager bridgeManager = null;

	private IpRouter router = null;

	public static synchronized WallCoolerSettings getInstance()
	{
		if (instance == null)
		{
			instance = new WallCoolerSettings();
		}
		return instance;
	}

	/**
	 * Saves, printing a failure instead of throwing it.
	 */
	public static void saveQuietly()
	{
		try
		{
			getInstance().save();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the components with their defaults and a new CUID, which load() replaces by the saved
	 * one. Does nothing when already done.
	 */
	public synchronized void init()
	{
		if (accountManager != null)
			return;

		versionInfo = loadVersion();
		uid = UUID.randomUUID().toString().toUpperCase();

		router = new IpRouter();
		accountManager = new AccountManager();
		connectionManager = new ConnectionManager();
		networkSettings = new VpnSettings();
		connectionAcceptor = new ConnectionAcceptor();
		bridgeManager = new BridgeManager();

		getServiceManager().getSslConfig().setKeyStoreLocation(getSettingsDir(), getSettingsDir());
	}

	private PropertyBundle loadVersion()
	{
		PropertyBundle bundle = new PropertyBundle();
		InputStream in = WallCoolerSettings.class.getResourceAsStream(VERSION_RESOURCE);
		if (in != null)
		{
			try
			{
				bundle.load(in);
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bundle;
	}

	/**
	 * Starts what runs without an account: the loaded bandwidth quota, and the automatic sign-in
	 * on its own thread when credentials were saved. Signing in starts the router and the admin
	 * socket poller.
	 */
	public void primaryStart()
	{
		getConnectionAcceptor().getStats().setQuota(
				getAccountManager().getAccountInfo().getMaxBandwidth(65536));

		if (getAccountManager().canAutoSignIn())
		{
			Thread signIn = new Thread(new Runnable()
			{
				public void run()
				{
					getAccountManager().autoSignIn();
				}
			}, "AutoSignIn");
			signIn.setDaemon(true);
			signIn.start();
		}
	}

	public String getSettingsDir()
	{
		return SETTINGS_DIR;
	}

	private File getSettingsFile()
	{
		return new File(getSettingsDir(), SETTINGS_FILE);
	}

	/**
	 * Reads the settings file, or the shipped defaults while there is none. A file without a CUID
	 * gets the current one saved, so the CUID stays the same from then on.
	 */
	public synchronized void load() throws IOException
	{
		File file = getSettingsFile();
		InputStream in = null;
		if (file.exists())
			in = new FileInputStream(file);
		else
			in = WallCoolerSettings.class.getResourceAsStream(DEFAULT_SETTINGS_RESOURCE);

		boolean uidLoaded = false;
		if (in != null)
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				uidLoaded = readSettings(doc, doc.getDocumentElement());
			}
			catch (IOException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new IOException("Cannot read settings: " + e.getMessage(), e);
			}
			finally
			{
				in.close();
			}
		}

		if (!uidLoaded)
			save();
	}

	/**
	 * Writes all settings to the settings file, creating the settings directory if needed.
	 */
	public synchronized void save() throws IOException
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT_TAG);
			doc.appendChild(root);
			writeSettings(doc, root);

			File file = getSettingsFile();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Cannot write settings: " + e.getMessage(), e);
		}
	}

	private void writeSettings(Document doc, Element root)
	{
		root.setAttribute(UID_ATTR, getUid());

		ProtocolConfig.writeProtocols(doc, root);

		Element account = doc.createElement(getAccountManager().getAccountType());
		getAccountManager().saveState(doc, account);
		root.appendChild(account);

		writeComponent(doc, root, getNetworkSettings());
		writeComponent(doc, root, getBridgeManager());
		writeComponent(doc, root, getRouter().getDnsManager());
		writeComponent(doc, root, TaskFactory.getInstance());

		DhcpClient dhcp = getRouter().getDhcpClient();
		Element router = doc.createElement(ROUTER_TAG);
		XmlHelper.setBooleanAttribute(router, USE_DHCP_ATTR, dhcp.isUseDhcp());
		XmlHelper.setBooleanAttribute(router, USE_STATIC_ATTR, dhcp.isUseStatic());
		router.setAttribute(STATIC_RANGE_ATTR, IpRangeConverter.toText(dhcp.getIpRange()));
		root.appendChild(router);
	}

	/**
	 * Returns true when the settings held a CUID.
	 */
	private boolean readSettings(Document doc, Element root)
	{
		String savedUid = root.getAttribute(UID_ATTR);
		boolean uidLoaded = savedUid.length() > 0;
		if (uidLoaded)
			uid = savedUid;

		ProtocolConfig.readProtocols(doc, root);

		Element account = XmlHelper.getChild(root, getAccountManager().getAccountType());
		if (account != null)
			getAccountManager().loadState(doc, account);

		readComponent(doc, root, getNetworkSettings());
		readComponent(doc, root, getBridgeManager());
		readComponent(doc, root, getRouter().getDnsManager());
		readComponent(doc, root, TaskFactory.getInstance());

		Element router = XmlHelper.getChild(root, ROUTER_TAG);
		if (router != null)
		{
			DhcpClient dhcp = getRouter().getDhcpClient();
			dhcp.setUseDhcp(XmlHelper.getBooleanAttribute(router, USE_DHCP_ATTR, dhcp.isUseDhcp()));
			dhcp.setUseStatic(XmlHelper.getBooleanAttribute(router, USE_STATIC_ATTR, dhcp.isUseStatic()));
			if (router.hasAttribute(STATIC_RANGE_ATTR))
				IpRangeConverter.fillRange(router.getAttribute(STATIC_RANGE_ATTR), dhcp.getIpRange());
		}
		return uidLoaded;
	}

	private void writeComponent(Document doc, Element root, Configurable component)
	{
		Element element = doc.createElement(component.getName());
		component.writeConfig(doc, element);
		root.appendChild(element);
	}

	private void readComponent(Document doc, Element root, Configurable component)
	{
		Element element = XmlHelper.getChild(root, component.getName());
		if (element != null)
			component.readConfig(doc, element);
	}

	/**
	 * The stable CUID of this machine.
	 */
	public String getUid()
	{
		return uid;
	}

	/**
	 * The version properties.
	 */
	public PropertyBundle getVersionInfo()
	{
		return versionInfo;
	}

	public AccountManager getAccountManager()
	{
		return accountManager;
	}

	/**
	 * The admin socket poller.
	 */
	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

	public VpnSettings getNetworkSettings()
	{
		return networkSettings;
	}

	public ConnectionAcceptor getConnectionAcceptor()
	{
		return connectionAcceptor;
	}

	public BridgeManager getBridgeManager()
	{
		return bridgeManager;
	}

	/**
	 * The router.
	 */
	public IpRouter getRouter()
	{
		return router;
	}

	/**
	 * The online service connector, protocol 0.
	 */
	public HttpsConnector getServiceManager()
	{
		return (HttpsConnector) ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID);
	}
}
