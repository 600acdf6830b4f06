package com.ixroren.tcp;

import com.obmevel.util.ByteUtil;
import com.obmevel.util.task.Task;

import java.io.IOException;
import java.util.Vector;

import net.obmevel.xjpcap.util.PacketUtil;
import net.sourceforge.jpcap.B.U;

/**
 * One TCP connection of the user-space stack. The stack stands in for one end of the connection,
 * the "server" address the connection leads to (getRemoteAddress): for a connection opened by a
 * SYN from the network it answers for the SYN's destination, for a connection it opens itself the
 * destination is the address given to openConnection. Segments are exchanged with the other end
 * (the client of a passive open, the server of an active open) through the manager's route.
 *
 * Status: 0 Opening, 1 SynSent, 2 SynReceived, 3 Established, 4 FIN-WAIT-1, 5 CLOSING,
 * 6 FIN-WAIT-2, 7 TIME-WAIT, 8 CLOSE-WAIT, 9 LAST-ACK, 10 Closed.
 */
public class TcpConnection {

	static final int FIN = 0x01;
	static final int SYN = 0x02;
	static final int RST = 0x04;
	static final int PSH = 0x08;
	static final int ACK = 0x10;

	private static final int OPENING = 0;
	private static final int SYN_SENT = 1;
	private static final int SYN_RECEIVED = 2;
	private static final int ESTABLISHED = 3;
	private static final int FIN_WAIT_1 = 4;
	private static final int CLOSING = 5;
	private static final int FIN_WAIT_2 = 6;
	private static final int TIME_WAIT = 7;
	private static final int CLOSE_WAIT = 8;
	private static final int LAST_ACK = 9;
	private static final int CLOSED = 10;

	/** Event given to the listener's handleNotify instead of handleEvent */
	private static final int EVENT_NOTIFY = 0;
	public static final int EVENT_EOS = 1;
	public static final int EVENT_RESET = 2;
	public static final int EVENT_CLOSED = 3;

	/** Maximum segment size announced and used when the other end gives none (RFC 1122) */
	private static final int LOCAL_MSS = 1460;
	private static final int DEFAULT_MSS = 536;

	/** Bytes written and not yet acknowledged before write() waits */
	private static final int MAX_SEND_BUFFER = 256 * 1024;
	private static final long WRITE_TIMEOUT = 30000;

	private static final long INITIAL_RTO = 1000;
	private static final int MAX_SENDS = 8;
	private static final long TIME_WAIT_DELAY = 2000;
	/** A passive connection waits this long for setActive(true) before it is reset */
	private static final long ACCEPT_TIMEOUT = 30000;

	private final ConnectionManager manager;
	private final boolean passive;

	/** The address and port the stack uses, and the other end */
	private final long ownAddress;
	private final int ownPort;
	private final long peerAddress;
	private final int peerPort;
	private long ownMac = 0;
	private long peerMac = 0;

	private volatile int status = OPENING;

	/** Bridge socket id, -1 while none */
	private int socketId = -1;
	private Task sendTimer = null;
	private volatile boolean active = false;

	// Send side
	private long iss;
	private long sndUna;
	private long sndNxt;
	/** Window announced by the other end */
	private int sendWindow = 0;
	private int mss = DEFAULT_MSS;
	/** Data from sequence dataSeq on: sent and unacknowledged, then unsent */
	private byte[] sendBuffer = new byte[4096];
	private int sendLength = 0;
	private long dataSeq;
	private boolean closeRequested = false;
	private boolean finSent = false;
	private final Vector<PacketState> unacknowledged = new Vector<PacketState>();
	private long rto = INITIAL_RTO;

	// Receive side
	private long rcvNxt;
	private final byte[] receiveBuffer;
	private int receiveLength = 0;
	private boolean finReceived = false;
	private boolean endReported = false;
	private int announcedWindow = 0;

	/** A passive connection answers the SYN once it is made active */
	private boolean synAckDeferred = false;
	private long deadline = 0;
	private boolean closedReported = false;
	private boolean visible = false;

	private final Vector<Integer> events = new Vector<Integer>();
	private final Object eventLock = new Object();

	TcpConnection(ConnectionManager manager, boolean passive, long ownAddress, int ownPort,
			long peerAddress, int peerPort, int windowSize) {
		this.manager = manager;
		this.passive = passive;
		this.ownAddress = ownAddress;
		this.ownPort = ownPort;
		this.peerAddress = peerAddress;
		this.peerPort = peerPort;
		this.receiveBuffer = new byte[Math.max(1, Math.min(windowSize, 65535))];
		this.iss = manager.nextSequence();
		this.sndUna = iss;
		this.sndNxt = iss;
		this.dataSeq = seq(iss, 1);
	}

	/*-------------------------------------------------------------------------
	 * Bridge side
	 *-------------------------------------------------------------------------*/

	/** Bridge socket id (byte 0 of the bridge's data frames), -1 while none */
	public int getSocketId() {
		return socketId;
	}

	public void setSocketId(int id) {
		socketId = id;
	}

	/** History task of the socket, stopped when the connection closes */
	public void setSendTimer(Task timer) {
		sendTimer = timer;
	}

	public Task getSendTimer() {
		return sendTimer;
	}

	/**
	 * An active connection is read by the bridge. A connection opened by a SYN is answered (SYN-ACK)
	 * only when it is first made active, that is when the other side of the bridge has opened its
	 * connection.
	 */
	public void setActive(boolean active) {
		synchronized (this) {
			this.active = active;
			if (active && synAckDeferred && status == SYN_RECEIVED) {
				synAckDeferred = false;
				sendSegment(SYN | ACK, iss, null, 0, 0);
				sndNxt = seq(iss, 1);
			}
			if (active && (receiveLength > 0 || finReceived))
				post(EVENT_NOTIFY);
		}
		flush();
	}

	public boolean isActive() {
		return active;
	}

	/** True for a connection opened by a SYN from the network, where the stack is the server */
	public boolean isPassive() {
		return passive;
	}

	public int getStatus() {
		return status;
	}

	/** The address the connection leads to */
	public long getRemoteAddress() {
		return passive ? ownAddress : peerAddress;
	}

	public int getRemotePort() {
		return passive ? ownPort : peerPort;
	}

	/** The address the connection comes from */
	public long getLocalAddress() {
		return passive ? peerAddress : ownAddress;
	}

	public int getLocalPort() {
		return passive ? peerPort : ownPort;
	}

	/**
	 * Queues data for the other end. Waits while too much data is unacknowledged.
	 */
	public void write(byte[] data, int offset, int length) throws IOException {
		try {
			synchronized (this) {
				long limit = System.currentTimeMillis() + WRITE_TIMEOUT;
				while (length > 0) {
					if (closeRequested || status == CLOSED || status > ESTABLISHED && status != CLOSE_WAIT)
						throw new IOException("Socket closed");
					int room = MAX_SEND_BUFFER - sendLength;
					if (room <= 0) {
						long wait = limit - System.currentTimeMillis();
						if (wait <= 0)
							throw new IOException("Write timed out");
						try {
							wait(wait);
						}
						catch (InterruptedException e) {
							throw new IOException("Write interrupted");
						}
						continue;
					}
					int n = Math.min(room, length);
					if (sendLength + n > sendBuffer.length) {
						byte[] larger = new byte[Math.min(MAX_SEND_BUFFER, Math.max(sendBuffer.length * 2, sendLength + n))];
						System.arraycopy(sendBuffer, 0, larger, 0, sendLength);
						sendBuffer = larger;
					}
					System.arraycopy(data, offset, sendBuffer, sendLength, n);
					sendLength += n;
					offset += n;
					length -= n;
					sendData();
				}
			}
		}
		finally {
			flush();
		}
	}

	/**
	 * Reads received data without waiting: the byte count, 0 when none, -1 at the end of the stream.
	 * The first -1 after the other end's FIN reports the end of stream to the listener.
	 */
	public int read(byte[] buffer, int offset, int length) {
		int n = 0;
		synchronized (this) {
			if (receiveLength > 0) {
				n = Math.min(length, receiveLength);
				System.arraycopy(receiveBuffer, 0, buffer, offset, n);
				receiveLength -= n;
				System.arraycopy(receiveBuffer, n, receiveBuffer, 0, receiveLength);
				// Tell the other end about the space once it is worth a segment
				if (canReceive() && getWindow() - announcedWindow >= Math.min(mss, receiveBuffer.length / 2))
					sendAck();
			}
			else if (finReceived || status == CLOSED) {
				n = -1;
				if (finReceived && !endReported) {
					endReported = true;
					post(EVENT_EOS);
					if (status == TIME_WAIT || status == CLOSED)
						reportClosed();
				}
			}
		}
		flush();
		return n;
	}

	/**
	 * Closes the connection: with a reset at once, otherwise with a FIN after the data written so far.
	 */
	public void close(boolean reset) {
		synchronized (this) {
			if (status != CLOSED && status != TIME_WAIT) {
				if (reset || status == SYN_SENT || status == OPENING || synAckDeferred)
					terminate(true, false);
				else {
					closeRequested = true;
					sendData();
				}
			}
		}
		flush();
	}

	/*-------------------------------------------------------------------------
	 * Stack side
	 *-------------------------------------------------------------------------*/

	String getKey() {
		return ConnectionManager.key(peerAddress, peerPort, ownAddress, ownPort);
	}

	/** Sends the SYN of an active open */
	synchronized void connect(long ownMac, long peerMac) {
		this.ownMac = ownMac;
		this.peerMac = peerMac;
		status = SYN_SENT;
		sendSegment(SYN, iss, null, 0, 0);
		sndNxt = seq(iss, 1);
	}

	/** Takes the SYN of a passive open; the SYN-ACK waits for setActive(true) */
	synchronized void accept(U syn) {
		ownMac = syn.H();
		peerMac = syn.I();
		rcvNxt = seq(syn.u(), 1);
		sendWindow = syn.µ();
		mss = readMss(syn);
		status = SYN_RECEIVED;
		synAckDeferred = true;
		visible = true;
		deadline = System.currentTimeMillis() + ACCEPT_TIMEOUT;
	}

	/**
	 * Waits until an active open is established.
	 */
	synchronized void awaitEstablished(long timeout) throws IOException {
		long limit = System.currentTimeMillis() + timeout;
		while (status == SYN_SENT) {
			long wait = limit - System.currentTimeMillis();
			if (wait <= 0)
				break;
			try {
				wait(wait);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		if (status == SYN_SENT) {
			terminate(true, false);
			throw new IOException("Connection timed out");
		}
		if (status == CLOSED)
			throw new IOException("Connection refused");
	}

	/**
	 * Handles one segment from the other end.
	 */
	void receive(U segment) {
		synchronized (this) {
			process(segment);
		}
		flush();
	}

	/**
	 * Retransmissions and the TIME-WAIT and accept delays; called about every 100 ms.
	 */
	void tick(long now) {
		synchronized (this) {
			if (status == TIME_WAIT) {
				if (now >= deadline)
					terminate(false, false);
			}
			else if (synAckDeferred) {
				if (now >= deadline)
					terminate(true, true);
			}
			else if (!unacknowledged.isEmpty()) {
				PacketState first = unacknowledged.firstElement();
				if (now >= first.getTimestamp()) {
					if (first.getSendCount() >= MAX_SENDS)
						terminate(true, status != SYN_SENT);
					else
						resend(first, now);
				}
			}
			else if (sendWindow == 0 && seqDiff(sndNxt, dataSeq) < sendLength)
				sendData();
		}
		flush();
	}

	private void process(U segment) {
		if (status == CLOSED)
			return;

		long seqNumber = segment.u();
		long ackNumber = segment.ª();
		boolean syn = segment.À();
		boolean fin = segment.¤();
		boolean rst = segment.z();
		boolean hasAck = segment.w();
		int dataLength = segment.y();

		if (status == SYN_SENT) {
			if (hasAck && ackNumber != sndNxt) {
				if (!rst)
					manager.send(buildSegment(RST, ackNumber, null, 0, 0));
				return;
			}
			if (rst) {
				if (hasAck)
					terminate(false, false);
				return;
			}
			if (syn && hasAck) {
				rcvNxt = seq(seqNumber, 1);
				mss = readMss(segment);
				acknowledge(ackNumber);
				sendWindow = segment.µ();
				status = ESTABLISHED;
				visible = true;
				notifyAll();
				sendAck();
			}
			return;
		}

		if (syn && !hasAck) {
			// A repeated SYN: answer it again once the SYN-ACK went out
			if (status == SYN_RECEIVED && !synAckDeferred && seq(seqNumber, 1) == rcvNxt)
				manager.send(buildSegment(SYN | ACK, iss, null, 0, 0));
			return;
		}

		int offset = seqDiff(rcvNxt, seqNumber);
		int segmentLength = dataLength + (fin ? 1 : 0);

		if (rst) {
			if (offset <= 0 && -offset <= getWindow())
				terminate(false, true);
			return;
		}
		if (synAckDeferred)
			return;

		if (hasAck) {
			int advance = seqDiff(ackNumber, sndUna);
			int outstanding = seqDiff(sndNxt, sndUna);
			if (advance > outstanding) {
				sendAck();
				return;
			}
			if (advance >= 0) {
				sendWindow = segment.µ();
				if (advance > 0)
					acknowledge(ackNumber);
				if (status == SYN_RECEIVED && seqDiff(sndUna, iss) > 0)
					status = ESTABLISHED;
				if (finSent && sndUna == sndNxt) {
					if (status == FIN_WAIT_1)
						status = FIN_WAIT_2;
					else if (status == CLOSING)
						enterTimeWait();
					else if (status == LAST_ACK) {
						terminate(false, false);
						return;
					}
				}
				sendData();
			}
		}
		if (status == SYN_RECEIVED || segmentLength == 0)
			return;

		boolean acceptable = offset >= 0 && offset < segmentLength;
		if (!acceptable) {
			sendAck();
			return;
		}

		boolean dataTaken = true;
		if (dataLength > offset && !finReceived && canReceive()) {
			int count = dataLength - offset;
			int taken = Math.min(count, receiveBuffer.length - receiveLength);
			if (taken > 0) {
				byte[] payload = segment.D();
				System.arraycopy(payload, offset, receiveBuffer, receiveLength, taken);
				receiveLength += taken;
				rcvNxt = seq(rcvNxt, taken);
				post(EVENT_NOTIFY);
			}
			dataTaken = (taken == count);
		}
		if (fin && dataTaken && !finReceived) {
			rcvNxt = seq(rcvNxt, 1);
			finReceived = true;
			post(EVENT_NOTIFY);
			if (status == ESTABLISHED)
				status = CLOSE_WAIT;
			else if (status == FIN_WAIT_1)
				status = CLOSING;
			else if (status == FIN_WAIT_2)
				enterTimeWait();
		}
		sendAck();
	}

	/** Drops what the acknowledgement covers */
	private void acknowledge(long ackNumber) {
		sndUna = ackNumber;
		int acked = Math.min(Math.max(seqDiff(ackNumber, dataSeq), 0), sendLength);
		if (acked > 0) {
			sendLength -= acked;
			System.arraycopy(sendBuffer, acked, sendBuffer, 0, sendLength);
			dataSeq = seq(dataSeq, acked);
		}
		while (!unacknowledged.isEmpty()) {
			PacketState state = unacknowledged.firstElement();
			if (seqDiff(ackNumber, seq(state.getSequence(), state.getLength())) < 0)
				break;
			unacknowledged.removeElementAt(0);
		}
		rto = INITIAL_RTO;
		if (!unacknowledged.isEmpty())
			unacknowledged.firstElement().restart(System.currentTimeMillis() + rto);
		notifyAll();
	}

	/** Sends the unsent data the window allows, then the FIN once a close is asked for */
	private void sendData() {
		if (status != ESTABLISHED && status != CLOSE_WAIT)
			return;
		while (true) {
			int inFlight = seqDiff(sndNxt, dataSeq);
			int unsent = sendLength - inFlight;
			if (unsent <= 0)
				break;
			int window = sendWindow - inFlight;
			if (window <= 0) {
				// Probe a closed window with one byte
				if (sendWindow == 0 && inFlight == 0)
					window = 1;
				else
					break;
			}
			int n = Math.min(unsent, Math.min(window, mss));
			sendSegment(ACK | PSH, sndNxt, sendBuffer, inFlight, n);
			sndNxt = seq(sndNxt, n);
		}
		if (closeRequested && !finSent && seqDiff(sndNxt, dataSeq) == sendLength) {
			sendSegment(FIN | ACK, sndNxt, null, 0, 0);
			finSent = true;
			sndNxt = seq(sndNxt, 1);
			status = (status == ESTABLISHED) ? FIN_WAIT_1 : LAST_ACK;
		}
	}

	/** Sends the oldest unacknowledged segment again */
	private void resend(PacketState state, long now) {
		long sequence = state.getSequence();
		int offset = seqDiff(sequence, dataSeq);
		int size = state.getDataSize();
		if (offset < 0 && size > 0) {
			// Partly acknowledged: send the rest
			size += offset;
			sequence = dataSeq;
			offset = 0;
		}
		size = Math.max(0, Math.min(size, sendLength - Math.max(offset, 0)));
		byte[] frame = buildSegment(state.getFlags(), sequence, sendBuffer, Math.max(offset, 0), size);
		manager.send(frame);
		state.sent(now, rto << Math.min(state.getSendCount(), 4));
	}

	/**
	 * Sends a segment; a segment that uses sequence space is kept until acknowledged.
	 */
	private void sendSegment(int flags, long sequence, byte[] data, int offset, int length) {
		manager.send(buildSegment(flags, sequence, data, offset, length));
		if (length > 0 || (flags & (SYN | FIN)) != 0) {
			PacketState state = new PacketState(status, sequence,
					(flags & ACK) != 0 ? rcvNxt : 0, flags, length);
			state.sent(state.getFirstSendTime(), rto);
			unacknowledged.addElement(state);
		}
	}

	private void sendAck() {
		manager.send(buildSegment(ACK, sndNxt, null, 0, 0));
	}

	private void enterTimeWait() {
		status = TIME_WAIT;
		deadline = System.currentTimeMillis() + TIME_WAIT_DELAY;
		unacknowledged.removeAllElements();
		reportClosedWhenRead();
	}

	/**
	 * Ends the connection, with a reset sent to the other end if asked, and a reset event for the
	 * listener if the other end caused it.
	 */
	private void terminate(boolean sendRst, boolean reportReset) {
		if (sendRst && status != OPENING)
			manager.send(buildSegment(RST | ACK, synAckDeferred ? 0 : sndNxt, null, 0, 0));
		synAckDeferred = false;
		status = CLOSED;
		unacknowledged.removeAllElements();
		notifyAll();
		if (reportReset)
			post(EVENT_RESET);
		if (sendRst || reportReset) {
			receiveLength = 0;
			reportClosed();
		}
		else
			reportClosedWhenRead();
		manager.remove(this);
	}

	/**
	 * After a normal close the closed event waits until the bridge has read the end of stream, so
	 * that the data still buffered reaches it first. A socket the bridge does not read is reported
	 * at once.
	 */
	private void reportClosedWhenRead() {
		if (endReported || !active)
			reportClosed();
	}

	private void reportClosed() {
		if (!closedReported) {
			closedReported = true;
			post(EVENT_CLOSED);
			if (sendTimer != null)
				sendTimer.stop();
		}
	}

	/** Only connections the listener knows of report events: passive ones, and established active ones */
	private void post(int event) {
		if (visible)
			events.add(Integer.valueOf(event));
	}

	private boolean canReceive() {
		return status == ESTABLISHED || status == FIN_WAIT_1 || status == FIN_WAIT_2;
	}

	/** Free space of the receive buffer */
	private int getWindow() {
		return receiveBuffer.length - receiveLength;
	}

	/**
	 * Ethernet, IPv4 and TCP headers (with the MSS option on a SYN), then the data.
	 */
	private byte[] buildSegment(int flags, long sequence, byte[] data, int offset, int length) {
		int options = ((flags & SYN) != 0) ? 4 : 0;
		int tcpLength = 20 + options + length;
		byte[] frame = new byte[14 + 20 + tcpLength];
		int ackNumber = ((flags & ACK) != 0) ? (int) rcvNxt : 0;
		int window = ((flags & RST) != 0) ? 0 : getWindow();
		if ((flags & RST) == 0)
			announcedWindow = window;

		ByteUtil.putLong(frame, peerMac, 0, 6);
		ByteUtil.putLong(frame, ownMac, 6, 6);
		ByteUtil.putLong(frame, 0x0800, 12, 2);

		int ip = 14;
		frame[ip] = 0x45;
		ByteUtil.putLong(frame, 20 + tcpLength, ip + 2, 2);
		ByteUtil.putLong(frame, manager.nextIpId(), ip + 4, 2);
		frame[ip + 6] = 0x40;	// don't fragment
		frame[ip + 8] = 64;
		frame[ip + 9] = 6;
		ByteUtil.putLong(frame, ownAddress, ip + 12, 4);
		ByteUtil.putLong(frame, peerAddress, ip + 16, 4);
		ByteUtil.putLong(frame, PacketUtil.checksum(frame, ip, 20, 0), ip + 10, 2);

		int tcp = ip + 20;
		ByteUtil.putLong(frame, ownPort, tcp, 2);
		ByteUtil.putLong(frame, peerPort, tcp + 2, 2);
		ByteUtil.putLong(frame, sequence, tcp + 4, 4);
		ByteUtil.putLong(frame, ackNumber & 0xFFFFFFFFL, tcp + 8, 4);
		frame[tcp + 12] = (byte) (((20 + options) / 4) << 4);
		frame[tcp + 13] = (byte) flags;
		ByteUtil.putLong(frame, window, tcp + 14, 2);
		if (options > 0) {
			frame[tcp + 20] = 2;
			frame[tcp + 21] = 4;
			ByteUtil.putLong(frame, LOCAL_MSS, tcp + 22, 2);
		}
		if (length > 0)
			System.arraycopy(data, offset, frame, tcp + 20 + options, length);
		long pseudo = ((ownAddress >>> 16) & 0xFFFF) + (ownAddress & 0xFFFF)
				+ ((peerAddress >>> 16) & 0xFFFF) + (peerAddress & 0xFFFF) + 6 + tcpLength;
		ByteUtil.putLong(frame, PacketUtil.checksum(frame, tcp, tcpLength, pseudo), tcp + 16, 2);
		return frame;
	}

	/** The MSS option of a SYN, else the default */
	private static int readMss(U syn) {
		byte[] frame = syn.L();
		int tcp = syn.M() + (frame[syn.M()] & 0x0F) * 4;
		int end = Math.min(tcp + ((frame[tcp + 12] >> 4) & 0x0F) * 4, frame.length);
		int i = tcp + 20;
		while (i < end) {
			int kind = frame[i] & 0xFF;
			if (kind == 0)
				break;
			if (kind == 1) {
				i++;
				continue;
			}
			if (i + 1 >= end)
				break;
			int size = frame[i + 1] & 0xFF;
			if (kind == 2 && size == 4 && i + 3 < end) {
				int value = ((frame[i + 2] & 0xFF) << 8) | (frame[i + 3] & 0xFF);
				return Math.max(1, Math.min(value, LOCAL_MSS));
			}
			if (size < 2)
				break;
			i += size;
		}
		return DEFAULT_MSS;
	}

	/**
	 * Hands the queued events to the listener, in order and outside the connection's lock. A call
	 * made from inside a listener callback returns at once; the events are handed over when that
	 * callback returns.
	 */
	private void flush() {
		if (Thread.holdsLock(eventLock))
			return;
		synchronized (eventLock) {
			while (true) {
				Integer event;
				synchronized (this) {
					if (events.isEmpty())
						return;
					event = events.remove(0);
				}
				if (event.intValue() == EVENT_NOTIFY)
					manager.notifyData(this);
				else
					manager.notifyEvent(this, event.intValue());
			}
		}
	}

	private static long seq(long sequence, long count) {
		return (sequence + count) & 0xFFFFFFFFL;
	}

	/** a - b in sequence space */
	private static int seqDiff(long a, long b) {
		return (int) (a - b);
	}
}
