package com.ixroren.https;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;

public class SingleConnectionManager extends SimpleHttpConnectionManager {

	public HttpConnection getConnection() {
		return httpConnection;
	}
}
