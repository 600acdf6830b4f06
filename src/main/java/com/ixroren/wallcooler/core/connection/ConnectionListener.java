package com.ixroren.wallcooler.core.connection;

/**
 * Callbacks of a ConnectionRegistry, on the thread that refreshed it.
 */
public interface ConnectionListener
{
	void onConnectionAdded(ConnectionRegistry registry, Connection connection);

	void onConnectionRemoved(ConnectionRegistry registry, Connection connection);

	void onConnectionUpdated(ConnectionRegistry registry, Connection connection, int oldState,
			int newState);
}
