/*
 * Stand-in for net.sourceforge.jpcap.B.G, the IPv4 packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The IP header
 * starts at M(); addresses are unsigned 32-bit values in a long. The int/long overloads of B, C
 * and D set different fields, as the callers expect.
 */
package net.sourceforge.jpcap.B;

import net.sourceforge.jpcap.A.B;

public class G extends d {

    public G(int linkHeaderLen, byte[] frame) {
        super(linkHeaderLen, frame);
    }

    /** Offset of the header that follows the IP header. */
    protected int transportOffset() {
        return M() + (frame[M()] & 0x0F) * 4;
    }

    /** Source address. */
    public long Z() {
        return B.A(frame, M() + 12, 4);
    }

    /** Destination address. */
    public long T() {
        return B.A(frame, M() + 16, 4);
    }

    /** Identification. */
    public int N() {
        return (int) B.A(frame, M() + 4, 2);
    }

    /** Total length (IP header and data). */
    public int X() {
        return (int) B.A(frame, M() + 2, 2);
    }

    int protocol() {
        return frame[M() + 9] & 0xFF;
    }

    /** Sets the version. */
    public void C(int version) {
        frame[M()] = (byte) ((version << 4) | (frame[M()] & 0x0F));
    }

    /** Sets the header length in bytes. */
    public void H(int length) {
        frame[M()] = (byte) ((frame[M()] & 0xF0) | ((length / 4) & 0x0F));
    }

    /** Sets the type of service. */
    public void E(int tos) {
        frame[M() + 1] = (byte) tos;
    }

    /** Sets the total length. */
    public void K(int length) {
        B.A(frame, M() + 2, 2, length);
    }

    /** Sets the identification. */
    public void J(int id) {
        B.A(frame, M() + 4, 2, id);
    }

    /** Sets the 3 flag bits. */
    public void I(int flags) {
        frame[M() + 6] = (byte) (((flags & 0x07) << 5) | (frame[M() + 6] & 0x1F));
    }

    /** Sets the fragment offset (13 bits). */
    public void B(int offset) {
        frame[M() + 6] = (byte) ((frame[M() + 6] & 0xE0) | ((offset >> 8) & 0x1F));
        frame[M() + 7] = (byte) offset;
    }

    /** Sets the time to live. */
    public void D(int ttl) {
        frame[M() + 8] = (byte) ttl;
    }

    /** Sets the protocol. */
    public void F(int protocol) {
        frame[M() + 9] = (byte) protocol;
    }

    /** Sets the source address. */
    public void D(long address) {
        B.A(frame, M() + 12, 4, address);
    }

    /** Sets the destination address. */
    public void C(long address) {
        B.A(frame, M() + 16, 4, address);
    }

    static String ip(long address) {
        return (address >>> 24 & 0xFF) + "." + (address >>> 16 & 0xFF) + "." + (address >>> 8 & 0xFF)
                + "." + (address & 0xFF);
    }

    @Override
    public String toString() {
        return "IP " + ip(Z()) + " > " + ip(T()) + " proto=" + protocol() + " id=" + N() + " | "
                + super.toString();
    }
}
