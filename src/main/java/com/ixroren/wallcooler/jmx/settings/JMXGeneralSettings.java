/*
 * Lets JMX clients read and change general settings. These cover the proxy and online-service
 * settings of the default HttpsConnector in ProtocolConfig, the certificates in its key store, the
 * task history limit, auto sign-in and the VPN DHCP options. load flattens them into one
 * AccountProfile under string keys and save reads the same keys back, so a key renamed in one must
 * be renamed in the other. applyConnectionSettings is shared by save and checkConnection, which
 * applies the submitted values to a new connector so it can test them without touching the live
 * one. The certificate methods return the KeyStoreException message on failure and null on
 * success.
 */
package com.ixroren.wallcooler.jmx.settings;

import com.obmevel.client.web.message.CheckConnectionRequest;
import com.obmevel.client.web.message.EmptyStatusMessage;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.security.cert.CertUtils;
import com.ixroren.arp.dhcp.DhcpClient;
import com.ixroren.transport.ProtocolConfig;
import com.ixroren.https.HttpsConnector;
import com.ixroren.https.KeyStoreManager;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.cert.CertificateInfo;
import com.ixroren.transport.model.net.IpRangeConverter;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.vpn.AccountManager;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class JMXGeneralSettings extends JMXBase implements JMXGeneralSettingsMXBean
{
	/////////////////////////////////////////////////////////////////////////////
	public JMXGeneralSettings()
	{
		super();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public void initialize() {}
	
	/////////////////////////////////////////////////////////////////////////////
	public RPCGenericProtocolInfo getPrivateKeyCertificateInfo()
	{
		// The cast requires the default protocol to be an HttpsConnector, or a ClassCastException
		// is thrown. The connector's own certificate is loaded with a null alias.
		X509Certificate certificate = ((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig().getCertificate();
		CertificateInfo info = new CertificateInfo();
		info.loadCertificate(null, certificate);
		return RPCGenericProtocolInfo.toRPCGenericInfo(info);
	}
	
	public RPCGenericProtocolInfo[] getCertificates()
	{
		KeyStore ks = ((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig().getActiveKeyStore();
		// Only aliases starting with "ONLINE_" are listed, which is the prefix importCertificate
		// gives to imported certificates.
		Vector<String> aliases = CertUtils.listAliases(ks, "ONLINE_");
		RPCGenericProtocolInfo[] infos = null;
		if ((aliases != null)&&(aliases.size() > 0)) {
			infos = new RPCGenericProtocolInfo[aliases.size()];
			for (int i = 0; i < aliases.size(); i++) {
				X509Certificate certificate = CertUtils.getCertificate(ks, aliases.elementAt(i));
				CertificateInfo info = new CertificateInfo();
				info.loadCertificate(aliases.elementAt(i), certificate);
				infos[i] = RPCGenericProtocolInfo.toRPCGenericInfo(info);
			}
		}
		// Returns null, not an empty array, when the key store holds no matching alias.
		return infos;
	}
	
	public String exportPublicCertificate(String file) 
	{
		String err = null;
		KeyStoreManager ks = ((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig();
		try {
			// The exported entry is the one stored under alias "WCPrivate", written to the given
			// file path.
			ks.exportOwnCertificate("WCPrivate", file);
		} catch (KeyStoreException e) {
			err = e.getMessage();
		}
		return err;
	}
	
	public String importCertificate(String certificateFile) 
	{
		String err = null;
		KeyStoreManager ks = ((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig();
		AccountManager account = WallCoolerSettings.getInstance().getAccountManager();
		// The alias is "ONLINE_" followed by the current millisecond clock value, which keeps it
		// under the prefix that getCertificates filters on.
		String alias = "ONLINE_" + System.currentTimeMillis();
		try {
			// The account manager's username and password are passed to the key store manager for
			// the import; deleteCertificate passes them the same way.
			ks.importCertificate(alias, certificateFile, account.getUsername(), account.getPassword());
		} catch (KeyStoreException e) {
			err = e.getMessage();
		}
		return err;
	}
	
	public String deleteCertificate(String alias)
	{
		String err = null;
		KeyStoreManager ks = ((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig();
		AccountManager account = WallCoolerSettings.getInstance().getAccountManager();
		try {
			ks.deleteKey(alias, account.getUsername(), account.getPassword());
		} catch (KeyStoreException e) {
			err = e.getMessage();
		}
		return err;
	}
	
	public RPCGenericProtocolInfo checkConnection(RPCGenericProtocolInfo in)
	{
		// The status is filled in by executeRequest and is what the client receives; the response
		// message is not read afterwards.
		AccountProfile p = RPCGenericProtocolInfo.toGenericInfo(in);
		OperationStatus status = new OperationStatus();

		// create test connection
		HttpsConnector conn = new HttpsConnector();
		// A fresh connector is used so that the live connection settings stay unchanged whatever
		// the test outcome.
		applyConnectionSettings(p, conn);
		
		CheckConnectionRequest req = new CheckConnectionRequest();
		EmptyStatusMessage res = new EmptyStatusMessage();
		WallCoolerSettings.getInstance().getAccountManager().executeRequest(conn, status, req, res);
		return RPCInfoConvertUtil.fromStatus(status);
	}
	
	private void applyConnectionSettings(AccountProfile p, HttpsConnector conn)
	{
		conn.setUseProxy(p.getBoolean("ProxyUsed", false));
		conn.setUseAuth(p.getBoolean("ProxyAuthUsed", false));
		conn.setHost(p.getString("ProxyHost"));
		// A missing proxy port becomes 0, while a missing online-service port becomes 443.
		conn.setPort(p.getInt("ProxyPort", 0));
		conn.setLogin(p.getString("ProxyAuthUser"));
		conn.setPassword(p.getString("ProxyAuthPass"));
		conn.setOnlineHost(p.getString("OnlineServiceHost"));
		conn.setOnlinePort(p.getInt("OnlineServicePort", 443));
	}
	
	public RPCGenericProtocolInfo load()
	{
		AccountProfile r = new AccountProfile();
		HttpsConnector c = (HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID);
		
		r.putBoolean("ProxyUsed", c.isUseProxy());
		r.putBoolean("ProxyAuthUsed", c.isUseAuth());
		r.putString("ProxyHost", c.getHost());
		r.putInt("ProxyPort", c.getPort());
		r.putString("ProxyAuthUser", c.getLogin());
		r.putString("ProxyAuthPass", c.getPassword());
		r.putString("OnlineServiceHost", c.getOnlineHost());
		r.putInt("OnlineServicePort", c.getOnlinePort());
		// save reads HistMaxTasks back with a default of 100 when the key is absent.
		r.putInt("HistMaxTasks", TaskFactory.getInstance().getMaxTasks());
		r.putBoolean("AccAutoSignIn", WallCoolerSettings.getInstance().getAccountManager().isAutoSignIn());
		
		// TrustedList is added only when the publisher list is not null. Each publisher is wrapped
		// in its own profile under key STR, the key save reads back.
		Vector<String> publishers = c.getSslConfig().getTrustedPublishers();
		if (publishers != null) {
			Vector<AccountProfile> list = new Vector<AccountProfile>();
			for (String publisher : publishers) {
				AccountProfile entry = new AccountProfile();
				entry.putString("STR", publisher);
				list.addElement(entry);
			}
			r.putList("TrustedList", list);
		}
		
		// VPN PART
		DhcpClient dhcp = WallCoolerSettings.getInstance().getRouter().getDhcpClient();
		r.putBoolean("VPNUseDHCP", dhcp.isUseDhcp());
		r.putBoolean("VPNUseStatic", dhcp.isUseStatic());
		r.putString("VPNStaticRange", IpRangeConverter.toText(dhcp.getIpRange()));
		return RPCGenericProtocolInfo.toRPCGenericInfo(r);
	}

	public void save(RPCGenericProtocolInfo info) 
	{
		AccountProfile p = RPCGenericProtocolInfo.toGenericInfo(info);
		HttpsConnector c = (HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID);
		
		applyConnectionSettings(p, c);
		TaskFactory.getInstance().setMaxTasks(p.getInt("HistMaxTasks", 100));
		WallCoolerSettings.getInstance().getAccountManager().setAutoSignIn(p.getBoolean("AccAutoSignIn", false));
		
		Vector<AccountProfile> list = p.getList("TrustedList");
		// When the profile has no TrustedList, null is passed to setTrustedPublishers.
		String[] publishers = null;
		if (list != null)
		{
			Vector<String> names = new Vector<String>();
			for (AccountProfile entry : list) {
				names.addElement(entry.getString("STR"));
			}
			publishers = names.toArray(new String[0]);
		}
		c.getSslConfig().setTrustedPublishers(publishers);
		
		DhcpClient dhcp = WallCoolerSettings.getInstance().getRouter().getDhcpClient();
		// A missing DHCP flag falls back to its current value, whereas a missing AccAutoSignIn
		// falls back to false.
		dhcp.setUseDhcp(p.getBoolean("VPNUseDHCP", dhcp.isUseDhcp()));
		dhcp.setUseStatic(p.getBoolean("VPNUseStatic", dhcp.isUseStatic()));
		// fillRange parses the text into the existing range object returned by getIpRange instead
		// of replacing it.
		IpRangeConverter.fillRange(p.getString("VPNStaticRange"), dhcp.getIpRange());
		
		// Settings are persisted once, after every change above has been applied.
		WallCoolerSettings.saveQuietly();
	}

	/**
	 * This changes only the trusted publishers and, unlike save, does not call saveQuietly.
	 */
	public void setTrustedPublishers(String[] list) {
		((HttpsConnector)ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID)).getSslConfig().setTrustedPublishers(list);
	}
}
