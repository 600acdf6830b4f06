/*
 * Status message subtype that adds the codes 101 and 102.
 */
package com.obmevel.client.web.message;

public class StatusCodes extends StatusMessage
{
    public static int CODE_101 = 101;
    public static int CODE_102 = 102;
}
