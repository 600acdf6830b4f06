package com.ixroren.wallcooler.network.filter;

/**
 * Notifies listeners of changes to the sourceFilter or protocolFilter.
 */
public interface FilterListener {
	
	/**
	 * Indicates that changes to the filter have occurred
	 * @param sourceFilter The NetworkDataFilter that performed the actual change of state
	 * @param protocolFilter The NetworkDataProtocolFilter instance (such as TcpFilter) in which the change occurred
	 */
	public void onFilterChanged(NetworkDataFilter sourceFilter, NetworkDataProtocolFilter protocolFilter);

}
