/*
 * Stand-in for net.sourceforge.jpcap.B.U, the TCP packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The TCP header
 * follows the IP header; the payload runs to the end of the IP packet.
 */
package net.sourceforge.jpcap.B;

import java.util.Arrays;

import net.sourceforge.jpcap.A.B;

public class U extends G {

    public U(int linkHeaderLen, byte[] frame) {
        super(linkHeaderLen, frame);
    }

    private int payloadOffset() {
        return transportOffset() + ((frame[transportOffset() + 12] >> 4) & 0x0F) * 4;
    }

    private boolean flag(int mask) {
        return (frame[transportOffset() + 13] & mask) != 0;
    }

    /** Source port. */
    public int q() {
        return (int) B.A(frame, transportOffset(), 2);
    }

    /** Destination port. */
    public int v() {
        return (int) B.A(frame, transportOffset() + 2, 2);
    }

    /** Sequence number. */
    public long u() {
        return B.A(frame, transportOffset() + 4, 4);
    }

    /** Acknowledgment number. */
    public long ª() {
        return B.A(frame, transportOffset() + 8, 4);
    }

    /** Window. */
    public int µ() {
        return (int) B.A(frame, transportOffset() + 14, 2);
    }

    /** Payload length. */
    public int y() {
        return Math.max(0, Math.min(frame.length, M() + X()) - payloadOffset());
    }

    /** Payload. */
    public byte[] D() {
        return Arrays.copyOfRange(frame, payloadOffset(), payloadOffset() + y());
    }

    /** ACK flag. */
    public boolean w() {
        return flag(0x10);
    }

    /** FIN flag. */
    public boolean ¤() {
        return flag(0x01);
    }

    /** PSH flag. */
    public boolean ¢() {
        return flag(0x08);
    }

    /** RST flag. */
    public boolean z() {
        return flag(0x04);
    }

    /** SYN flag. */
    public boolean À() {
        return flag(0x02);
    }

    /** URG flag. */
    public boolean Á() {
        return flag(0x20);
    }

    @Override
    public String toString() {
        return "TCP " + q() + " > " + v() + " flags=0x" + Integer.toHexString(frame[transportOffset() + 13] & 0x3F)
                + " seq=" + u() + " ack=" + ª() + " win=" + µ() + " len=" + y() + " | " + super.toString();
    }
}
