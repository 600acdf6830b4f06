package com.ixroren.tcp;

/**
 * Receives the events of the connections of a ConnectionManager.
 */
public interface PacketListener {

	/**
	 * Called for a connection opened by a remote SYN. Returning false refuses it with a reset.
	 */
	boolean canHandle(ConnectionManager manager, TcpConnection connection);

	/**
	 * Called when a connection ends: 1 end of stream (all data read), 2 reset, 3 closed.
	 */
	void handleEvent(ConnectionManager manager, TcpConnection connection, int type);

	/**
	 * Called when data (or the end of stream) is ready to be read from the connection.
	 */
	void handleNotify(ConnectionManager manager, TcpConnection connection);
}
