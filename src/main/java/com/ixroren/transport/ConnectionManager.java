package com.ixroren.transport;

import com.obmevel.connection.ThrottleInfo;
import com.obmevel.connection.handshake.RequestInfo;
import com.obmevel.connection.handshake.ResponseInfo;
import com.obmevel.net.format.LogFormatter;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.StreamUtil;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.https.HttpConnection;
import com.ixroren.https.HttpsConnector;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;

/**
 * Manage a virtual connection to a remote HTTP server through a SSL connection.
 * Establish the HTTP connection and handshake before anything is sent.
 */
public abstract class ConnectionManager extends StreamChannel
{
	/* Logger */
	protected ActivityLogger log = null; 

	/* Possible connection states */
	public final static int STATUS_CLOSED = 0;
	/**
	 * Status values stored in the status field; STATUS_CLOSED (0) is the initial value.
	 */
	public final static int STATUS_OPENING = 1;
	public final static int STATUS_REQUESTING = 2;
	public final static int STATUS_OPEN = 3;
	public final static int STATUS_CLOSING = 4;
	public final static int STATUS_FAILED = 5;
	
	/** Bandwidth throttling */
	private ThrottleInfo throttleInfo = new ThrottleInfo();
	
	/** Current status of socket */
	private int status = STATUS_CLOSED;

	/** Socket activity status */
	private HeartbeatStats activity = new HeartbeatStats();
	
	/** Request used to open the connection */
	private RequestInfo request = new RequestInfo();
	
	/** Response received after connection */
	private ResponseInfo response = new ResponseInfo();
	
	/** Http Connection handler */
	private HttpConnection connection = null;
	
	/** Socket status lock */
	private final Object lock = new Object();
	
	/** Channel id, unique in this process */
	private final int id = nextId();
	
	/** Last channel id given */
	private static int lastId = 0;
	
	/** List of socket listener listening this socket */
	private final Vector<StatusListener> listeners = new Vector<StatusListener>();	
		
	/*-------------------------------------------------------------------------
	 * Constructor
	 *-------------------------------------------------------------------------*/
	
	/** Constructor */
	public ConnectionManager()
	{
	}
	
	/*-------------------------------------------------------------------------
	 * Interface
	 *-------------------------------------------------------------------------*/

	/** Set the bandwidth throttle info */
	public void setThrottle(long totalQuota, int ipQuota)
	{
		// The address and port in this info also pick the host and port that open connects to.
		throttleInfo.set(totalQuota, ipQuota);
	}
	
	/** Get the bandwidth throttle info */
	public ThrottleInfo getThrottleInfo()
	{
		return throttleInfo;
	}
	
	/** Next channel id */
	private static synchronized int nextId()
	{
		return ++lastId;
	}
	
	/** Get the channel id */
	public int getId()
	{
		return id;
	}
	
	/** Get the protocol managing this request */
	public HttpsConnector getProtocol()
	{
		// Always protocol id 0, which ProtocolConfig creates as an HttpsConnector, so the cast
		// holds.
		return (HttpsConnector) ProtocolConfig.getProtocol(ProtocolConfig.DEFAULT_ID);
	}

	/** Get the request info for this channel */
	public RequestInfo getRequest()
	{
		return request;
	}
	
	/** Get the response info for this channel */
	public ResponseInfo getResponse()
	{
		return response;
	}
	
	/** Get the socket activity info */
	public HeartbeatStats getActivity()
	{
		return activity;
	}

	/** Set channel logger */
	protected void setLog(ActivityLogger log)
	{
		this.log = log;
	}
	
	/* Socket status methods */
	private void setStatus(int status)
	{
		// setLog must have been called before any status change, since log starts as null. Only
		// real changes are logged.
		int oldStatus = this.status;
		this.status = status;
		if (oldStatus != status)
			log.debug("Status", "Update", 
				new String [] { 
					"Status" }, 
				new Object [] { 
					StatusFormatter.connectionStateName(oldStatus) + "->" + 
	 				StatusFormatter.connectionStateName(status) });
	}
	
	/**
	 * Listeners get the status current at the time of the call, not the one in effect when the
	 * change was made.
	 */
	private void fireStatusChanged()
	{
		notifyListeners(getStatus());
	}
	
	/**
	 * Close the underlying HTTP connection, if any
	 */
	public void disconnect()
	{
		// A local copy keeps the null check and the close on the same reference if the field
		// changes meanwhile.
		HttpConnection connection = this.connection;
		if (connection != null)
			connection.close();
	}
	
	/** Returns socket status */
	public int getStatus()
	{
		return status;
	}

	/** Check if socket is closed */
	public boolean isClosed()
	{
		return getStatus() == STATUS_CLOSED;
	}

	/** Check if socket is closing */
	public boolean isClosing()
	{
		return getStatus() == STATUS_CLOSING;
	}
	
	/** Check if socket is open */
	public boolean isOpen()
	{
		return getStatus() == STATUS_OPEN;
	}
	
	/** Method called when the sockets (plain and ssl) are ready to be used */
	protected abstract void onSocketsReady(OperationStatus status, SSLSocket sslSocket, Socket socket);
	
	/** Method called before the socket is closed */
	protected abstract void onBeforeClose();

	/** Method called when the socket is opened */
	protected abstract void onOpened();
	
	/**
	 * Open the connection
	 */
	public void open(OperationStatus oStatus, boolean fReconnect)
	{
		// A reconnect requires STATUS_OPEN; a plain open requires STATUS_CLOSED. Any other state
		// only logs an error.
		openInternal(oStatus, getTimeout(), fReconnect);
	}
	
	/**
	 * Open the connection
	 */
	public void open(OperationStatus oStatus)
	{
		openInternal(oStatus, getTimeout(), false);
	}
	
	/**
	 * Open the connection
	 */
	private void openInternal(OperationStatus oStatus, long lTimeout, boolean fReconnect)
	{
		// Check if socket is in a correct state
		boolean fProceedOpen = false;
		// The state test and the move to OPENING happen together under lock, so only one caller
		// proceeds; the rest of the open runs under this object's monitor, which close also takes.
		synchronized(lock)
		{
			if (fReconnect && isOpen())
				fProceedOpen = true;
			else
			if (!fReconnect && isClosed())
			{
				setStatus(ConnectionManager.STATUS_OPENING);
				fProceedOpen = true;
			}
		}

		if (fProceedOpen)
		{
			// Start open
			long lBeginTime = System.currentTimeMillis();
			log.trace("Open", "Open...", 
						 new String[] { "Timeout" },
						new Object[] { lTimeout });

			// Fire the status changed event
			if (!fReconnect)
				fireStatusChanged();
			
			// Process reconnect
			synchronized(this)
			{
				HttpsConnector cProtocol = getProtocol();
				// Host and port come from the throttle info, not from the protocol's online host
				// setting.
				String sHostname = IpAddress.longToIp(getThrottleInfo().getAddress());
				int iPort = getThrottleInfo().getPort();
		
				// Construct HTTP connection
				HttpConnection connection = null;
				if (oStatus.isOk())
				{
					if (!fReconnect)
						setStatus(ConnectionManager.STATUS_OPENING);
					
					// Create HTTP connection
					log.trace("Open", "Create Http Connection...", 
									 new String[] { "Host", "Port" },
									 new Object[] { sHostname, iPort });
					connection = cProtocol.openConnection(oStatus, sHostname, iPort);
					log.debug("Open", "Create Http Connection OK", 
							new String[] { "Host", "Port" },
							new Object[] { sHostname, iPort });
				}
				
				// Check if HTTP connection ok
				if (connection == null)
				{
					log.warn("Open", "Failed: No HttpConnection", 
									 "Status", 
									 LogFormatter.describeParameters(oStatus));
					if (!fReconnect)
						setStatus(ConnectionManager.STATUS_CLOSED);
				}
				else
				{
					// Get SSL socket, if HTTP connection ok
					SSLSocket sslSocket = connection.getInternalSSLSocket();
					if (oStatus.isOk())
					{
						try
						{
							// Open socket input/output stream
							sslSocket.setSoTimeout((int) ((fReconnect) ? RECONNECT_TIMEOUT : lTimeout));
							// A reconnect uses the shorter RECONNECT_TIMEOUT for the handshake;
							// the full timeout is restored after acceptance.
							InputStream sslIn = sslSocket.getInputStream();
							OutputStream sslOut = sslSocket.getOutputStream();

							// Send request info
							RequestInfo requestInfo = getRequest();
							// The channel state and reconnect flag travel with the request so the
							// peer can tell a reconnect from a new session.
							requestInfo.setState(getState());
							requestInfo.setReconnect(fReconnect);
							log.trace("Open", "Send Request Info...",
								new String[] {
									"Address",
									"Request" },
								new Object[] {
									LogFormatter.formatHostPort(sHostname, iPort),
									LogFormatter.describeConnection(requestInfo) });
							// Order matters: the request is written first, then the response is
							// read, then a one-byte acknowledgment is sent.
							requestInfo.writeTo(sslOut);
							log.debug("Open", "Send Request Info OK",
								new String[] {
									"Address",
									"Request" },
								new Object[] {
									LogFormatter.formatHostPort(sHostname, iPort),
									LogFormatter.describeConnection(requestInfo) });
							if (!fReconnect)
								setStatus(ConnectionManager.STATUS_REQUESTING);

							// Receive response info
							log.trace("Open", "Recv Response Info...",
								new String[] {
									"Address" },
								new Object[] {
									LogFormatter.formatHostPort(sHostname, iPort) });
							ResponseInfo responseInfo = getResponse();
							responseInfo.readFrom(sslIn);
							log.debug("Open", "Recv Response Info OK",
								new String[] {
									"Address",
									null },
								new Object[] {
									LogFormatter.formatHostPort(sHostname, iPort),
									LogFormatter.describeResponse(responseInfo) });
							
							// Process response
							int iResult = responseInfo.getResult();
							// Only result 0 is accepted; the peer then gets a single byte of 1,
							// flushed immediately.
							switch(iResult)
							{
								case 0:
									StreamUtil.writeByte(sslOut, 1);
									sslOut.flush();
									break;
								default:
									oStatus.setStatus("UNKNOWN_STATUS", 0, null);
									break;
							}
		
							// Start services
							if (iResult != 0)
							{
								log.warn("Open", "Failed",
									"Status",
									LogFormatter.describeParameters(oStatus));
							}
							else
							{
								// Request accepted, set socket timeout
								sslSocket.setSoTimeout((int) lTimeout);
								
								// Open command channel
								this.connection = connection; 
							}
						}
						catch(SocketTimeoutException e)
						{
							// Timeouts are reported with their own error code, separate from other
							// I/O failures.
							oStatus.setStatus("CONNECTION_STATUS_SOCKET_TIMEOUT", 0, e);
							log.debug("Open", "Timeout");
						}
						catch(IOException e)
						{
							oStatus.setStatus("CONNECTION_STATUS_INIT_FAILED", 0, e);
							log.log(Level.WARNING, "Open", "Init Failed",
								  "Status",
								 LogFormatter.describeParameters(oStatus),
								 e, false); 
						}
					}
					
					// Service start ok?
					if (oStatus.isOk())
						onSocketsReady(oStatus, connection.getInternalSSLSocket(), connection.getInternalPlainSocket());
					
					// onSocketsReady may set an error in oStatus, so the status is checked again
					// before finishing.
					if (oStatus.isOk())
					{
						if (!fReconnect)
						{
							// Activity counters and open time are reset only on a first open; a
							// reconnect keeps them.
							activity.reset();
							activity.setOpenTime(System.currentTimeMillis());
							setStatus(ConnectionManager.STATUS_OPEN);
						}

						// One more step when things went well
						onOpened();
					}
					else
					{
						// Release connection
						connection.close();
						// On failure the connection is closed and released. A first open goes back
						// to CLOSED; a reconnect leaves the status OPEN.
						connection.releaseConnection();
						if (!fReconnect)
							setStatus(ConnectionManager.STATUS_CLOSED);
					}
				}
			}
				
			// Notify listeners
			fireStatusChanged();
			
			// Done
			log.debug("Open", "Open Done", 
					new String[] { "Timeout", "Time", "Status" }, 
					new Object[] { lTimeout, ActivityLogger.formatElapsed(lBeginTime), LogFormatter.describeParameters(oStatus) });
		}
		else
		{
			// oStatus is not changed here; callers see no error for a call made in the wrong
			// state.
			log.log(Level.SEVERE, "Open", "Open Failed: Invalid Status", 
					new String[] { "Reconnect", "Socket" }, 
					new Object[] { fReconnect, StatusFormatter.describeChannel(this) });
		}
	}
	
	/**
	 * Close the connection
	 */
	@Override
	public void close()
	{
		// Check socket status
		boolean fClose = false;
		// Same gating as open: only the first caller moves the status to CLOSING; later or
		// concurrent calls do nothing.
		synchronized(lock)
		{
			if (!isClosed() && !isClosing())
			{
				setStatus(ConnectionManager.STATUS_CLOSING);
				fClose = true;
			}
		}
		
		if (fClose)
		{
			long lBeginTime = System.currentTimeMillis();
			log.trace("Close", "Close...");

			// Taking this object's monitor makes close wait for an open in progress.
			// StreamChannel.close takes the same monitor again, which is reentrant.
			synchronized(this)
			{
				// Perform pre-closing operations
				onBeforeClose();
				
				// Close socket
				super.close();

				// Get protocol in charge of this connection
				HttpsConnector protocol = getProtocol();
				
				// Close client connection
				if (connection != null)
				{
					// The connection goes back to the protocol, and the field is cleared so a
					// later disconnect does nothing.
					protocol.closeConnection(connection);
					connection = null;
				}
				
				// Update state
				setState(0);
				
				// All done
				activity.setCloseTime(System.currentTimeMillis());
				setStatus(ConnectionManager.STATUS_CLOSED);
			}

			// Notify listeners
			fireStatusChanged();

			// Done
			log.debug("Close", "Close Done", 
						 new String[] { "Time" }, 
						 new Object[] { ActivityLogger.formatElapsed(lBeginTime) });
		}
	}
		
	/* Listeners */
	public void addListener(StatusListener listener)
	{
		// Adding a listener that is already registered has no effect.
		synchronized(listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}
	
	public void removeListener(StatusListener listener)
	{
		synchronized(listeners)
		{
			listeners.removeElement(listener);
		}
	}
	
	/* Fire events */
	private void notifyListeners(int status)
	{
		// Listeners are called in the order they were added, on the thread that changed the
		// status.
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).onStatusChanged(this, status);
	}
}
