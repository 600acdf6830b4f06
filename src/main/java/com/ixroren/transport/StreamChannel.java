package com.ixroren.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract network channel.
 * Contains an input stream and an output stream which are sent 
 * and received from, and these streams will change often 
 * since a connection can occur multiple times in a lifetime.
 */
public abstract class StreamChannel
{	
	/** Default timeout in milliseconds of a connection */
	public static final long DEFAULT_TIMEOUT = 45 * 1000;
	/**
	 * Socket read timeout used by ConnectionManager while a reconnect handshake runs, instead of
	 * the channel timeout.
	 */
	public static final long RECONNECT_TIMEOUT = 8 * 1000;
	
	/** Channel state */
	private int state = 0;
	
	/** Streams to send/receive data over */
	private InputStream input = null;
	private OutputStream output = null;
	
	/** Channel timeout in milliseconds */
	private long timeout = DEFAULT_TIMEOUT;
	
	/*-------------------------------------------------------------------------
	 * Constructor
	 *-------------------------------------------------------------------------*/
	
	/** Constructor */
	public StreamChannel()
	{
	}
	
	/*-------------------------------------------------------------------------
	 * Interface
	 *-------------------------------------------------------------------------*/

	/** Set channel state */
	public void setState(int state)
	{
		// ConnectionManager copies this into the request on open and resets it to 0 on close.
		this.state = state;
	}
	
	/** Get channel state */
	public int getState()
	{
		return state;
	}
	
	/** Set channel timeout */
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}
	
	/** Get channel timeout */
	public long getTimeout()
	{
		return timeout;
	}

	/** Set channel input stream */
	protected void setInput(InputStream in)
	{
		// A null argument clears the stream; the previous stream is not closed here.
		if (in != null)
			this.input = in;
		else
			this.input = null;
	}
	
	/** Get channel input stream */
	public InputStream getInput()
	{
		return input;
	}

	/** Set channel output stream */
	protected void setOutput(OutputStream out)
	{
		if (out != null)
			this.output = out;
		else
			this.output = null;
	}
	
	/** Get channel output stream */
	public OutputStream getOutput()
	{
		return output;
	}

	/** Close streams */
	public synchronized void close()
	{
		// Only the references are dropped; the streams themselves are not closed by this method.
		setInput(null);
		setOutput(null);
	}
}
