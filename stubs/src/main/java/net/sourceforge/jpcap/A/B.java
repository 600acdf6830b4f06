/*
 * Stand-in for net.sourceforge.jpcap.A.B, the byte helper of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree; the packet classes
 * of the stand-in use it too.
 */
package net.sourceforge.jpcap.A;

public class B {

    /** Big-endian unsigned value of len bytes (at most 8) starting at pos. */
    public static long A(byte[] b, int pos, int len) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (b[pos + i] & 0xFF);
        }
        return value;
    }

    /** Writes the low len bytes of value big-endian at pos. */
    public static void A(byte[] b, int pos, int len, long value) {
        for (int i = len - 1; i >= 0; i--) {
            b[pos + i] = (byte) value;
            value >>>= 8;
        }
    }
}
