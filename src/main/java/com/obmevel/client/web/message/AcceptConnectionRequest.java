/*
 * Request whose constructor sets the account type to AcceptConnection, so getRequestPath ends in
 * /AcceptConnection.
 */
package com.obmevel.client.web.message;

public class AcceptConnectionRequest extends UserRequest
{
    public static final String ACCEPT_CONNECTION_COMMAND = "AcceptConnection";

    public AcceptConnectionRequest()
    {
        super();
        setAccountType(ACCEPT_CONNECTION_COMMAND);
    }
}
