/*
 * Callback for router status changes, which receives the monitor and the old and new status
 * values.
 */
package com.ixroren.wallcooler.router;

public interface RouterListener
{
	public void onStatusChanged(RouterMonitor monitor, int oldValue,
			int newValue);
}
