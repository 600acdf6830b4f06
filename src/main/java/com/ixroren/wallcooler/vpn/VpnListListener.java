package com.ixroren.wallcooler.vpn;

public interface VpnListListener
{
	void onStatusChanged(AccountManager sender,
			int oldStatus, int newStatus);

	void onAvailableVPNListChanged(
			AccountManager sender);
}
