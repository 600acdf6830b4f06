package com.ixroren.wallcooler.bridge2;

/**
 * Listener Interface to the BridgeManager.
 */
public interface BridgeManagerListener {

	/**
	 * A bridge was added to the Manager.
	 * 
	 * @param bridge
	 * 		The bridge that was added.
	 */
	public abstract void onBridgeAdded(BridgeController bridge);

	/**
	 * A bridge was removed from the Manager.
	 * 
	 * @param bridge
	 * 		The bridge that was removed.
	 */
	public abstract void onBridgeRemoved(BridgeController bridge);

	/**
	 * The status of a bridge changed.
	 * 
	 * @param bridge
	 * 		The source of bridge event.
	 * @param serviceId
	 */
	public abstract void onBridgeStatusChange(
			BridgeController bridge, int serviceId);

}
