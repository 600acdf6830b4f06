/*
 * Permission bits, each its own power of two, combine with OR; for example, VIEW|EDIT is 0x03.
 */
package com.obmevel.client.web.flags;

public interface PermissionFlags
{
    public static final int NONE = 0x00;
    public static final int VIEW = 0x01;
    public static final int EDIT = 0x02;
    public static final int SHARE = 0x04;
    public static final int ADMIN = 0x08;
}
