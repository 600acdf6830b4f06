/*
 * Holds the general client settings as typed entries of the inherited store, plus three values
 * kept outside it: the trusted host names, the VPN static address range and certificate data
 * fetched from the service. loadFromBean pulls the store from the management bean, rebuilds the
 * range and host list from their stored forms, and refetches certificates. saveToBean works the
 * other way, writing the range and host list back into the store before the inherited save.
 * Certificate import, certificate removal and the connection check call the bean directly and turn
 * a thrown call into a fixed error string or status.
 */
package com.ixroren.wallcooler.general;

import com.obmevel.net.AddressRange;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.cert.CertificateInfo;
import com.ixroren.transport.model.net.IpRangeConverter;
import com.ixroren.wallcooler.session.JmxBoundModel;
import com.ixroren.wallcooler.jmx.settings.JMXGeneralSettingsMXBean;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.management.Notification;

public class GeneralSettings extends JmxBoundModel
{

	// PROXY USED
	public static final String KEY_PROXY_USED = "ProxyUsed";

	// PROXY HOST
	public static final String KEY_PROXY_HOST = "ProxyHost";

	// PROXY PORT
	public static final String KEY_PROXY_PORT = "ProxyPort";

	// PROXY AUTH USE
	public static final String KEY_PROXY_AUTH_USED = "ProxyAuthUsed";

	// PROXY AUTH USER
	public static final String KEY_PROXY_AUTH_USER = "ProxyAuthUser";

	// PROXY AUTH PASS
	public static final String KEY_PROXY_AUTH_PASS = "ProxyAuthPass";

	// ONLINE SERVICE HOST
	public static final String KEY_ONLINE_SERVICE_HOST = "OnlineServiceHost";

	// ONLINE SERVICE PORT
	public static final String KEY_ONLINE_SERVICE_PORT = "OnlineServicePort";

	// MAX TASK HISTORY
	public static final String KEY_HIST_MAX_TASKS = "HistMaxTasks";

	// AUTO-SIGNIN
	public static final String KEY_ACC_AUTO_SIGN_IN = "AccAutoSignIn";

	// TRUSTED HOST
	public static final String KEY_TRUSTED_HOST = "STR";

	// TRUSTED LIST
	public static final String KEY_TRUSTED_LIST = "TrustedList";

	// VPN STATIC RANGE
	public static final String KEY_VPN_STATIC_RANGE = "VPNStaticRange";

	// VPN USE STATIC
	public static final String KEY_VPN_USE_STATIC = "VPNUseStatic";

	// VPN USE DHCP
	public static final String KEY_VPN_USE_DHCP = "VPNUseDHCP";

	/**
	 * Set only by refreshCertificates, so it stays null until a load has reached the bean.
	 */
	private CertificateInfo privateKeyCertificate = null;

	private CertificateInfo[] certificates = null;

	/**
	 * Working copy of the trusted list: callers may edit the returned Vector directly or through
	 * addTrustedHost, and each load rebuilds it from the store.
	 */
	private Vector<String> trustedHosts = new Vector<String>();

	/**
	 * Passed to IpRangeConverter.fillRange on every load rather than replaced, then turned back
	 * into text by storeRange on save.
	 */
	private AddressRange staticRange = new AddressRange();

	public void setProxyUsed(boolean proxyUsed)
	{
		putBoolean(KEY_PROXY_USED, proxyUsed);
	}

	public boolean isProxyUsed()
	{
		return getBoolean(KEY_PROXY_USED, false);
	}

	public void setProxyAuthUsed(boolean proxyAuthUsed)
	{
		putBoolean(KEY_PROXY_AUTH_USED, proxyAuthUsed);
	}

	public boolean isProxyAuthUsed()
	{
		return getBoolean(KEY_PROXY_AUTH_USED, false);
	}

	public void setProxyHost(String proxyHost)
	{
		putString(KEY_PROXY_HOST, proxyHost);
	}

	public String getProxyHost()
	{
		return getString(KEY_PROXY_HOST);
	}

	public void setProxyPort(int proxyPort)
	{
		putInt(KEY_PROXY_PORT, proxyPort);
	}

	public int getProxyPort()
	{
		return getInt(KEY_PROXY_PORT, 0);
	}

	public void setProxyAuthUser(String proxyAuthUser)
	{
		putString(KEY_PROXY_AUTH_USER, proxyAuthUser);
	}

	public String getProxyAuthUser()
	{
		return getString(KEY_PROXY_AUTH_USER);
	}

	public void setProxyAuthPass(String proxyAuthPass)
	{
		putString(KEY_PROXY_AUTH_PASS, proxyAuthPass);
	}

	public String getProxyAuthPass()
	{
		return getString(KEY_PROXY_AUTH_PASS);
	}

	public void setOnlineServiceHost(String onlineServiceHost)
	{
		putString(KEY_ONLINE_SERVICE_HOST, onlineServiceHost);
	}

	public String getOnlineServiceHost()
	{
		return getString(KEY_ONLINE_SERVICE_HOST);
	}

	public void setOnlineServicePort(int onlineServicePort)
	{
		putInt(KEY_ONLINE_SERVICE_PORT, onlineServicePort);
	}

	public int getOnlineServicePort()
	{
		// Port 443 is returned when no port has been stored.
		return getInt(KEY_ONLINE_SERVICE_PORT, 443);
	}

	public void setHistMaxTasks(int histMaxTasks)
	{
		putInt(KEY_HIST_MAX_TASKS, histMaxTasks);
	}

	public int getHistMaxTasks()
	{
		return getInt(KEY_HIST_MAX_TASKS, 100);
	}

	public void setAccAutoSignIn(boolean autoSignIn)
	{
		putBoolean(KEY_ACC_AUTO_SIGN_IN, autoSignIn);
	}

	public boolean isAccAutoSignIn()
	{
		return getBoolean(KEY_ACC_AUTO_SIGN_IN, false);
	}

	public void setVpnUseStatic(boolean vpnUseStatic)
	{
		putBoolean(KEY_VPN_USE_STATIC, vpnUseStatic);
	}

	public boolean isVpnUseStatic()
	{
		return getBoolean(KEY_VPN_USE_STATIC, false);
	}

	public void setVpnUseDhcp(boolean vpnUseDhcp)
	{
		putBoolean(KEY_VPN_USE_DHCP, vpnUseDhcp);
	}

	public boolean isVpnUseDhcp()
	{
		return getBoolean(KEY_VPN_USE_DHCP, false);
	}

	public AddressRange getStaticRange()
	{
		return staticRange;
	}

	/**
	 * The host that help and web links are built on: the online service host, or null for the
	 * default one.
	 */
	public String getBaseUrl()
	{
		return getOnlineServiceHost();
	}

	public CertificateInfo getPrivateKeyCertificate()
	{
		return privateKeyCertificate;
	}

	public CertificateInfo[] getCertificates()
	{
		return certificates;
	}

	public Vector<String> getTrustedHosts()
	{
		return trustedHosts;
	}

	/**
	 * Returns whatever message the bean returns, null when no bean is bound, and a fixed "Cannot
	 * contact service." message when the call throws.
	 */
	public String importCertificate(String certificateFile)
	{
		String error = null;
		JMXGeneralSettingsMXBean bean = (JMXGeneralSettingsMXBean) getBean();
		if (bean != null)
		{
			try
			{
				error = bean.importCertificate(certificateFile);
			}
			catch (Throwable t)
			{
				error = "Cannot contact service.";
			}
		}
		return error;
	}

	/**
	 * Follows the same result rules as importCertificate, applied to removal by alias.
	 */
	public String deleteCertificate(String alias)
	{
		String error = null;
		JMXGeneralSettingsMXBean bean = (JMXGeneralSettingsMXBean) getBean();
		if (bean != null)
		{
			try
			{
				error = bean.deleteCertificate(alias);
			}
			catch (Throwable t)
			{
				error = "Cannot contact service.";
			}
		}
		return error;
	}

	/**
	 * Failures are swallowed and earlier values stay; if the first bean call succeeds and the
	 * second throws, the private key certificate is updated while the list keeps its old value.
	 */
	private void refreshCertificates()
	{
		JMXGeneralSettingsMXBean bean = (JMXGeneralSettingsMXBean) getBean();
		if (bean != null)
		{
			try
			{
				privateKeyCertificate = RPCInfoConvertUtil
						.toCertificateInfo(bean.getPrivateKeyCertificateInfo());

				certificates = RPCInfoConvertUtil.toCertificateInfoList(bean
						.getCertificates());
			}
			catch (Throwable t)
			{}
		}
	}

	@Override
	synchronized public void loadFromBean()
	{
		// The inherited load runs first so that the range text and trusted list read below come
		// from the freshly loaded store.
		super.loadFromBean();

		IpRangeConverter.fillRange(getString(KEY_VPN_STATIC_RANGE), getStaticRange());

		// Cleared before refilling, so a load replaces local edits instead of appending to them;
		// if no list is stored, the hosts stay empty.
		trustedHosts.clear();
		Vector trustedList = getList(KEY_TRUSTED_LIST);
		if (trustedList != null)
		{
			// Each list element is a nested profile that holds one host name under
			// KEY_TRUSTED_HOST.
			for (Iterator<AccountProfile> i = trustedList.iterator(); i.hasNext();)
			{
				AccountProfile profile = i.next();
				trustedHosts.addElement(profile.getString(KEY_TRUSTED_HOST));
			}
		}
		refreshCertificates();
	}

	@Override
	synchronized public boolean saveToBean()
	{
		// The range and the host list live outside the store, so they are written into it before
		// super.saveToBean runs; otherwise the previous stored values would be sent.
		storeRange();

		// Each host is wrapped in its own profile, the same shape that loadFromBean reads back.
		Vector trustedList = new Vector();
		for (Iterator<String> i = trustedHosts.iterator(); i.hasNext();)
		{
			AccountProfile profile = new AccountProfile();
			profile.putString(KEY_TRUSTED_HOST, i.next());
			trustedList.addElement(profile);
		}
		putList(KEY_TRUSTED_LIST, trustedList);

		return super.saveToBean();
	}

	private void storeRange()
	{
		putString(KEY_VPN_STATIC_RANGE, IpRangeConverter.toText(staticRange));
	}

	public OperationStatus checkConnection()
	{
		OperationStatus status = null;
		JMXGeneralSettingsMXBean bean = (JMXGeneralSettingsMXBean) getBean();
		if (bean != null)
		{
			try
			{
				// The current store entries of this model are converted and sent for the check.
				RPCGenericProtocolInfo info = RPCGenericProtocolInfo
						.toRPCGenericInfo(this);
				RPCGenericProtocolInfo rpcResult = bean
						.checkConnection(info);
				status = RPCInfoConvertUtil.toStatus(rpcResult);

			}
			catch (Throwable t)
			{
				// A thrown call and an unbound model both produce the same unknown-error status,
				// with code 0.
				status = new OperationStatus("JxStatus.UNKNOWN_ERROR", 0);
			}
		}
		else
		{
			status = new OperationStatus("JxStatus.UNKNOWN_ERROR", 0);
		}
		return status;
	}

	/**
	 * Bean notifications are ignored here; settings change when loadFromBean is called.
	 */
	@Override
	protected void onNotification(Notification notification, Object handback)
	{}

	/**
	 * Duplicates are skipped by equals, so adding a host that is already present has no effect.
	 */
	public void addTrustedHost(String host)
	{
		if (!trustedHosts.contains(host))
		{
			trustedHosts.addElement(host);
		}
	}

	/**
	 * Returns whether the host was present, and removes only its first occurrence.
	 */
	public boolean removeTrustedHost(String host)
	{
		return trustedHosts.removeElement(host);
	}
}
