/*
 * Request that only sets its account type to CheckConnection and adds no fields.
 */
package com.obmevel.client.web.message;

public class CheckConnectionRequest extends UserRequest
{
    public static final String CHECK_CONNECTION_COMMAND = "CheckConnection";

    public CheckConnectionRequest()
    {
        super();
        setAccountType(CHECK_CONNECTION_COMMAND);
    }
}
