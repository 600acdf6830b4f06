package com.ixroren.https;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;

public class SingleConnectionManager extends SimpleHttpConnectionManager {

	/**
	 * Creates the connection as an HttpConnection of this package, so that its sockets can be
	 * reached once the request is done.
	 */
	@Override
	public org.apache.commons.httpclient.HttpConnection getConnectionWithTimeout(
			HostConfiguration hostConfiguration, long timeout) {
		if (httpConnection == null) {
			httpConnection = new HttpConnection(hostConfiguration);
			httpConnection.setHttpConnectionManager(this);
			httpConnection.getParams().setDefaults(getParams());
		}
		return super.getConnectionWithTimeout(hostConfiguration, timeout);
	}

	public HttpConnection getConnection() {
		return (HttpConnection) httpConnection;
	}
}
