package com.ixroren.wallcooler.vpn;

public abstract interface VpnListListener
{
	public abstract void onStatusChanged(AccountManager paramAccountManager,
			int paramInt1, int paramInt2);

	public abstract void onAvailableVPNListChanged(
			AccountManager paramAccountManager);
}
