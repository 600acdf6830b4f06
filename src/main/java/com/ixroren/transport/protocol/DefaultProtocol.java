package com.ixroren.transport.protocol;

import com.obmevel.util.status.OperationStatus;
import com.ixroren.bandwidth.BandwidthManager;
import com.ixroren.https.CertificateVerifier;
import com.ixroren.net.connection.ConnectionSettings;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocket;

/**
 * Data channel of a bridge through the online relay. The relay passes the
 * bytes between the two ends of the connection; when the settings carry a
 * verifier, both ends run their own TLS session over it, the side that
 * opened the connection being the client.
 */
public class DefaultProtocol extends ProtocolConstants
{
	/** Settings of the connection, read live */
	private ConnectionSettings settings = null;

	/** Constructor */
	public DefaultProtocol()
	{
	}

	/** Take the relay target and handshake request from the settings */
	public void configure(ConnectionSettings settings)
	{
		this.settings = settings;
		getRequest().setHost(settings.getHostInfo().getHost());
		getRequest().setPort(settings.getCxnId());
		setThrottle(settings.getAddress(), settings.getPort());
	}

	@Override
	protected boolean isCompressed()
	{
		return (settings != null) && settings.isCompressed();
	}

	@Override
	protected BandwidthManager getBandwidth()
	{
		return (settings != null) ? settings.getBandwidth() : null;
	}

	@Override
	protected void onSocketsReady(OperationStatus status, SSLSocket sslSocket, Socket socket)
	{
		try
		{
			SSLSocket channel = sslSocket;
			CertificateVerifier verifier = (settings != null) ? settings.getVerifier() : null;
			if (verifier != null)
			{
				channel = getProtocol().createSslSocket(sslSocket, verifier, true);
				channel.setUseClientMode(settings.isOutbound());
				channel.startHandshake();
			}

			// Bridge packets may be far apart: a read waits until the peer sends or closes
			channel.setSoTimeout(0);

			resetStream();
			setInput(channel.getInputStream());
			setOutput(channel.getOutputStream());
		}
		catch (IOException e)
		{
			status.setStatus("CONNECTION_STATUS_INIT_FAILED", 0, e);
		}
		catch (GeneralSecurityException e)
		{
			status.setStatus("CONNECTION_STATUS_INIT_FAILED", 0, e);
		}
	}

	@Override
	protected void onBeforeClose()
	{
		log.trace("Close", "Data Channel Closing");
	}

	@Override
	protected void onOpened()
	{
		log.debug("Open", "Data Channel Open", "Outbound", (settings != null) && settings.isOutbound());
	}
}
