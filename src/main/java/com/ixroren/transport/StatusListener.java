package com.ixroren.transport;

/**
 * Notified of communication status change 
 */
public interface StatusListener 
{
	/** Notification that the status of the socket changed */
	public void onStatusChanged(StreamChannel socket, int status);
}
