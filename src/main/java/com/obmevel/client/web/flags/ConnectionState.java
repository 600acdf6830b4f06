/*
 * Connection progress codes: idle 0, connecting 1, connected 2.
 */
package com.obmevel.client.web.flags;

public interface ConnectionState
{
    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
}
