package com.ixroren.wallcooler.vpn;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.client.web.message.Connection;
import com.obmevel.client.web.message.ConnectionMessage;
import com.obmevel.client.web.message.OpenAdminConnectionRequest;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.obmevel.util.timer.ControlledThread;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.RouterListener;
import com.ixroren.transport.StatusListener;
import com.ixroren.transport.StreamChannel;
import com.ixroren.connection.ConnectionHandler;
import com.ixroren.model.AdminMessage;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.util.logging.Level;

public class ConnectionManager 
{
	class AdminEventHandler implements StatusListener
	{
		@Override
		public void onStatusChanged(StreamChannel socket, int socketState)
		{
			AccountManager account = WallCoolerSettings.getInstance()
					.getAccountManager();
			if (account.isBusy())
				if (socketState == 0)
				{
					if (account.isError())
					{
						Task disconnectTask = TaskFactory
								.createAdminTask("ADMIN_TASK_ACTION_DISCONNECT");
						disconnectTask.stop();
						account.setStatus(2, true);
					}
				}
				else if (socketState == 1)
					account.setStatus(3, true);
		}
	}

	class PollTask implements TimerListener 
	{
		private boolean randomDelay = true;

		public void setRandomDelay(boolean randomDelay)
		{
			this.randomDelay = randomDelay;
		}

		@Override
		public void onTimer()
		{
			// waits a random 1 to 31 seconds before checking
			if (this.randomDelay)
				synchronized (this)
				{
					try
					{
						wait(1000L + (long) (Math.random() * 30.0 * 1000.0));
					}
					catch (InterruptedException e)
					{
					}
				}
			this.randomDelay = true;
			checkAdminSocket();
		}
	}

	class SocketReader extends ControlledThread
	{
		@Override
		public void execute()
		{
			ConnectionHandler adminClient = getAdminClient();

			log.debug("Socket Reader", "Start");
			try
			{
				while (isRunning())
				{
					if (!adminClient.isOpen())
						break;
					AdminMessage notify = new AdminMessage();

					adminClient.receive(notify);

					log.trace("Admin", "Notify Recv", "Info", LogFormatter
							.describeParameters(notify));
					if (notify.hasFlag(AdminMessage.FLAG_ACCEPT))
						WallCoolerSettings.getInstance().getConnectionAcceptor()
								.acceptConnections();
					else if (notify.hasFlag(AdminMessage.FLAG_VPN_LIST))
						WallCoolerSettings.getInstance().getAccountManager()
								.getVpnListManager().start();
				}
			}
			catch (IOException e)
			{
				if (isRunning())
					log.log(Level.INFO, "Socket Reader", "Read Failed", e, false);
			}
			log.debug("Socket Reader", "Stop");
			adminClient.close();
		}
	}

	class RouterStatusHandler implements RouterListener
	{
		@Override
		public void onRouterStatusChanged(IpRouter router, int newStatus)
		{
			if (router.isStarted())
			{
				setLastFailure(null);
				pollNow();
			}
			else if (router.isRunning())
			{
				if (getLastFailure() == null)
					setLastFailure(NO_NIC_STATUS);
				getApp().getBridgeManager().closeAll();
				getAdminClient().close();
			}
		}
	}

	private final ActivityLogger log = new ActivityLogger(
			"com.ixroren.wallcooler.A.C.D");
	public static final long TIMEOUT_MS = 120000L;
	private static final OperationStatus NO_NIC_STATUS = new OperationStatus(
			"ROUTER_STATUS_NO_NIC_AVAILABLE", 0, null);
	private ConnectionHandler adminClient = new ConnectionHandler();
	private EventTimer poller = new EventTimer(true, true);
	private PollTask pollTask = new PollTask();
	private boolean running = false;
	private RouterStatusHandler routerListener = new RouterStatusHandler();
	private OperationStatus lastFailure = null;
	private SocketReader socketReader = null;
	private int adminCxnId = 0;

	public ConnectionManager()
	{
		this.poller.setInterval(TIMEOUT_MS);
		this.poller.addListener(this.pollTask);
		this.adminClient.addListener(new AdminEventHandler());
	}

	public int getAdminStatus()
	{
		return getAdminClient().getState();
	}

	private ConnectionHandler getAdminClient()
	{
		return this.adminClient;
	}

	private WallCoolerSettings getApp()
	{
		return WallCoolerSettings.getInstance();
	}

	private void setLastFailure(OperationStatus lastFailure)
	{
		this.lastFailure = lastFailure;
	}

	public OperationStatus getLastFailure()
	{
		return this.lastFailure;
	}

	public int getMinCxnAdminId()
	{
		return getAdminClient().isOpen() ? this.adminCxnId : 0;
	}

	public HeartbeatStats getConnectionInfo()
	{
		ConnectionHandler adminClient = getAdminClient();
		return adminClient != null ? adminClient.getActivity() : null;
	}

	public synchronized void start()
	{
		stop();
		if ((getLastFailure() == null) && (!getApp().getRouter().isStarted()))
			setLastFailure(NO_NIC_STATUS);
		this.log.info("Start", "OK");
		this.running = true;
		getApp().getRouter().addListener(this.routerListener, true);
		this.pollTask.setRandomDelay(false);
		this.poller.start();
	}

	public boolean isRunning()
	{
		return this.running;
	}

	public synchronized void stop()
	{
		if (this.running)
		{
			this.log.info("Stop", "OK");
			this.running = false;
			this.poller.stop();
			stopSocketReader();
			getAdminClient().close();
			setLastFailure(null);
		}
	}

	public void pollNow()
	{
		if ((!isRunning()) || (!this.poller.isRunning()))
			return;
		this.pollTask.setRandomDelay(false);
		this.poller.wakeup();
	}

	private synchronized void checkAdminSocket()
	{
		if (!isRunning())
			return;

		ConnectionHandler adminClient = getAdminClient();
		WallCoolerSettings app = getApp();
		AccountManager account = app.getAccountManager();
		IpRouter router = app.getRouter();

		if (adminClient.isOpen())
		{
			this.log.trace("Check Admin Socket", "Admin Socket Running");
		}
		else if (adminClient.isClosed())
		{
			stopSocketReader();

			if (router.isStarted())
			{
				Task connectTask = TaskFactory
						.createAdminTask("ADMIN_TASK_ACTION_CONNECT");

				OperationStatus initStatus = new OperationStatus();

				if (initStatus.isOk())
				{
					this.log.trace("Initialize", "Get Connection Info...");
					OpenAdminConnectionRequest request = new OpenAdminConnectionRequest();

					request.setAdminId(app.getNetworkSettings().getAdminId());
					request.setRealIp(app.getNetworkSettings().getRealIp());

					ConnectionMessage response = new ConnectionMessage();

					account.executeDefaultRequest(initStatus, request, response);
					this.log.log(Level.CONFIG, "Initialize", "Get Connection Info Done.",
							new String[]
							{ "Status", null },
							new Object[]
							{ LogFormatter.describeParameters(initStatus),
									LogFormatter
											.describeParameters(response) });

					if ((initStatus.isOk()) && (response.getStatus() != 0))
					{
						if (response.getStatus() == ConnectionMessage.STATUS_NO_SERVER)
							initStatus.setStatus(
									"CONNECTION_STATUS_OSERVICE_NO_SERVER", 0,
									null);
						else
							initStatus.setStatus("UNKNOWN_STATUS", 0, null);
					}

					if (initStatus.isOk())
					{
						Connection conn = response.getConnection();
						int port = conn.getPort();
						String hostname = conn.getToken();
						long address = conn.getAddress();
						int cxid = conn.getCxnId();
						this.adminCxnId = cxid;

						adminClient.getRequest().setHost(hostname);
						adminClient.setPort(port);
						adminClient.setTarget(address, cxid);

						this.log.trace("Initialize", "Open Socket...");

						adminClient.open(initStatus);

						this.log.trace("Initialize", "Open Socket Done", "Status",
								StatusFormatter.describeParameters(initStatus));
						if (initStatus.isOk())
							startSocketReader();
					}
				}
				if (!initStatus.isOk())
				{
					connectTask.setStatus(initStatus);

					setLastFailure(initStatus);

					adminClient.close();

					account.setStatus(2, true);
				}
				else
				{
					setLastFailure(null);

					account.setStatus(4, true);
				}
				connectTask.stop();

				if (initStatus.isOk())
					WallCoolerSettings.getInstance().getAccountManager()
							.getVpnListManager().start();
			}
		}
		else
		{
			this.log.info("Check Admin Socket", "Invalid Status", "Status",
					StatusFormatter.connectionStateName(adminClient.getStatus()));
		}
	}

	private synchronized void startSocketReader()
	{
		if (this.socketReader == null)
		{
			this.socketReader = new SocketReader();
			this.socketReader.start();
		}
	}

	private synchronized void stopSocketReader()
	{
		if (this.socketReader != null)
		{
			this.socketReader.stop();
			this.socketReader = null;
		}
	}
}
