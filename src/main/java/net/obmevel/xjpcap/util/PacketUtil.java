package net.obmevel.xjpcap.util;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;

/**
 * Checksums of packets built in place. The update methods write into the packet's live frame, so
 * the packet is ready to send afterwards.
 */
public class PacketUtil {

    /**
     * Zeroes the IP header checksum, then writes the one's-complement sum of the header (IHL*4
     * bytes at M()) at M()+10.
     */
    public static void updateIpChecksum(G ip) {
        byte[] b = ip.L();
        int off = ip.M();
        b[off + 10] = 0;
        b[off + 11] = 0;
        int sum = checksum(b, off, (b[off] & 0x0F) * 4, 0);
        b[off + 10] = (byte) (sum >> 8);
        b[off + 11] = (byte) sum;
    }

    /**
     * Zeroes the UDP checksum, then writes the one's-complement sum over the pseudo header (source,
     * destination, protocol 17, UDP length) and the UDP bytes at UDP+6. A result of 0 is sent as
     * 0xFFFF, because 0 means "no checksum".
     */
    public static void updateUdpChecksum(T udp) {
        byte[] b = udp.L();
        int ipOff = udp.M();
        int off = ipOff + (b[ipOff] & 0x0F) * 4;
        int len = Math.min(((b[off + 4] & 0xFF) << 8) | (b[off + 5] & 0xFF), b.length - off);
        b[off + 6] = 0;
        b[off + 7] = 0;
        long pseudo = sum(b, ipOff + 12, 8, 17 + len);
        int sum = checksum(b, off, len, pseudo);
        if (sum == 0) sum = 0xFFFF;
        b[off + 6] = (byte) (sum >> 8);
        b[off + 7] = (byte) sum;
    }

    /** Adds len bytes as 16-bit big-endian words (an odd last byte is padded with 0). */
    private static long sum(byte[] b, int off, int len, long sum) {
        for (int i = 0; i < len; i += 2) {
            sum += ((b[off + i] & 0xFF) << 8) | (i + 1 < len ? b[off + i + 1] & 0xFF : 0);
        }
        return sum;
    }

    /** One's complement, folded to 16 bits, of len bytes added (as in sum) to start. */
    public static int checksum(byte[] b, int off, int len, long start) {
        long sum = sum(b, off, len, start);
        while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        return (int) (~sum & 0xFFFF);
    }
}
