package com.ixroren.wallcooler.session;

/**
 * Called only when the client's connected flag actually changes, not on every connection
 * notification.
 */
public interface AgentStateListener
{
	void onConnectionStateChanged(JmxAgentClient agent, boolean connected);
}
