package com.ixroren.transport;

import com.obmevel.connection.ConfigEntry;
import com.obmevel.util.StringPadder;
import com.obmevel.util.xml.XmlConfigurable;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.https.HttpsConnector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Protocol preferences.
 */
public abstract class ProtocolConfig implements ConfigEntry, XmlConfigurable
{		
	/** Constants */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;
	
	/** Default connection Id */
	public static final int DEFAULT_ID = 0;

	/** Online data center */
	public static final String DEFAULT_HOST = "client.online.example";
	
	/** Config */
	// Define one protocol per id
	private static ProtocolConfig[] protocols = new ProtocolConfig[1]; 
	/**
	 * A single HttpsConnector with id 0; ConnectionManager.getProtocol relies on index 0 existing.
	 */
	static
	{
		// Define protocols
		protocols[0] = new HttpsConnector();
		protocols[0].setId(0);
	}
	public static ProtocolConfig getProtocol(int iId)
	{
		// Only id 0 maps to a protocol; any other id, including the -1 readProtocols uses when Id
		// is missing, gives null.
		return (iId >= 0 && iId <= 0) ? protocols[iId] : null;
	}
	public static ProtocolConfig[] getProtocols()
	{
		return protocols;
	}
	
	/** Protocol Id */
	private int id = DEFAULT_ID;

	/** Read timeout */
	private int timeout = DEFAULT_TIMEOUT;
	
	/** Preferred buffer size in bytes */
	private int bufferSize = 64 * 1024;
	
	/** Online data center */
	private String onlineHost = DEFAULT_HOST;
	/**
	 * Default port for the online host, also the fallback when loading the config.
	 */
	private int onlinePort = 443;
	
	/* Xml configuration */
	public static final String TAG_PROTOCOL = "Protocol";
	private static final String TAG_TIMEOUT = "Timeout";
	public static final String TAG_ONLINE_HOST = "OnlineHost";
	public static final String TAG_ONLINE_PORT = "OnlinePort";
	
	/** Constructor */
	public ProtocolConfig()
	{
	}
	
	/* Interface */
	/** Get/Set the unique protocol id */
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	public int getTimeout()
	{
		return timeout;
	}
	
	/** Get the preferred buffer size for this protocol */
	public int getBufferSize()
	{
		return this.bufferSize;
	}

	
	/** Get protocol name */
	abstract public String getName();
	
	/** Get protocol in text format */
	@Override
	public String toString()
	{
		return getName();
	}

	/** Online data center */
	public void setOnlineHost(String onlineHost)
	{
		this.onlineHost = onlineHost;
	}
	
	public String getOnlineHost()
	{
		return onlineHost;
	}
	
	public void setOnlinePort(int onlinePort)
	{
		this.onlinePort = onlinePort;
	}
	
	public int getOnlinePort()
	{
		return onlinePort;
	}

	/* XmlConfigurable interface */
	/** Parsing of node "Protocol" */
	@Override
	public String getTypeName()
	{
		return TAG_PROTOCOL;
	}

	/** Save the entry to an XML document */
	@Override
	public void saveConfig(Document doc, Element e)
	{
		// The Id written here is what readProtocols uses to match an element back to its protocol.
		XmlHelper.setIntAttribute(e, "Id", getId());
		XmlHelper.setIntAttribute(e, TAG_TIMEOUT, getTimeout());
		String host = (getOnlineHost() != null) ? getOnlineHost() : DEFAULT_HOST;
		// A null host is saved as DEFAULT_HOST, so the saved element always carries a host.
		e.setAttribute(TAG_ONLINE_HOST, host);
		XmlHelper.setIntAttribute(e, TAG_ONLINE_PORT, getOnlinePort());
	}

	/** Load the entry from an XML document */
	@Override
	public void loadConfig(Document doc, Element e)
	{
		// When trimming yields null, DEFAULT_HOST is used instead.
		String sHost = StringPadder.trimToNull(e.getAttribute(TAG_ONLINE_HOST));
		setOnlineHost((sHost != null) ? sHost : DEFAULT_HOST);
		// 443 is the fallback passed to getIntAttribute when no port is stored.
		int onlinePort = XmlHelper.getIntAttribute(e, TAG_ONLINE_PORT, 443);
		setOnlinePort(onlinePort);
		setTimeout(XmlHelper.getIntAttribute(e, TAG_TIMEOUT, DEFAULT_TIMEOUT));
	}

	/**
	 * Save Protocol settings on storage
	 */
	public static void writeProtocols(Document doc, Element root)
	{
		// Iterate through protocols
		ProtocolConfig[] protocols = getProtocols();
		// One Protocol element per configured protocol, appended in array order.
		for (ProtocolConfig connector : protocols)
		{
			// Get entry
			Element node = doc.createElement(TAG_PROTOCOL);
			connector.saveConfig(doc, node);
			root.appendChild(node); 
		}
	}

	/**
	 * Read storage Protocol settings
	 */
	public static void readProtocols(Document doc, Element e)
	{
		// Read config
		NodeList eConnectors = e.getElementsByTagName(TAG_PROTOCOL);
		// getElementsByTagName matches all descendants, not only direct children of e.
		if (eConnectors != null)
		{
			for (int i = 0; i < eConnectors.getLength(); i++)
			{
				// Get protocol node
				Element ePEntry = (Element) eConnectors.item(i);
	    
		    	// Read data
		    	int connectorId = XmlHelper.getIntAttribute(ePEntry, "Id", -1); 
		    	
		    	// Get protocol matching this id and initialize
		    	ProtocolConfig protocol = ProtocolConfig.getProtocol(connectorId);
	    		// Elements whose Id matches no protocol are skipped.
	    		if (protocol != null)
	    			protocol.loadConfig(doc, ePEntry);
			}
		}
	}
}
