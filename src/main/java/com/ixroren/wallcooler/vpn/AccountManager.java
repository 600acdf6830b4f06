package com.ixroren.wallcooler.vpn;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.client.web.message.AccountDetailsMessage;
import com.obmevel.client.web.message.GetAccountDetailsRequest;
import com.obmevel.client.web.message.ProductInfo;
import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.client.web.message.StatusMessage;
import com.obmevel.client.web.message.UserRequest;
import com.obmevel.util.StringPadder;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.https.HttpsConnector;
import com.ixroren.https.KeyStoreManager;
import com.ixroren.transport.ProtocolConfig;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AccountManager
{
	public ActivityLogger log = new ActivityLogger(
			"com.ixroren.wallcooler.A.C.C");
	private int status = 0;
	private String username = "";
	private String password = "";
	private boolean autoSignIn = true;
	private ProductInfo msgInfo = new ProductInfo();
	private ServerSettings accountInfo = new ServerSettings();
	private Vector<AccountProfile> vpnProfiles = null;
	private OperationStatus lastError = null;
	private int userId = 0;
	private VpnListManager vpnListManager = new VpnListManager();
	private boolean cancelRequested = false;
	private boolean signingIn = false;
	private static final int RETRY_DELAY_MS = 120000;
	private final Object waitLock = new Object();
	private final Vector<VpnListListener> listeners = new Vector<VpnListListener>();
	public static final String ACCOUNT_TYPE = "OnlineAccount";
	public static final String AUTO_SIGN_IN_ATTR = "AutoSignIn";
	public static final String CRED1_ATTR = "Cred1";
	public static final String CRED2_ATTR = "Cred2";

	public ProductInfo getMsgInfo()
	{
		return this.msgInfo;
	}

	public ServerSettings getAccountInfo()
	{
		return this.accountInfo;
	}

	public Vector<AccountProfile> getVpnProfiles()
	{
		return this.vpnProfiles;
	}

	public VpnListManager getVpnListManager()
	{
		return this.vpnListManager;
	}

	private void setUserId(int userId)
	{
		this.userId = userId;
	}

	private int getUserId()
	{
		return this.userId;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return this.username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setAutoSignIn(boolean autoSignIn)
	{
		this.autoSignIn = autoSignIn;
	}

	public boolean isAutoSignIn()
	{
		return this.autoSignIn;
	}

	public OperationStatus getLastError()
	{
		return this.lastError;
	}

	void setStatus(int status, boolean notify)
	{
		int origStatus = this.status;
		this.status = status;
		this.log.debug("Status", "Update", new String[]
		{ "Status" }, new Object[]
		{ StatusFormatter.sessionStateName(origStatus) + "->"
						+ StatusFormatter.sessionStateName(status) });
		if (notify)
			notifyStatusChanged(this, origStatus, status);
	}

	public void verifyCredentials()
	{
		refreshAccountInfo(new OperationStatus(), getUsername(), getPassword());
	}

	public void executeDefaultRequest(OperationStatus status,
			UserRequest request, StatusMessage response)
	{
		executeWithCredentials(status, request, response, getUsername(),
				getPassword());
	}

	private void executeWithCredentials(OperationStatus status,
			UserRequest request, StatusMessage response, String username,
			String password)
	{
		doRequest((HttpsConnector) ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID), status,
				request, response, username, password);
	}

	public void executeRequest(HttpsConnector downloader,
			OperationStatus status, UserRequest request, StatusMessage response)
	{
		doRequest(downloader, status, request, response, getUsername(),
				getPassword());
	}

	private void doRequest(HttpsConnector downloader, OperationStatus status,
			UserRequest request, StatusMessage response, String username,
			String password)
	{
		WallCoolerSettings app = WallCoolerSettings.getInstance();

		request.setCuid(app.getUid());
		request.setUserName(username);
		request.setUserPassword(password);

		request.setUserId(getUserId());
		request.setAdminId(app.getConnectionManager().getAdminStatus());
		request.setClientVersion("V" + app.getVersionInfo().getVersion());
		try
		{
			downloader.download(status, request, response);

			if (status.isOk())
				if (response.getStatus() == 1)
				{
					status.setStatus("CONNECTION_STATUS_AUTH_FAILED", 0, null);
					status.putString("USERNAME", username);
				}
				else if (response.getStatus() == 2)
				{
					status.setStatus("UNKNOWN_STATUS", 0, null);
				}
				else if (response.getStatus() == 3)
				{
					status.setLabel(response.getString("MSG_LAB"));
					status.setDescription(response.getString("MSG_DSC"));
					status.setHint(response.getString("MSG_HID"));
					status.setResult(0);
				}
		}
		catch (IOException e)
		{
			status.setStatus("UNKNOWN_STATUS", 0, e);
		}
		this.log.debug("WebRequest", "Done", new String[]
		{ "Name", "Status" }, new Object[]
		{ StringPadder.pad(request.getAccountType(), 20, false),
						LogFormatter.describeParameters(status) });

		request.logTo(this.log, Level.FINER, "Request");
		response.logTo(this.log, Level.FINER, "Response");
	}

	private void refreshAccountInfo(OperationStatus status, String username,
			String password)
	{
		this.log.trace("Connect", "Refresh Account Info...");

		GetAccountDetailsRequest request = new GetAccountDetailsRequest();
		AccountDetailsMessage response = new AccountDetailsMessage();

		request.setAppId(WallCoolerSettings.getInstance().getVersionInfo()
				.getAppId());

		executeWithCredentials(status, request, response, username, password);

		if ((status.isOk()) && (response.getStatus() != 0))
			status.setStatus("UNKNOWN_STATUS", 0, null);

		if (status.isOk())
		{
			setUserId(response.getUserId());
			response.readAccountMsg(getMsgInfo());
			response.readAccountDetail(getAccountInfo());
			this.vpnProfiles = response.getFeatureList();

			WallCoolerSettings.getInstance()
					.getConnectionAcceptor()
					.getStats()
					.setQuota(getAccountInfo().getMaxBandwidth(65536));
		}
		else
		{
			this.log.info("Connect", "Refresh Account Info Failed", "Status",
					LogFormatter.describeParameters(status));
		}
		this.log.trace("Connect", "Refresh Account Info done.");
	}

	public synchronized OperationStatus signIn(String username, String password)
	{
		if (isBusy())
			return new OperationStatus();
		if (!isIdle())
			signOut();
		Task newTask = TaskFactory.createAccountTask(
				"ACCOUNT_TASK_ACTION_SIGN_IN", username);

		setStatus(1, true);

		OperationStatus status = new OperationStatus();

		KeyStoreManager km = WallCoolerSettings.getInstance()
				.getServiceManager().getSslConfig();
		km.logout();

		refreshAccountInfo(status, username, password);
		if (status.isOk())
		{
			if (km.authenticate(username, password))
			{
				setUsername(username);
				setPassword(password);
				WallCoolerSettings.saveQuietly();

				WallCoolerSettings.getInstance().getNetworkSettings()
						.addUserFromPolicy(this);
				WallCoolerSettings.getInstance().getConnectionAcceptor()
						.onReset(this);

				setStatus(2, true);

				WallCoolerSettings.getInstance().getRouter().start();
				WallCoolerSettings.getInstance().getConnectionManager().start();
			}
			else
			{
				status.setStatus("SIGNIN_STATUS_CREATE_KEYSTORE_FAILED", 0,
						null);
			}
		}
		if (!status.isOk())
		{
			this.lastError = status;
			setStatus(0, true);
		}
		else
		{
			this.lastError = null;
		}

		if (!status.isOk())
			newTask.setStatus(status);
		newTask.stop();

		return status;
	}

	public boolean canAutoSignIn()
	{
		return (isAutoSignIn())
				&& (StringPadder.emptyToNull(getUsername()) != null)
				&& (StringPadder.emptyToNull(getPassword()) != null);
	}

	public void autoSignIn()
	{
		this.cancelRequested = false;

		if (!isAutoSignIn())
			return;

		String name = StringPadder.emptyToNull(getUsername());
		String pass = StringPadder.emptyToNull(getPassword());

		if ((name == null) || (pass == null))
			return;

		this.signingIn = true;
		// retries every two minutes until signed in, cancelled or the
		// credentials are rejected
		while (true)
		{
			if (this.cancelRequested)
				break;

			OperationStatus status = signIn(name, pass);
			if (status.isOk())
			{
				this.signingIn = false;
				break;
			}
			if ((this.cancelRequested)
					|| (status
							.hasStatus("CONNECTION_STATUS_AUTH_FAILED")
							|| status
									.hasStatus("CONNECTION_STATUS_PROXY_AUTH_FAILED")))
			{
				this.signingIn = false;
				setStatus(0, true);
				break;
			}
			synchronized (this.waitLock)
			{
				try
				{
					this.waitLock.wait(RETRY_DELAY_MS);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		this.signingIn = false;
	}

	public boolean isSigningIn()
	{
		return this.signingIn;
	}

	public void cancelSignIn()
	{
		this.signingIn = false;
		this.cancelRequested = true;
		synchronized (this.waitLock)
		{
			this.waitLock.notifyAll();
			signOut();
			notifyStatusChanged(this, getStatus(), 0);
		}
	}

	public synchronized void signOut()
	{
		Task newTask = TaskFactory.createAccountTask(
				"ACCOUNT_TASK_ACTION_SIGN_OUT", getUsername());

		this.signingIn = false;
		this.cancelRequested = true;

		synchronized (this.waitLock)
		{
			this.waitLock.notifyAll();

			WallCoolerSettings.getInstance().getBridgeManager().closeAll();
			WallCoolerSettings.getInstance().getConnectionManager().stop();

			WallCoolerSettings.getInstance().getServiceManager()
					.getSslConfig().logout();
			WallCoolerSettings.getInstance().getRouter().stop();
		}
		this.lastError = null;

		setStatus(0, true);
		newTask.stop();
	}

	public int getStatus()
	{
		return this.status;
	}

	public boolean isBusy()
	{
		return (getStatus() != 0) && (getStatus() != 1);
	}

	public boolean isConnecting()
	{
		return getStatus() == 1;
	}

	public boolean isIdle()
	{
		return getStatus() == 0;
	}

	public boolean isError()
	{
		return getStatus() == 4;
	}

	public boolean hasCredentials()
	{
		return (StringPadder.emptyToNull(this.username) != null)
				&& (StringPadder.emptyToNull(this.password) != null);
	}

	public void addListener(VpnListListener l)
	{
		synchronized (this.listeners)
		{
			if (!this.listeners.contains(l))
				this.listeners.addElement(l);
		}
	}

	public void removeListener(VpnListListener l)
	{
		synchronized (this.listeners)
		{
			if (this.listeners.contains(l))
				this.listeners.removeElement(l);
		}
	}

	void notifyStatusChanged(AccountManager source, int oldStatus,
			int newStatus)
	{
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.elementAt(i).onStatusChanged(this, oldStatus,
					newStatus);
	}

	void notifyVpnListChanged()
	{
		for (int i = 0; i < this.listeners.size(); i++)
			this.listeners.elementAt(i).onAvailableVPNListChanged(this);
	}

	public void saveState(Document doc, Element element)
	{
		XmlHelper.setBooleanAttribute(element, AUTO_SIGN_IN_ATTR, isAutoSignIn());

		String username = StringPadder.emptyToNull(getUsername());
		if (username != null)
			element.setAttribute(CRED1_ATTR, username);

		String password = StringPadder.emptyToNull(getPassword());
		if ((isAutoSignIn()) && (password != null))
			element.setAttribute(CRED2_ATTR, password);
	}

	public void loadState(Document doc, Element element)
	{
		setAutoSignIn(XmlHelper.getBooleanAttribute(element, AUTO_SIGN_IN_ATTR,
				isAutoSignIn()));

		String username = StringPadder.emptyToNull(element
				.getAttribute(CRED1_ATTR));
		if (username != null)
			setUsername(username);

		if ((isAutoSignIn()) && (getUsername() != null))
		{
			String password = StringPadder.emptyToNull(element
					.getAttribute(CRED2_ATTR));
			setPassword(password);
		}
	}

	public String getAccountType()
	{
		return ACCOUNT_TYPE;
	}
}
