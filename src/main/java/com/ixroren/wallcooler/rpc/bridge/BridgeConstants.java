package com.ixroren.wallcooler.rpc.bridge;

/**
 * Service types of a bridge: each frame and service is addressed by one of these.
 */
public interface BridgeConstants
{
	/** The main network service */
	public static final byte SERVICE_NETWORK = 10;

	/** A reserved service with no frames in use */
	public static final byte SERVICE_RESERVED = 11;

	/** TCP sockets over the bridge */
	public static final byte SERVICE_SOCKETS = 12;

	/** Name resolution with the peer */
	public static final byte SERVICE_NAMES = 13;
}
