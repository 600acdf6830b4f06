package com.ixroren.wallcooler.core.connection;

/**
 * Callback of one Connection when the registry refreshes its state.
 */
public interface ConnectionListener2
{
	void onStateChanged(Connection connection, int prevState, int currState);
}
