package com.ixroren.wallcooler.vpn;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.client.web.message.GetAvailableVpnRequest;
import com.obmevel.client.web.message.VpnListMessage;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.core.WallCoolerSettings;

import java.util.Vector;

public class VpnListManager
{
	class UpdateTask implements TimerListener
	{
		@Override
		public synchronized void onTimer()
		{
			OperationStatus status = new OperationStatus();
			DeviceInfo[] vpnList = fetchVpnList(status);
			if (status.isOk())
				applyVpnList(vpnList);
			WallCoolerSettings.getInstance().getAccountManager()
					.notifyVpnListChanged();
		}
	}

	private final ActivityLogger log = new ActivityLogger(
			"com.ixroren.wallcooler.A.C.A");
	private EventTimer poller = new EventTimer(false);
	private UpdateTask task = new UpdateTask();
	private final Vector<DeviceInfo> vpnList = new Vector<DeviceInfo>();

	private DeviceInfo[] fetchVpnList(OperationStatus status)
	{
		DeviceInfo[] vpnList = null;

		this.log.trace("Update", "Get VPNList...");

		AccountManager account = WallCoolerSettings.getInstance()
				.getAccountManager();
		GetAvailableVpnRequest request = new GetAvailableVpnRequest();
		VpnListMessage response = new VpnListMessage();

		account.executeDefaultRequest(status, request, response);

		if ((status.isOk()) && (response.getStatus() != 0))
			status.setStatus("UNKNOWN_STATUS", 0, null);

		if (status.isOk())
		{
			Vector<DeviceInfo> vpns = response.getVpns();
			if (vpns != null)
				vpnList = vpns.toArray(new DeviceInfo[0]);
		}
		else
			this.log.warn("Update", "Get VPNList Failed", new String[]
			{ "Status", null },
					new Object[]
					{ LogFormatter.describeParameters(status),
							LogFormatter.describeParameters(response) });

		this.log.trace("Update", "Get VPNList done.");

		return vpnList;
	}

	private void applyVpnList(DeviceInfo[] vpnList)
	{
		synchronized (this.vpnList)
		{
			this.vpnList.clear();
			if (vpnList != null)
				for (DeviceInfo element : vpnList)
					this.vpnList.addElement(element);
		}
		if ((vpnList != null) && (vpnList.length > 0))
			WallCoolerSettings.getInstance().getBridgeManager()
					.autoConnect(vpnList);
	}

	public DeviceInfo[] getVpnList()
	{
		synchronized (this.vpnList)
		{
			return this.vpnList.toArray(new DeviceInfo[0]);
		}
	}

	public synchronized void start()
	{
		if (!WallCoolerSettings.getInstance().getAccountManager().isBusy())
			return;

		if (!this.poller.isRunning())
		{
			this.poller.addListener(this.task);
			this.poller.stop();
			this.poller.start();
		}
	}
}
