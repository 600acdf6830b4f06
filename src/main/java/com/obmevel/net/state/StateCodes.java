/*
 * Integer state codes 0 to 3; a default-initialized int equals STATE_UNKNOWN.
 */
package com.obmevel.net.state;

public interface StateCodes {

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CLOSED = 2;
    public static final int STATE_WAITING = 3;

}
