/*
 * Stand-in for net.sourceforge.jpcap.CapturePacketException of the packet capture library (an obfuscated build that
 * cannot be had). Written from its callers in this tree: a checked exception with a message.
 */
package net.sourceforge.jpcap;

public class CapturePacketException extends Exception {

    private static final long serialVersionUID = 1L;

    public CapturePacketException(String message) {
        super(message);
    }
}
