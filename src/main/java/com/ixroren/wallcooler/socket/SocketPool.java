package com.ixroren.wallcooler.socket;

import com.obmevel.util.timer.ControlledThread;
import com.ixroren.tcp.TcpConnection;

import java.util.Vector;

/**
 * Socket ids of service 12 and the loop that reads the sockets into data frames. Byte 0 of a data
 * frame is the socket id; 127 is the close code. Ids given out here are 0..62. An id received from
 * the peer is normalized to 64..126 (and back), so the two sides' ids never meet.
 */
public class SocketPool {

	private static final int TABLE_SIZE = 127;
	private static final int LOCAL_IDS = 63;
	private static final long READ_WAIT = 200;

	private SocketBridgeHandler handler = null;

	private final TcpConnection[] sockets = new TcpConnection[TABLE_SIZE];
	/** Ids in use; an id is freed by releaseSlot */
	private final boolean[] slots = new boolean[TABLE_SIZE];
	private int count = 0;
	private int nextId = 0;

	private ControlledThread reader = null;
	private final Object wakeLock = new Object();
	private boolean wakeUp = false;

	public SocketPool() {
	}

	public void setHandler(SocketBridgeHandler handler) {
		this.handler = handler;
	}

	public synchronized int socketCount() {
		return count;
	}

	/**
	 * Forgets every socket and stops the read loop.
	 */
	public synchronized void clear() {
		for (int i = 0; i < TABLE_SIZE; i++) {
			sockets[i] = null;
			slots[i] = false;
		}
		count = 0;
		if (reader != null) {
			reader.stop();
			reader = null;
		}
	}

	/**
	 * Adds a socket under its id; a socket without one (id below 0) gets a free local id. False when
	 * no id is free or the socket's id is taken; the socket is then left without an id.
	 */
	public synchronized boolean addSocket(TcpConnection conn) {
		int id = conn.getSocketId();
		if (id < 0) {
			for (int i = 0; i < LOCAL_IDS && id < 0; i++) {
				int candidate = (nextId + i) % LOCAL_IDS;
				if (!slots[candidate])
					id = candidate;
			}
			if (id < 0)
				return false;
			nextId = (id + 1) % LOCAL_IDS;
			conn.setSocketId(id);
		}
		else if (id >= TABLE_SIZE || slots[id]) {
			conn.setSocketId(-1);
			return false;
		}
		sockets[id] = conn;
		slots[id] = true;
		count++;
		startReadLoop();
		return true;
	}

	public synchronized TcpConnection getSocketById(int id) {
		return (id >= 0 && id < TABLE_SIZE) ? sockets[id] : null;
	}

	public synchronized void removeSocketById(int id) {
		if (id >= 0 && id < TABLE_SIZE && sockets[id] != null) {
			sockets[id] = null;
			count--;
		}
	}

	public synchronized void releaseSlot(int id) {
		if (id >= 0 && id < TABLE_SIZE && sockets[id] == null)
			slots[id] = false;
	}

	/**
	 * Data is ready on an active socket.
	 */
	public void wakeReadLoop() {
		synchronized (wakeLock) {
			wakeUp = true;
			wakeLock.notifyAll();
		}
	}

	/**
	 * Maps a received id to the local table and back: (id ^ 0x40) & 0x7F, its own inverse.
	 */
	public static int normalizeIndex(int id) {
		return (id ^ 0x40) & 0x7F;
	}

	private synchronized Vector<TcpConnection> getActiveSockets() {
		Vector<TcpConnection> active = new Vector<TcpConnection>();
		for (int i = 0; i < TABLE_SIZE; i++) {
			if (sockets[i] != null && sockets[i].isActive())
				active.addElement(sockets[i]);
		}
		return active;
	}

	private void startReadLoop() {
		if (reader == null) {
			reader = new ReadLoop();
			reader.start();
		}
	}

	/**
	 * Reads each active socket into buffer[1..] and sends what it got as a data frame, until a
	 * round finds no data; then waits for wakeReadLoop (or a short delay).
	 */
	class ReadLoop extends ControlledThread {
		@Override
		public void execute() {
			readLoop(this);
		}
	}

	private void readLoop(ControlledThread thread) {
		byte[] buffer = new byte[handler.getBufferSize()];
		while (thread.isRunning()) {
			boolean found = false;
			for (TcpConnection conn : getActiveSockets()) {
				int n = conn.read(buffer, 1, buffer.length - 1);
				if (n > 0) {
					found = true;
					handler.sendEndOfStream(conn, buffer, n);
				}
			}
			if (!found) {
				synchronized (wakeLock) {
					if (!wakeUp) {
						try {
							wakeLock.wait(READ_WAIT);
						}
						catch (InterruptedException e) {
						}
					}
					wakeUp = false;
				}
			}
		}
	}
}
