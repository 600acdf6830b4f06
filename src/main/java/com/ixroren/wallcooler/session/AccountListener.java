package com.ixroren.wallcooler.session;

/**
 * Callbacks fired by AccountManager when a Status or VPNList notification arrives from the agent.
 */
public interface AccountListener
{
	void onVpnListChanged(AccountManager account);
	void onStatusChanged(AccountManager account);
}
