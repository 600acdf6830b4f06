package com.ixroren.net.connection;

import com.obmevel.connection.handshake.RequestInfo;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.bandwidth.BandwidthManager;
import com.ixroren.https.CertificateVerifier;

/**
 * Settings of one bridge connection through the online relay. The channel
 * keeps this instance and reads the compression and bandwidth settings
 * live, as they are set once the bridge is open.
 */
public class ConnectionSettings
{
	/** Verifier of the remote bridge certificate */
	private CertificateVerifier verifier = null;

	/** True when this side opened the connection */
	private boolean outbound = false;

	/** Relay handshake request (the host is the relay token) */
	private RequestInfo hostInfo = new RequestInfo();

	/** Relay address and port */
	private long address = 0;
	private int port = 0;

	/** Connection id given by the online service */
	private int cxnId = 0;

	/** Status of the operation opening the connection */
	private OperationStatus status = null;

	/** Compress sent packets */
	private volatile boolean compressed = false;

	/** Bandwidth limit, null for none */
	private volatile BandwidthManager bandwidth = null;

	public ConnectionSettings()
	{
	}

	public void setVerifier(CertificateVerifier verifier)
	{
		this.verifier = verifier;
	}

	public CertificateVerifier getVerifier()
	{
		return verifier;
	}

	public void setOutbound(boolean outbound)
	{
		this.outbound = outbound;
	}

	public boolean isOutbound()
	{
		return outbound;
	}

	public RequestInfo getHostInfo()
	{
		return hostInfo;
	}

	public void setAddress(long address, int port)
	{
		this.address = address;
		this.port = port;
	}

	public long getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}

	public void setCxnId(int cxnId)
	{
		this.cxnId = cxnId;
	}

	public int getCxnId()
	{
		return cxnId;
	}

	public void setStatus(OperationStatus status)
	{
		this.status = status;
	}

	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	public void setBandwidth(BandwidthManager bandwidth)
	{
		this.bandwidth = bandwidth;
	}

	public BandwidthManager getBandwidth()
	{
		return bandwidth;
	}
}
