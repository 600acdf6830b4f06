package com.ixroren.wallcooler.session;

/**
 * No-op listener for callers that must supply an AccountListener but ignore account events.
 */
public class NullAccountListener implements AccountListener
{
	public NullAccountListener()
	{
		
	}
	public void onVpnListChanged(AccountManager account){}
	public void onStatusChanged(AccountManager account){}
}
