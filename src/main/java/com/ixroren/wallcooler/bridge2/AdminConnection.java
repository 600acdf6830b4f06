package com.ixroren.wallcooler.bridge2;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.timer.ControlledThread;
import com.ixroren.transport.ConnectionManager;
import com.ixroren.transport.PacketHeader;
import com.ixroren.transport.StreamChannel;
import com.ixroren.transport.protocol.DefaultProtocol;
import com.ixroren.transport.protocol.ProtocolConstants;
import com.ixroren.arp.JxRoute;
import com.ixroren.net.connection.ConnectionSettings;
import com.ixroren.wallcooler.bridge.NetworkBridge;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

/**
 * The Admin Connection is the base level for a bridge connection. It
 * handles one connection.
 */
public class AdminConnection {

	/**
	 * Logger class.
	 */
	private final ActivityLogger log = new ActivityLogger(
			"com.ixroren.wallcooler.A.E.E");


	public static final long ADMIN_TIMEOUT = 45000;
	
	private ProtocolConstants connection = new DefaultProtocol();
	
	private BridgeController bridge = null;
	
	/**
	 * @param connection The connection to set.
	 */
	private void setConnection(ProtocolConstants connection) {
		this.connection = connection;
	}

	/**
	 * @return Returns the connection.
	 */
	private ProtocolConstants getConnection() {
		return connection;
	}
	
	/**
	 * @param bridge The bridge to set.
	 */
	public void setBridge(BridgeController bridge) {
		this.bridge = bridge;
	}

	/**
	 * @return Returns the bridge.
	 */
	public BridgeController getBridge() {
		return bridge;
	}	
	
	/**
	 * Returns true if the internal connection was opened.
	 * @return
	 */
	public boolean isReady() {
		return getConnection().isReady();
	}

	/**
	 * Starts the connection and its reader.
	 */
	public void start(OperationStatus resp, ProtocolConstants conn) {
		clearPending();
		
		setConnection(conn);
		
		startReader();
		
		conn.addListener(new StatusListener());
		
		log.info("Start", "OK");
	}

	/**
	 * Opens a data channel through the relay given by the settings and
	 * starts it.
	 */
	public void connect(OperationStatus status, ConnectionSettings settings) {
		DefaultProtocol protocol = new DefaultProtocol();
		protocol.configure(settings);
		protocol.open(status);
		
		if(status.isOk()) {
			start(status, protocol);
		}
	}
	
	/**
	 * Returns the hook id of the bridge route, -1 without one.
	 */
	public int getHookId() {
		BridgeController bridge = getBridge();
		NetworkBridge main = (bridge != null) ? bridge.getMainService() : null;
		JxRoute route = (main != null) ? main.getRoute() : null;
		return (route != null) ? route.getHookId() : -1;
	}

	/**
	 * Returns true, if the internal connection is opened.
	 * 
	 * @return
	 */
	public boolean isConnected() {
		ConnectionManager conn = getConnection();
		return (conn != null) && conn.isOpen();
	}

	/**
	 * Stops the reader, the consumers and the connection.
	 */
	public void stop() {
		log.info("Stop", "OK");		
		
		stopReader();
		getConnection().close();
		stopConsumers();
		clearPending();
		
		if(getBridge() != null) {
			setBridge(null);
		}
	}

	/**
	 * 
	 * @return
	 */
	public HeartbeatStats getStatus() {
		ConnectionManager conn = getConnection();
		return conn != null ? conn.getActivity() : null;
	}

	/*---------------------------------------------------------------------
	 * 
	 * Socket Reader Thread
	 * 
	 *--------------------------------------------------------------------*/
	
	/**
	 * Reads the frames from the connection and dispatches them.
	 */
	class SocketReader extends ControlledThread {

		@Override
		public void execute() {
			
			ProtocolConstants conn = getConnection();
			BridgeController bridge = getBridge();				

			log.trace("Socket Reader", "Start");
			
			/* buffer for the bytes */
			byte[] buffer = new byte[0x7FFF];

			try {
				PacketHeader pkt = new PacketHeader();
				
				while(isRunning() && conn != null) {
					
					conn.read(pkt, buffer);
					byte protocol = pkt.getDataType();
					int size = pkt.getSize();
					
					/* Admin Message */
					if(protocol == PacketHeader.TYPE_BINARY) {
						Message2 msg = new Message2();
						msg.decode(buffer, 0, size);
						
						long ts1 = System.currentTimeMillis();

						log.trace("Admin", "Msg Received" , null, 
								StatusFormatter.describeMessage(msg));

						
						/* dump the Message */
						if(log.isLoggable(Level.FINEST)) {
							msg.logTo(
								log,
								Level.FINEST,
								"Admin");
						}
						
						/* Match Response with Request */
						if(msg.isRequest() || 
								!dispatchResponse(msg)) {

							consume(msg);
						}
						
						log.debug("Admin", "Msg Processed" , 
								new String[] { null, "Duration" },
								new Object[] {
									StatusFormatter.describeMessage(msg),
									ActivityLogger.formatElapsed(ts1)});
					}
					else {
						ServiceBase service = 
							bridge.getService(protocol);
						
						if(service != null)						
							service.handleData(buffer, size);
						else {
							log.info("SocketRunner", "Cannot find Service", "ID", protocol);
						}
					}
				}
			} catch (IOException ex) {
				if(isRunning()) {
					ex.printStackTrace();
					/* the peer is gone: close the channel, which closes the bridge */
					conn.close();
				}
			}
			
			
			log.trace("Socket Reader", "Stop");
		}
	}
	
	/**
	 * Closes the bridge when the connection status changes to 0.
	 */
	class StatusListener implements com.ixroren.transport.StatusListener {

		@Override
		public void onStatusChanged(StreamChannel channel, int status) {
			
			BridgeController bridge = getBridge();
			
			/* Close the Bridge Connection */
			if(status == 0) {
				bridge.close();					
			}
		}
	}	
	

	/*---------------------------------------------------------------------
	 * 
	 * Admin Synchron Request
	 * 
	 *--------------------------------------------------------------------*/
	
	private static final long DEFAULT_SYNC_TIMEOUT = 15000;
	
	private final Hashtable<Integer, Message2> pendingResponses = 
		new Hashtable<Integer, Message2>();
	
	
	/**
	 * Sends the message with the default timeout of 15 seconds.
	 * 
	 * @param request
	 * 		The Request Message.
	 * @param dest
	 * 		The destination of the message.
	 * 
	 * @return
	 * 		The Response Message.
	 */
	public Message2 sendSync(Message2 request, String dest) {
		return sendSync(request, dest, DEFAULT_SYNC_TIMEOUT);
	}	
	
	/**
	 * Send the message synchron and waits for the response.
	 * 
	 * @param request
	 * 		The Request Message.
	 * @param dest
	 * 		The destination of the message.
	 * @param timeout
	 * 		The timeout in milliseconds.
	 * 
	 * @return
	 * 		The Response Message.
	 */
	public Message2 sendSync(Message2 request, String dest, long timeout) {
		
		Message2 response = null;
		request.setRequest(true);
		
		int id = Message2.nextId();
		request.setId(id);
		
		long t1 = System.currentTimeMillis();
		
		log.info("Admin", "Synchron Request...", new String[] { "Dst", "Timeout", null }, 
				new Object[] { dest, timeout, 
					StatusFormatter.describeMessage(request) });
		
		/* registered before sending, so that an early reply is not missed */
		Message2 replyBuffer = new Message2();
		registerPending(request, replyBuffer);
		
		if(sendMessage(request, dest)) {
			response = awaitResponse(request, replyBuffer, timeout);
		}
		else {
			removePending(request);
		}
		
		log.debug("Admin", "Synchron Request " + (response != null ? "OK" : "NOK"), 
				new String[] { "Dst", "Duration", null }, 
				new Object[] { dest, 
					ActivityLogger.formatElapsed(t1) , 
					StatusFormatter.describeMessage(request) });
		
		return response;
	}	
	
	/**
	 * Replies to the given Requester
	 * @param requester
	 * 		The Message of the Requester.
	 * @param reply
	 * 		The reply message.
	 */
	public boolean reply(Message2 requester, Message2 reply) {
		
		/* SYNC */
		reply.setId(requester.getId());
		reply.setRequest(false);
		reply.setDestination(requester.getDestination());
		
		/* Send it back */
		return sendMessage(reply, requester.getDestination());
	}	
	
	/**
	 * 
	 * @param request
	 * @param timeout
	 * @return
	 */
	private Message2 awaitResponse(Message2 request, Message2 replyBuffer, long timeout) {
		
		boolean ok = false;
		synchronized (replyBuffer) {
			try {
				/* the reply may have come already */
				if(replyBuffer.getId() != request.getId())
					replyBuffer.wait(timeout);
			} catch (InterruptedException ex) {
				/* Timeout -> NoResponse */
			}
			ok = (replyBuffer.getId() == request.getId());
		}
		
		if(!ok) {
			removePending(request);
			replyBuffer = null;
		}		
		
		return replyBuffer;
	}	
	
	/**
	 * 
	 * @param reply
	 * 		The response message.
	 */
	private boolean dispatchResponse(Message2 reply) {
		
		boolean dispatched = false;
		if(reply.getId() != 0 && !reply.isRequest()) {
			
			Message2 replyBuffer = removePending(reply);		
			if(replyBuffer != null) {

				synchronized (replyBuffer) {
					
					replyBuffer.copyFrom(reply);
					replyBuffer.notifyAll();
					dispatched = true;
				}
			}
		}
		
		return dispatched;
	}	
	
	/**
	 * 
	 * @param request
	 * @param replyBuffer
	 */
	private Object registerPending(Message2 request, 
			Message2 replyBuffer) {
		
		synchronized (pendingResponses) {

			pendingResponses.put(request.getId(), replyBuffer);
		}
		
		return replyBuffer;
	}
	

	/**
	 * 
	 * @param reply
	 * @return
	 */
	private Message2 removePending(Message2 reply) {
		
		Message2 replyBuffer;
		synchronized(pendingResponses) {
			
			replyBuffer = pendingResponses.remove(
					Integer.valueOf(reply.getId()));
		}
		return replyBuffer;
	}	
	
	/**
	 * Wakes up all waiting requests and forgets them.
	 */
	private void clearPending() {
		synchronized(pendingResponses) {
			for (Message2 request : pendingResponses.values()) {
				synchronized (request) {
					request.notifyAll();
				}
			}
			
			pendingResponses.clear();
		}
	}	
	
	/*---------------------------------------------------------------------
	 * 
	 * Sending Message
	 * 
	 *--------------------------------------------------------------------*/
	
	/**
	 * 
	 * @param msg
	 * @param dest
	 * @return
	 */
	public boolean sendMessage(Message2 msg, String dest) {
		boolean ok = false;
		
		msg.setDestination(dest);
		
		try {
			log.verbose("Admin", "Send...", null, StatusFormatter.describeMessage(msg));
			
			/* Write the Message as admin frame */
			byte[] bytes = msg.toBytes();			
			sendFrame(PacketHeader.TYPE_BINARY, 
				bytes, 0, bytes.length);
			
			log.trace("Admin", "Send OK" , null, StatusFormatter.describeMessage(msg));

			
			/* dump the Message */
			if(log.isLoggable(Level.FINEST)) {
				msg.logTo(
					log,
					Level.FINEST,
					"Admin");
			}			
			ok = true;
		} 
		catch(IOException ex) {
			log.log(
					Level.WARNING,
					"Admin",
					"Send Failed",
					null, 
					StatusFormatter.describeMessage(msg), ex, false);
		}		
		
		return ok;
	}
	
	/**
	 * 
	 * @param protocol
	 * @param data
	 * @param offset
	 * @param size
	 * @throws IOException
	 */
	public synchronized void sendFrame(
		byte protocol, 
		byte[] data,
        int offset,
        int size) throws IOException {
		
		ProtocolConstants conn = getConnection();
		if(conn != null) {
			
			try {
				frame.setDataType(protocol);
				conn.write(
						frame,
						data,
						offset, size);
			} catch(IOException ex) {
				
				log.log(Level.WARNING,
						"Socket",
						"Send Failed",
						"Size",	size, ex, false);
				
				throw new IOException("Send Failed: " + ex.getMessage());
			}
		}
		else {
			throw new IOException("Send Failed: no connection");
		}
	}

	private final PacketHeader frame = new PacketHeader();	

	
	/*---------------------------------------------------------------------
	 * 
	 * Thread Manager
	 * 
	 *--------------------------------------------------------------------*/
	
	private SocketReader reader = null;
	
	private void startReader() {
		
		if(reader == null) {
			reader = new SocketReader();
			reader.start();		
		}
	}

	private void stopReader() {
		
		if(reader != null)  {
			reader.stop();		
			reader = null;				
		}
	}	
		

	/*---------------------------------------------------------------------
	 * 
	 * Handle Connection Messages
	 * 
	 *--------------------------------------------------------------------*/
	
	private final Hashtable<String, ConsumerQueue> consumers = 
		new Hashtable<String, ConsumerQueue>();
	
	
	/**
	 * Registers a consumer for a given token Uid.
	 * 
	 * @param clUid
	 * @param handler
	 */
	public void registerConsumer(
			String clUid, AdminConsumer handler) {
		
		consumers.put(clUid, new ConsumerQueue(handler));
	}	
	
	/**
	 * Finds the Consumer for the given clientId.
	 * 
	 * @param clId
	 * @return
	 */
	private ConsumerQueue findConsumer(String clId) {

		if(clId == null)
			return null;
		
		return consumers.get(clId);
	}	
	
	/**
	 * Handles the Admin message.
	 * 
	 * @param message
	 * 		The Message to handle.
	 */
	private void consume(Message2 message) {
		
		String clId = message.getDestination();
		
		ConsumerQueue handler = findConsumer(clId);
		if(handler != null) {
			
			long t1 = Diagnostics.now();

			handler.enqueue(message);
			long elapsed = Diagnostics.elapsed(t1);
			if(elapsed > 1000) {
				log.log(Level.SEVERE, "AdminMsg Reader",
					"consumeMessage took " + elapsed + " ms (>1s)", 
					new String[] {"Msg", "Duration"}, 
					new Object[] {
						StatusFormatter.describeMessage(message),
						LogFormatter.formatDuration(elapsed)});
			}
		}
		else {
			log.info("AdminMessage", "Cannot find consumer", "ID", clId);
		}
	}
	
	private void stopConsumers() {
		for (ConsumerQueue consumer : consumers.values()) {
			consumer.stop();
		}
	}	
	
	/**
	 * Queues the messages of one consumer and hands them over in its
	 * own thread.
	 */
	class ConsumerQueue {

		private AdminConsumer handler = null;

		private ArrayBlockingQueue<Message2> 
				queue = new ArrayBlockingQueue<Message2>(50);
		
		private QueueWorker worker = null;
		
		
		/**
		 * @param handler
		 */
		public ConsumerQueue(AdminConsumer handler) {
			this.handler = handler;
		}
		
		/**
		 * @param message
		 */
		public void enqueue(Message2 message) {
			
			if(queue.remainingCapacity() < 5) {

				log.log(Level.SEVERE, "BridgeConnection",
					"AdmMsgQueue Full, Ignore Msg",
					new String[] {"Size", "Bridge", null},
					new Object[] {
						Integer.valueOf(queue.size()),
						StatusFormatter.describeBridge(getBridge()),
						StatusFormatter.describeMessage(message)});
	
				return;
			}

			try {
				startWorker();
				queue.put(message);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public synchronized void stop() {
			
			if(worker != null) {
				worker.stop();
				worker = null;
			}
		}
		


		private synchronized void startWorker() {
			if(worker == null) {
				
				worker = new QueueWorker();
				worker.start();
			}
		}		
		
		
		
		/**
		 * Hands the queued messages to the consumer.
		 */
		class QueueWorker extends ControlledThread {
			
			@Override
			public void execute() {
				try {
					while(isRunning()) {
					
							Message2 message = queue.take();
							try {
								
								handler.handleMessage(
										AdminConnection.this, message);
							}
							catch(Throwable tx) {
								tx.printStackTrace();
							}				
					}
				} 
				catch (InterruptedException e) {
					/* Exit Thread */
				}
			}
			
		}
	}
	
}
