package com.ixroren.cache;

/**
 * Receives the results of AddressChecker's checks. owner is the object that queued the check
 * (may be null).
 */
public interface ValueListener
{
	/**
	 * Fired when an address check is done
	 * @param owner
	 * @param address
	 * @param canConnect
	 */
	public void onValueChanged(Object owner, long address, boolean canConnect);

	/**
	 * Fired when a name lookup is done; address is 0 when the name did not resolve
	 * @param owner
	 * @param name
	 * @param address
	 */
	public void onValueSet(Object owner, String name, long address);
}
