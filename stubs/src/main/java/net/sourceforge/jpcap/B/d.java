/*
 * Stand-in for net.sourceforge.jpcap.B.d, the Ethernet packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. Layout: destination
 * MAC at 0, source MAC at 6, ethertype at 12; the link header is linkHeaderLen (14) bytes long.
 * MAC addresses are 48-bit values in a long.
 */
package net.sourceforge.jpcap.B;

import net.sourceforge.jpcap.A.B;

public class d extends L {

    private final int linkHeaderLen;

    public d(int linkHeaderLen, byte[] frame) {
        super(frame);
        this.linkHeaderLen = linkHeaderLen;
    }

    /** The whole frame, live (not a copy). */
    public byte[] L() {
        return frame;
    }

    /** Link-header length; the next header starts here. */
    public int M() {
        return linkHeaderLen;
    }

    /** Destination MAC. */
    public long H() {
        return B.A(frame, 0, 6);
    }

    /** Source MAC. */
    public long I() {
        return B.A(frame, 6, 6);
    }

    /** Ethertype. */
    public int E() {
        return (int) B.A(frame, 12, 2);
    }

    /** Sets the ethertype. */
    public void A(int type) {
        B.A(frame, 12, 2, type);
    }

    /** Sets the destination MAC. */
    public void A(long mac) {
        B.A(frame, 0, 6, mac);
    }

    /** Sets the source MAC. */
    public void B(long mac) {
        B.A(frame, 6, 6, mac);
    }

    static String mac(long mac) {
        StringBuilder sb = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (sb.length() > 0) sb.append(':');
            sb.append(String.format("%02x", (mac >>> shift) & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Ethernet " + mac(I()) + " > " + mac(H()) + " type=0x" + Integer.toHexString(E())
                + " " + super.toString();
    }
}
