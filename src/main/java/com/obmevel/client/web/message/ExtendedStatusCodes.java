/*
 * Status message subtype that defines user-not-found as code 101.
 */
package com.obmevel.client.web.message;

public class ExtendedStatusCodes extends StatusMessage
{
    public static int STATUS_USER_NOT_FOUND = 101;
}
