package com.ixroren.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ControllerThreadSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * This class is an implementation of a SecureProtocolSocketFactory.
 * Initialize it with an SSLContext to create sockets using it.
 */
public class SslSocketFactory 
implements SecureProtocolSocketFactory
{
    /**
     * Fixed at construction; every socket shares its key and trust managers.
     */
    private SSLContext sslContext = null;

    /**
     * Constructor of SslSocketFactory
     */
	public SslSocketFactory(SSLContext sc)
	{
        sslContext = sc;
	}

    private SSLContext getSslContext()
    {
        return sslContext;
    }

    /**
     * Create a socket bound to a local address and connects it to the specified remote address and port.
     */
    public Socket createSocket(
        String host,
			int port, 
			InetAddress localAddress,
        int localPort)
    throws IOException, UnknownHostException
    {
        return getSslContext().getSocketFactory().createSocket(
            host,
				port, 
            localAddress,
				localPort);
    }

    /**
     * Attempts to get a new socket connection to the given host within the given time limit.
     *
     * When a connection timeout is set, a controller thread is used to enforce it.
     */
    @Override
    public Socket createSocket(
			final String host,
        final int port,
        final InetAddress localAddress,
			final int localPort,
			final HttpConnectionParams params)
    throws IOException, UnknownHostException, ConnectTimeoutException
    {
        // Rejects null parameters instead of treating them as "no timeout".
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }

        int timeout = params.getConnectionTimeout();
        // Zero means no limit, and the socket connects on the calling thread. Otherwise
        // ControllerThreadSocketFactory runs the four-argument createSocket on another thread and
        // throws ConnectTimeoutException once the timeout passes.
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        } else {
            return ControllerThreadSocketFactory.createSocket(this, host, port, localAddress, localPort, timeout);
        }
    }

    /**
     * Attempts to get a new socket connection to the given host.
     */
    public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
    {
		 return getSslContext().getSocketFactory().createSocket(host, port);
    }

    /**
     * Returns a new SSL socket bound to a specified socket connection.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException, UnknownHostException
    {
        try {
            return getSslContext().getSocketFactory().createSocket(
					socket, 
					host, 
					port, 
					autoClose);
        } catch (RuntimeException e) {
            // Runtime failures from layering TLS over the socket reach callers as IOException,
            // keeping only the message.
            throw new IOException(e.getMessage());
        }
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Equality ignores the SSL context, so any two instances compare equal.
        return (obj != null) && obj.getClass().equals(SslSocketFactory.class);
    }
}
