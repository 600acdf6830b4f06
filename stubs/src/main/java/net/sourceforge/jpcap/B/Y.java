/*
 * Stand-in for net.sourceforge.jpcap.B.Y, the ICMP packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree.
 */
package net.sourceforge.jpcap.B;

import net.sourceforge.jpcap.A.B;

public class Y extends G {

    public Y(int linkHeaderLen, byte[] frame) {
        super(linkHeaderLen, frame);
    }

    /** Type and code: type &lt;&lt; 8 | code (2048 echo request, 0 echo reply). */
    public int Ä() {
        return (int) B.A(frame, transportOffset(), 2);
    }

    @Override
    public String toString() {
        return "ICMP type=" + (Ä() >> 8) + " code=" + (Ä() & 0xFF) + " | " + super.toString();
    }
}
