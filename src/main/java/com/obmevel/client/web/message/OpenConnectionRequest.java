/*
 * OpenConnection request that names a target by its cuid and password, each stored as a string
 * under its own TARGET key.
 */
package com.obmevel.client.web.message;

public class OpenConnectionRequest extends UserRequest
{
    public static final String OPEN_CONNECTION_COMMAND = "OpenConnection";

    public static final String TARGET_CUID_KEY     = "TARGET_CUID";
    public static final String TARGET_PWD_KEY = "TARGET_PWD";

    public OpenConnectionRequest()
    {
        super();
        setAccountType(OPEN_CONNECTION_COMMAND);
    }
    public void setTargetCuid(String val)
    {
        putString(TARGET_CUID_KEY, val);
    }
    public String getTargetCuid()
    {
        return getString(TARGET_CUID_KEY);
    }
    /**
     * Uses putString, while UserRequest stores the user's own password through putSecret.
     */
    public void setTargetPassword(String val)
    {
        putString(TARGET_PWD_KEY, val);
    }
    public String getTargetPassword()
    {
        return getString(TARGET_PWD_KEY);
    }
}
