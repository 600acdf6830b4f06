/*
 * Connection message subtype that adds the code 101, the same value as STATUS_NO_SERVER.
 */
package com.obmevel.client.web.message;

public class ConnectionCodes extends ConnectionMessage
{
    public static final int CODE_101 = 101;
}
