package com.ixroren.https;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.HostConfiguration;

/**
 * HTTP connection that gives access to its sockets, so that a channel can
 * go on over the same socket once the HTTP exchange is done.
 */
public class HttpConnection extends org.apache.commons.httpclient.HttpConnection
{
	/** Plain socket to the proxy, kept when a tunnel wraps it in SSL */
	private Socket plainSocket = null;

	/** Constructor */
	public HttpConnection(HostConfiguration hostConfiguration)
	{
		super(hostConfiguration);
	}

	/** Keeps the plain socket before the tunnel replaces it by an SSL socket */
	@Override
	public void tunnelCreated() throws IllegalStateException, IOException
	{
		Socket socket = getSocket();
		super.tunnelCreated();
		plainSocket = socket;
	}

	@Override
	protected void closeSocketAndStreams()
	{
		super.closeSocketAndStreams();
		plainSocket = null;
	}

	/** The current socket when it is an SSL socket, else null */
	public SSLSocket getInternalSSLSocket()
	{
		Socket socket = getSocket();
		return (socket instanceof SSLSocket) ? (SSLSocket) socket : null;
	}

	/** The plain socket under a proxy tunnel, else the current socket */
	public Socket getInternalPlainSocket()
	{
		return (plainSocket != null) ? plainSocket : getSocket();
	}
}
