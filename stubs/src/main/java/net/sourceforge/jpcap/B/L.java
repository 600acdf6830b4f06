/*
 * Stand-in for net.sourceforge.jpcap.B.L, the packet base class of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. A packet wraps one
 * live frame array: the subclasses read and write their fields in it in place.
 */
package net.sourceforge.jpcap.B;

public abstract class L {

    /** The whole frame, link header included. Never copied. */
    protected final byte[] frame;

    protected L(byte[] frame) {
        this.frame = frame;
    }

    /** Frame length and class; the subclasses prepend their own fields. */
    @Override
    public String toString() {
        return "len=" + frame.length;
    }
}
