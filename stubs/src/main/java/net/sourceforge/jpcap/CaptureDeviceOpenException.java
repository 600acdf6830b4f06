/*
 * Stand-in for net.sourceforge.jpcap.CaptureDeviceOpenException of the packet capture library (an obfuscated build that
 * cannot be had). Written from its callers in this tree: a checked exception with a message.
 */
package net.sourceforge.jpcap;

public class CaptureDeviceOpenException extends Exception {

    private static final long serialVersionUID = 1L;

    public CaptureDeviceOpenException(String message) {
        super(message);
    }
}
