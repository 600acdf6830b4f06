/*
 * Stand-in for net.sourceforge.jpcap.B.T, the UDP packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The UDP header
 * follows the IP header; the payload ends where the UDP length says (within the frame).
 */
package net.sourceforge.jpcap.B;

import java.util.Arrays;

import net.sourceforge.jpcap.A.B;

public class T extends G {

    public T(int linkHeaderLen, byte[] frame) {
        super(linkHeaderLen, frame);
    }

    /** Source port. */
    public int l() {
        return (int) B.A(frame, transportOffset(), 2);
    }

    /** Destination port. */
    public int j() {
        return (int) B.A(frame, transportOffset() + 2, 2);
    }

    /** UDP payload (a DHCP message). */
    public byte[] m() {
        int start = transportOffset() + 8;
        int end = Math.min(frame.length, transportOffset() + (int) B.A(frame, transportOffset() + 4, 2));
        return Arrays.copyOfRange(frame, start, Math.max(start, end));
    }

    /** UDP payload (a DNS message). */
    public byte[] D() {
        return m();
    }

    /** UDP header. */
    public byte[] F() {
        return Arrays.copyOfRange(frame, transportOffset(), transportOffset() + 8);
    }

    /** UDP payload. */
    public byte[] o() {
        return m();
    }

    /** Sets the source port. */
    public void L(int port) {
        B.A(frame, transportOffset(), 2, port);
    }

    /** Sets the destination port. */
    public void N(int port) {
        B.A(frame, transportOffset() + 2, 2, port);
    }

    /** Sets the UDP length (header and payload). */
    public void O(int length) {
        B.A(frame, transportOffset() + 4, 2, length);
    }

    @Override
    public String toString() {
        return "UDP " + l() + " > " + j() + " | " + super.toString();
    }
}
