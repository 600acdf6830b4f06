package com.ixroren.wallcooler.socket;

import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.ixroren.tcp.ConnectionManager;
import com.ixroren.tcp.PacketListener;
import com.ixroren.tcp.TcpConnection;
import com.ixroren.wallcooler.bridge.PacketHandler;
import com.ixroren.wallcooler.format.StatusFormatter;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.network.filter.NetworkDataFilter;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;
import com.ixroren.wallcooler.task.TaskFactory;

import java.io.IOException;
import java.util.logging.Level;

import net.sourceforge.jpcap.B.U;
import net.sourceforge.jpcap.B.d;

/**
 * Bridges TCP connections over the message channel. Opens are exchanged as messages. Data and
 * closes go as data packets whose first byte holds the socket id, or CLOSE_CODE for a close.
 */
public class SocketBridgeHandler extends PacketHandler {


	private ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.A.A.B.A");

	// TCP Connection Manager
	private ConnectionManager socketManager = new ConnectionManager();
	private SocketEventListener listener = new SocketEventListener();

	// Mapping (SocketId -> TcpConnection)
	private SocketPool socketTable = new SocketPool();

	// Message fields
	private static final String OP_KEY = "IOP";
	private static final String SESSION_ID_KEY = "SID";
	private static final String ADDRESS_KEY = "ADD";
	private static final String PORT_KEY = "PRT";
	private static final String SUCCESS_KEY = "SCS";
	private static final String RESET_KEY = "IRS";

	// Byte(0) of a packet that carries a close control message
	private static final int CLOSE_CODE = 127;	// 0x7F

	/**
	 * This message and buffer are shared by every close request and are guarded by their own
	 * locks. An encoded close must fit in the 1023 bytes after byte 0.
	 */
	private final Message2 message = new Message2();
	private final byte[] buffer = new byte[1024];

	private ConnectionManager getSocketManager() {
		return socketManager;
	}

	private SocketPool getSocketTable( ) {
		return socketTable;
	}

	public SocketBridgeHandler( ) {
		// The pool keeps a reference back to this handler.
		getSocketTable().setHandler(this);
	}

	/**
	 * Inbound is the table total minus the manager's outbound count, clamped so it never goes
	 * negative.
	 */
	public int getSocketCount( boolean outbound ) {
		
		int count;
		if( outbound )
			count = socketManager.getConnectionCount();
		else 
			count = socketTable.socketCount() - socketManager.getConnectionCount();
			
		return ( count < 0 ) ? 0 : count;
	}

	public void setMaxSockets( int maxConnections ) {
		getSocketManager().setMaxConnections( maxConnections );
	}

	@Override
	protected void onStart( OperationStatus operation )  {
		
		// The window size is one byte below the buffer size, which leaves room for the one-byte
		// socket id that prefixes every data packet.
		getSocketManager().setWindowSize( getBufferSize() - 1 );
		getSocketManager().setListener( listener );
		getSocketManager().openConnection( getEndpoint(), getNetworkState().getLeaseAddress() );
		
		log.trace(
				"Socket",
				"Started",
				new String[] { "Name" },
				new Object[] {
					ActivityLogger.packageName( getBridge().getUserId() ) } );
		
	}

	@Override
	protected void onStop() {
		getSocketManager().closeAll( true );
		getSocketTable().clear();
	}

	// --- Send packets out --- //

	private TcpConnection openTcpSocket( int remid, long address, int port ) {

		// Returns null when the protocol filter refuses the address or the open throws. On every
		// null path the timer is finished here, and for an IOException it first gets a failure
		// status.
		TcpConnection conn = null;
	
		Task timer;
		
		// Check that connections to this address are allowed
		if( getDispatcher().getProtocolFilter( 2 ).acceptsRoute( address ) ) {

			log.trace(
					"Socket",
					"TCP Open...",
					new String[] { "Name", "ID", "Address", "Port" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),

						remid,
						IpAddress.longToIp( address ),
						port } );
			
			timer = TaskFactory.createBridgeTaskWithPort( "BRIDGE_TASK_ACTION_TCP_SOCKET_OPENED", getBridge(), address, port );
			
			try {
				conn = getSocketManager().openConnection( address, port );
				// The peer's id is stored as the socket id. It keys the socket table and is
				// written into byte 0 of data going back.
				conn.setSocketId( remid );
				conn.setSendTimer( timer );
				
				log.debug(
						"Socket",
						"TCP Socket Opened",
						new String[] { "Name", "Count", "ID", "Address", "Port" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							ActivityLogger.formatIntWidth3(getSocketTable().socketCount()),
							remid,
							IpAddress.longToIp( address ),
							port } );
			}
			catch( IOException ex ) {
				timer.setStatus( new OperationStatus( "SOCKET_STATUS_OPEN_FAILED", 0, ex ) );
				log.log(
						Level.FINE,
						"Socket",
						"TCP Socket Open Failed",
						new String[] { "Name", "ID", "Address", "Port" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							remid,
							IpAddress.longToIp( address ),
							port },
						 ex, false );
			}
			catch( IllegalArgumentException ex ) {
				// An invalid argument is logged without setting a timer status, but the timer is
				// still finished below.
				log.log(
						Level.WARNING,
						"Socket",
						"TCP Open Failed: INVALID ARGUMENT",
						new String[] { "Name", "ID", "Address", "Port" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							remid,
							IpAddress.longToIp( address ),
							port },
						 ex );
			}
			
			// Finish the timer if the connection was not opened
			if( conn == null ) timer.stop();
		}
		else {
			log.info(
					"Socket",
					"TCP Open Failed: Incoming Connections from network not allowed",
					new String[] { "Name", "ID", "Address", "Port" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						remid,
						IpAddress.longToIp( address ),
						port } );
		}
		
		return conn;
	}

	/**
	 * OP_KEY true marks an open. Closes do not use this message path.
	 */
	private boolean sendOpenRequest( int socketId, long address, int port ) {
		Message2 message = new Message2();
		message.setRequest( true );
		message.putBoolean( OP_KEY, true );
		message.putInt( SESSION_ID_KEY, socketId );
		message.putLong( ADDRESS_KEY, address );
		message.putInt( PORT_KEY, port );
		boolean ok = sendMessage( message );
				
		if( ok ) {
			log.trace(
					"Admin",
					"Open Request Send OK",
					new String[] { "Name", "ID", "Address", "Port" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						ActivityLogger.formatIntWidth3(socketId),
						IpAddress.longToIp( address ),
						port } );
		}
		else {
			log.warn(
					"Admin",
					"Open Request Send Failed",
					new String[] { "Name", "ID", "Address", "Port" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						ActivityLogger.formatIntWidth3(socketId),
						IpAddress.longToIp( address ),
						port } );
		}
		
		return ok;
	}

	private boolean sendOpenResponse( int socketId, boolean success ) {

		boolean ok;
		Message2 message = new Message2( );
		message.setRequest( false );
		message.putBoolean( OP_KEY, true );
		message.putInt( SESSION_ID_KEY, socketId );
		message.putBoolean( SUCCESS_KEY, success );
		ok = sendMessage( message );

		if( ok ) {
			log.trace(
					"Admin",
					"Open Response Send OK",
					new String[] { "Name", "ID", "Status" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						ActivityLogger.formatIntWidth3(socketId),
						success } );
		}
		else {
			log.warn(
					"Admin",
					"Open Response Send Failed",
					new String[] { "Name", "ID", "Status" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						ActivityLogger.formatIntWidth3(socketId),
						success } );
		}
		
		return ok;
	}

	/**
	 * A close is encoded into the shared buffer from offset 1 and sent as a data packet whose byte
	 * 0 is CLOSE_CODE.
	 */
	private boolean sendCloseRequest( int socketId, boolean reset ) {

		boolean ok = false;
	
		synchronized( message ) {
			message.setRequest( true );
			message.putBoolean( OP_KEY, false );
			message.putInt( SESSION_ID_KEY, socketId );
			message.putBoolean( RESET_KEY, reset );
			
			synchronized( buffer ) {
				try {
					int size = message.encode( buffer, 1 );
					ok = sendEndOfStream( null, buffer, size + 1 );
				} 
				catch (IOException e) {
				}
			}
	
			// An encode failure leaves ok false, so it is logged at WARNING like a failed send.
			log.log(
					( ok ? Level.INFO : Level.WARNING ),
					"Admin",
					"Close Send " + ( ok ? "OK" : "Failed" ),
					new String[] { "Name", "ID", "Type" },
					new Object[] {
						ActivityLogger.packageName(getBridge().getUserId()),
						ActivityLogger.formatIntWidth3(socketId),
						( reset ? "Reset" : "EOS" ) } );
		}

		return ok;
	}

	public boolean sendEndOfStream( TcpConnection conn, byte[] buffer,
			int length) {
		// Only the low 8 bits of the socket id fit. For example, an id of 300 gives 300 &
		// 0xFF = 44.
		buffer[0] = ( conn != null ) ?
				(byte) ( conn.getSocketId() & 0xFF ) :
				(byte) CLOSE_CODE;
		return sendData( buffer, 0, length + 1 );
	}

	// --- Handle packets received --- //

	@Override
	public byte getType( ) {
		return BridgeConstants.SERVICE_SOCKETS;
	}

	@Override
	protected void onMessage( Message2 message ) {

		// A message without OP_KEY counts as a close, and close messages get no handling here
		// because closes arrive through onData.
		boolean isSocketOpenOperation = message.getBoolean( OP_KEY, false );

		int remoteSession = SocketPool.normalizeIndex( message
				.getInt( SESSION_ID_KEY, 0 ) );

		if( isSocketOpenOperation ) {

			if( message.isRequest() ) {

				long address = message.getLong( ADDRESS_KEY, 0 );
				int port = message.getInt( PORT_KEY, 0 );

				log.trace(
						"Admin",
						"Open Request Recv OK",
						new String[] { "Name", "ID", "Address", "Port" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							ActivityLogger.formatIntWidth3(remoteSession),
							StatusFormatter.describeLongAddress(address),
							port } );

				TcpConnection socket = openTcpSocket( remoteSession,
						address, port );

				// send opening socket response (either success or failure)
				boolean ok = false;
				// The response is sent before the socket is added to the table. ok then carries
				// the table result, so either failure leads to the close below.
				if( ( ok = sendOpenResponse( remoteSession, ( socket != null ) ) ) 
						&& ( socket != null ) ) {

					log.trace(
							"Socket",
							"Enabled OK",
							new String[] { "Name", "ID" },
							new Object[] {
								ActivityLogger.packageName(getBridge().getUserId()),
								StatusFormatter.describeConnection(socket) } );

					if( ( ok = getSocketTable().addSocket( socket ) ) ) {
						socket.setActive( true );
					} 
					else {
						OperationStatus status = new OperationStatus( "CONNECTION_STATUS_MAX_SOCKET_REACHED", 0 );
						socket.getSendTimer().setStatus( status );
					}
				}

				// A socket that was opened but not kept is closed without a reset, and its timer
				// is finished.
				if( !ok &&  ( socket != null ) ) {
					socket.getSendTimer().stop();
					socket.close( false );
				}

			}
			else {

				boolean ok = message.getBoolean( SUCCESS_KEY, false );

				log.trace(
						"Admin",
						"Open Response Recv OK",
						new String[] { "Name", "ID", "Status" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							ActivityLogger.formatIntWidth3(remoteSession),
							( ok ? "Accepted" : "Refused" ) } );

				// response to an open request sent from this side
				TcpConnection socket = getSocketTable().getSocketById( remoteSession );
				// A response for an unknown id is ignored.
				if( socket != null ) {
					if( ok ) {

						log.trace(
								"Socket",
								"Enabled OK",
								new String[] { "Name", "ID" },
								new Object[] {
									ActivityLogger.packageName(getBridge().getUserId()),
									StatusFormatter.describeConnection(socket) } );

						socket.setActive(true);
					} 
					else {

						Task timer = socket.getSendTimer();
						if( timer != null )
							timer.setStatus( new OperationStatus( "SOCKET_STATUS_REFUSED", 0, null ) );
						// A refused open resets the local connection.
						socket.close( true ); // send reset
					}
				}
			}
		}
	}

	@Override
	public void onData( byte[] data, int length ) {

		// The id and the close marker share byte 0, so this check must come before the id lookup.
		int code = data[0] & 0xFF; // first byte is pseudo socket id
		if( code == CLOSE_CODE ) {

			try {
				Message2 closeMessage = new Message2();
				closeMessage.decode( data, 1, length - 1 ); // Skip first byte
	
				int remoteSession = SocketPool.normalizeIndex( closeMessage
						.getInt( SESSION_ID_KEY, 0 ) );
				// A close without the reset flag is treated as a reset.
				boolean reset = closeMessage.getBoolean( RESET_KEY, true );
	
				log.log(
						Level.INFO,
						"Admin",
						"Close Recv OK",
						new String[] { "Name", "ID", "Type" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							ActivityLogger.formatIntWidth3(remoteSession),
							( reset ? "Reset" : "EOS" ) } );

				// terminate connection
				TcpConnection socket = getSocketTable().getSocketById( remoteSession );
				if( socket != null ) 
					socket.close( reset );
				
			} 
			catch (IOException e) {
				// A close that cannot be decoded is logged and dropped, and no socket is closed.
				log.warn(
						"Data",
						"Read Recv Failed",
						new String[] { "Name", "Size" },
						new Object[] {
							ActivityLogger.packageName(getBridge().getUserId()),
							length } );
			}
		} 
		else {
			
			// Every byte after the id is written to the socket. Data for an unknown id is logged
			// and dropped.
			int socketId = SocketPool.normalizeIndex( code );
			TcpConnection socket = getSocketTable().getSocketById( socketId );
			if( socket != null ) {
				try {
					socket.write( data, 1, length - 1 );
				} 
				catch( IOException e ) {
					log.log(
							Level.FINE,
							"Socket",
							"Write Failed",
							new String[] { "Name", "ID" },
							new Object[] {
								ActivityLogger.packageName(getBridge().getUserId()),
								ActivityLogger.formatIntWidth3(socketId) },
							e, false );
				}
			}
			else {
				log.warn(
						"Data",
						"Write Failed: unknown handler",
						new String[] { "Name", "ID", "Size" },
						new Object[] {
								ActivityLogger.packageName(getBridge().getUserId()),
								 ActivityLogger.formatIntWidth3(socketId),
								length } );
			}
		}
	}

	// --- Network driver integration --- //

	public boolean addSocket( U syn ) {
		return getSocketManager().dispatchPacket( syn );
	}

	@Override
	public boolean sendPacket( d packet, NetworkDataFilter dispatcher ) {
		// The packet is cast to U, so passing any other subtype throws ClassCastException.
		return getSocketManager().acceptSyn( (U) packet );
	}

	// Handle connection attempt on 'Connection Manager' 

	class SocketEventListener implements PacketListener {

		@Override
		public boolean canHandle( ConnectionManager manager, TcpConnection socket ) {

			boolean result = false;
			NetworkDataFilter dispatcher = getDispatcher();
			long address = socket.getRemoteAddress();
			int port = socket.getRemotePort();

			// Replace the remote address when it matches the filter's REMOTE_ADDRESS
			long net = dispatcher.getAddress( NetworkDataFilter.REMOTE_ADDRESS );
			long inet = dispatcher.getAddress( NetworkDataFilter.NETWORK_ADDRESS );
			// -1 means REMOTE_ADDRESS holds no address, and then the remote address is kept.
			if( (net != -1) && (address == net) )
				address = inet;

			// Create the operation timer
			Task timer = TaskFactory.createBridgeTaskWithPort( "BRIDGE_TASK_ACTION_TCP_SOCKET_ACCEPTED", getBridge(), address, port );
			// The timer is attached before the table insert, so the rejection path can set its
			// status.
			socket.setSendTimer( timer );

			// Add socket 
			if( getSocketTable().addSocket( socket ) ) {

				result = sendOpenRequest( socket.getSocketId(), address, port );
				if( !result ) {
					log.trace(
							"Socket",
							"TCP Socket Rejected: Cannot send request",
							"TCPSocket",
							StatusFormatter.describeConnection(socket) );
				}
				else {
					// Log event
					log.debug( "Socket",
									"TCP Socket Accepted",
									new String[] { "Name", "Count", "ID", "TCPSocket" },
									new Object[] { ActivityLogger.packageName(getBridge().getUserId()),
													Integer.valueOf( getSocketTable().socketCount()),
													 ActivityLogger.formatIntWidth3( socket.getSocketId()),
													StatusFormatter.describeConnection(socket) } );
				}
			}
			else {
				// Too many sockets opened
				OperationStatus status = new OperationStatus( "CONNECTION_STATUS_MAX_SOCKET_REACHED", 0 );
				socket.getSendTimer().setStatus( status );
			
				log.log( Level.WARNING, "Socket", "TCP Socket Rejected", "TCPSocket", StatusFormatter.describeConnection(socket) );
			}
			
			// The timer is finished on any rejection. An accepted socket keeps it running until
			// the peer answers.
			if( !result ) timer.stop();
			
			return result;
		}

		@Override
		public void handleEvent( ConnectionManager manager, TcpConnection socket, int eventType ) {
			
			// Log event
			log.info( "Socket",
							"TCP Socket Notify",
							new String[] { "Name", "Count", "Type", "TCPSocket" },
							new Object[] { ActivityLogger.packageName(getBridge().getUserId()),
											Integer.valueOf( getSocketTable().socketCount()),
											StatusFormatter.describeFailure(eventType),
											StatusFormatter.describeConnection(socket) } );
				
			if( eventType == TcpConnection.EVENT_CLOSED ) {
				
				// Remove pair id --> socket
				int id = socket.getSocketId();

				// Both the table entry and its slot are keyed by the socket id.
				getSocketTable().removeSocketById( id );
				getSocketTable().releaseSlot( id );
			}
			else if( eventType == TcpConnection.EVENT_EOS ) {
				// send Eos
				sendCloseRequest( socket.getSocketId(), false );
			}
			else if( eventType == TcpConnection.EVENT_RESET ) {
				// send reset
				sendCloseRequest( socket.getSocketId(), true );
			}
		}

		@Override
		public void handleNotify( ConnectionManager socketMgr, TcpConnection socket ) {
			// A socket not yet enabled by an open exchange does not wake the read loop.
			if( !socket.isActive() ) return;
			getSocketTable().wakeReadLoop();
		}
	}

}
