package com.ixroren.wallcooler.session;

import com.obmevel.client.web.message.ProductInfo;
import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.info.convert.ErrorConverter;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.jmx.account.JMXIxrorenAccountMXBean;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import java.util.Vector;

import javax.management.Notification;

/**
 * Model of the agent's IxrorenAccount bean. Account state lives in generic properties keyed by the
 * *_PROPERTY names.
 */
public class AccountManager extends JmxBoundModel
{
	public static final String STATUS_PROPERTY = "Status";
	public static final String LOGIN_PROPERTY = "Login";
	public static final String AUTO_SIGNING_IN_PROPERTY = "AutoSigningIn";
	public static final String LAST_ERROR_PROPERTY = "LastError";
	public static final String CUID_PROPERTY = "CUID";
	public static final String MSG_INFO_PROPERTY = "MsgInfo";
	public static final String DETAIL_INFO_PROPERTY = "DetailInfo";
	public static final String FEATURE_LIST_PROPERTY = "FeatureList";
	public static final String ROLE_PROPERTY = "Role";
	////////////////////////////////////////////////////////////////////////////
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_LOGGED_IN = 1;
	public static final int STATUS_PENDING = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CONNECTED = 4;
	//////////////////////////////////////////////////////////////////////////////
	private OperationStatus lastStatus = null;
	private ServerSettings detailInfo = new ServerSettings();
	private ProductInfo msgInfo = new ProductInfo();
	private Vector<AccountProfile> featureList = null;
	private int maxBandwidth = 0;
	private HeartbeatStats socketStatistics = new HeartbeatStats();
	private final Vector<AccountListener> listeners = new Vector<AccountListener>();
	/////////////////////////////////////////////////////////////////////////////

	public AccountManager()
	{
	}
	
	public HeartbeatStats getSocketStatistics()
	{
		return socketStatistics;
	}

	public ProductInfo getMsgInfo()
	{
		return msgInfo;
	}

	public ServerSettings getDetailInfo()
	{
		return detailInfo;
	}

	public Vector<AccountProfile> getFeatureList()
	{
		return featureList;
	}

	public int getMaxBandwidth()
	{
		return maxBandwidth;
	}

	/**
	 * Never throws. With no bean, or on any remote failure, it returns a JxStatus.UNKNOWN_ERROR
	 * status with code 0.
	 */
	public OperationStatus signIn
	(String login, String password)
	{

		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		OperationStatus status = null;
		if (bean != null)
			try
		{
			status = RPCInfoConvertUtil.toStatus(bean.signIn(login,password));
		}
		catch (Throwable t)
		{
			status = new OperationStatus("JxStatus.UNKNOWN_ERROR",0);
		}
		else
			status = new OperationStatus("JxStatus.UNKNOWN_ERROR",0);
		return status;
	}
	
	public void signOut()
	{
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			bean.signOut();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public void refreshSocketStatistics()
	{
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			// The field is never reassigned, so the same HeartbeatStats instance is passed in
			// each time, and a reference taken from getSocketStatistics sees the refreshed values.
			ErrorConverter.fill(RPCGenericProtocolInfo.toGenericInfo
			(bean.getSocketStatistics()),getSocketStatistics());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns null when there is no bean or the call fails, which callers must handle separately
	 * from an empty array.
	 */
	public DeviceInfo[] getAvailableVpns()
	{
		DeviceInfo [] vpns = null;
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			vpns = RPCInfoConvertUtil.toClientInfoList
			(bean.getAvailableVPNList());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return vpns;
	}
	
	
	public void updateVpnList()
	{
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			bean.updateVPNList();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * A failure carries the thrown exception in the returned status; with no bean the cause is
	 * null.
	 */
	public OperationStatus connectToVpn(String cuid, String networkPassword)
	{
		OperationStatus status = null;
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			status = RPCInfoConvertUtil.toStatus(bean.connectToVPN(cuid,networkPassword));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			status = new OperationStatus("UNKNOWN_STATUS",0,t);
		}
		else
		status = new OperationStatus("UNKNOWN_STATUS",0,null);
		return status;
	}
	
	/**
	 * Any failure, or having no bean, is reported as RPCSERVICE_NOT_REACHEABLE rather than thrown.
	 */
	public OperationStatus allowOc(String password)
	{
		OperationStatus status = null;
		JMXIxrorenAccountMXBean bean = (JMXIxrorenAccountMXBean)
		getBean();
		if (bean != null)
			try
		{
			status = RPCInfoConvertUtil.toStatus(bean.allowOC(password));
		}
		catch (Throwable t)
		{
			status = new OperationStatus("RPCSERVICE_NOT_REACHEABLE",0,t);
		}
		else
		status = new OperationStatus("RPCSERVICE_NOT_REACHEABLE",0,null);
		return status;
	}
	
	public String getLogin()
	{
		return getString(LOGIN_PROPERTY);
	}
	
	public OperationStatus getLastStatus()
	{
		return lastStatus;
	}
	
	private void setLastStatus(OperationStatus lastStatus)
	{
		this.lastStatus = lastStatus;
	}
	
	public String getCuid()
	{
		return getString(CUID_PROPERTY);
	}
	
	public boolean isAutoSigningIn()
	{
		return getBoolean(AUTO_SIGNING_IN_PROPERTY,false);
	}
	
	public int getStatus()
	{
		return getInt(STATUS_PROPERTY, STATUS_IDLE);
	}
	
	public boolean hasError()
	{
		int status = getStatus();
		return (status != STATUS_IDLE && status != STATUS_LOGGED_IN);
	}
	
	public boolean isLoggedIn()
	{
		return getStatus() == STATUS_LOGGED_IN;
	}
	
	public boolean isSignedOut()
	{
		return getStatus() == STATUS_IDLE;
	}
	
	public boolean isVpnConnected()
	{
		return getStatus() == STATUS_CONNECTED;
	}
	
	/**
	 * True from status 2 (signed in, admin socket not open yet) on.
	 */
	public boolean isSignedIn()
	{
		return getStatus() >= STATUS_PENDING;
	}
	
	/**
	 * True once the agent sent the account details.
	 */
	public boolean hasConnection()
	{
		return getString(DETAIL_INFO_PROPERTY) != null;
	}
	
	public boolean hasFeatures()
	{
		return getFeatureList() != null && !getFeatureList().isEmpty();
	}
	
	public int getRole()
	{
		return getInt(ROLE_PROPERTY, 0);
	}
	
	/**
	 * super.loadFromBean must run first because the fields below are derived from the properties
	 * it fills. maxBandwidth takes the detail info's max bandwidth, defaulting to 0.
	 */
	@Override
	public synchronized void loadFromBean()
	{
		super.loadFromBean();
		setLastStatus(ErrorConverter.toStatus(getProfile(LAST_ERROR_PROPERTY)));
		readInto(MSG_INFO_PROPERTY,getMsgInfo());
		readInto(DETAIL_INFO_PROPERTY,getDetailInfo());
		featureList = getList(FEATURE_LIST_PROPERTY);
		maxBandwidth = getDetailInfo().getMaxBandwidth(0);
	}
	
	@Override
	protected void onNotification(Notification notification, Object handback)
	{
		// A Status notification reloads the whole model before listeners are told, so they read
		// fresh values. VPNList only notifies, so listeners fetch the list themselves. Any other
		// type is ignored.
		if (StringPadder.isEqual(notification.getType(),STATUS_PROPERTY))
		{
			loadFromBean();
			notifyStatusChanged();
		}
		else if (StringPadder.isEqual(notification.getType(),"VPNList"))
		{
			notifyVpnListChanged();
		}
	}
	
	public void addListener(AccountListener listener)
	{
		synchronized(listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}
	
	public void removeListener(AccountListener listener)
	{
		synchronized(listeners)
		{
			if (listeners.contains(listener))
				listeners.removeElement(listener);
		}
	}
	
	/**
	 * Iterates without holding the listeners lock; each listener receives this manager.
	 */
	public void notifyStatusChanged()
	{
		for (int i=0; i<listeners.size(); i++)
		{
			AccountListener listener = listeners.elementAt(i);
			listener.onStatusChanged(this);
		}
	}
	
	public void notifyVpnListChanged()
	{
		for (int i=0; i<listeners.size(); i++)
		{
			AccountListener listener = listeners.elementAt(i);
			listener.onVpnListChanged(this);
		}
	}
	
}
