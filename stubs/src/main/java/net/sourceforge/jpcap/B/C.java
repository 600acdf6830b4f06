/*
 * Stand-in for net.sourceforge.jpcap.B.C, the packet factory of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The capture buffer
 * is reused and no length comes with it, so the frame is copied and trimmed to the length its
 * headers give.
 */
package net.sourceforge.jpcap.B;

import java.util.Arrays;

import net.sourceforge.jpcap.A.B;

public class C {

    private static final int ETHERNET_HEADER = 14;

    /**
     * Builds the packet of the right class from a captured frame: ARP, or IPv4 by protocol (TCP,
     * UDP, ICMP, other), or a plain Ethernet packet. linkType is the link type of the adapter;
     * every adapter the callers open carries Ethernet frames (a 14-byte link header).
     */
    public static L A(int linkType, byte[] buf) {
        int type = (int) B.A(buf, 12, 2);
        int length;
        if (type == 0x0806) {
            length = ETHERNET_HEADER + 28;
        } else if (type == 0x0800) {
            length = ETHERNET_HEADER + (int) B.A(buf, ETHERNET_HEADER + 2, 2);
        } else if (type == 0x86DD) {
            length = ETHERNET_HEADER + 40 + (int) B.A(buf, ETHERNET_HEADER + 4, 2);
        } else if (type <= 1500) {
            length = ETHERNET_HEADER + type;       // 802.3: the field is the length
        } else {
            length = 60;                          // minimum Ethernet frame
        }
        byte[] frame = Arrays.copyOf(buf, Math.min(Math.max(length, ETHERNET_HEADER), buf.length));

        if (type == 0x0806 && frame.length >= ETHERNET_HEADER + 28) {
            return new P(ETHERNET_HEADER, frame);
        }
        if (type == 0x0800 && frame.length >= ETHERNET_HEADER + 20) {
            int transport = ETHERNET_HEADER + (frame[ETHERNET_HEADER] & 0x0F) * 4;
            int protocol = frame[ETHERNET_HEADER + 9] & 0xFF;
            if (protocol == 6 && frame.length >= transport + 20) return new U(ETHERNET_HEADER, frame);
            if (protocol == 17 && frame.length >= transport + 8) return new T(ETHERNET_HEADER, frame);
            if (protocol == 1 && frame.length >= transport + 4) return new Y(ETHERNET_HEADER, frame);
            return new G(ETHERNET_HEADER, frame);
        }
        return new d(ETHERNET_HEADER, frame);
    }
}
