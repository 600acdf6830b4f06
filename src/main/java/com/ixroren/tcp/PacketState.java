package com.ixroren.tcp;

/**
 * One sent segment waiting for its acknowledgement: what was sent, when, and how often.
 */
public class PacketState {

	private final int state;
	private final long sequence;
	private final long ackNumber;
	private final int flags;
	private final int dataSize;
	private final long firstSendTime;
	private long lastSendTime;
	private long timestamp;
	private int sendCount;

	PacketState(int state, long sequence, long ackNumber, int flags, int dataSize) {
		this.state = state;
		this.sequence = sequence;
		this.ackNumber = ackNumber;
		this.flags = flags;
		this.dataSize = dataSize;
		this.firstSendTime = System.currentTimeMillis();
		this.lastSendTime = firstSendTime;
	}

	/** Connection state when the segment was first sent */
	public int getState() {
		return state;
	}

	/** Sequence number of the first byte (or of the SYN/FIN) */
	public long getSequence() {
		return sequence;
	}

	/** Time of the next retransmission */
	public long getTimestamp() {
		return timestamp;
	}

	/** Acknowledgement number sent with the segment */
	public long getAckNumber() {
		return ackNumber;
	}

	/** TCP flags of the segment */
	public int getFlags() {
		return flags;
	}

	public int getSendCount() {
		return sendCount;
	}

	public long getFirstSendTime() {
		return firstSendTime;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}

	/** Data bytes carried */
	int getDataSize() {
		return dataSize;
	}

	/** Sequence space used: the data plus one for a SYN or a FIN */
	int getLength() {
		return dataSize + (((flags & TcpConnection.SYN) != 0) ? 1 : 0)
				+ (((flags & TcpConnection.FIN) != 0) ? 1 : 0);
	}

	/** Moves the next retransmission to the given time */
	void restart(long time) {
		timestamp = time;
	}

	/** Records one (re)transmission; the next one is due after timeout ms */
	void sent(long now, long timeout) {
		sendCount++;
		lastSendTime = now;
		timestamp = now + timeout;
	}
}
