/*
 * Request with no extra fields whose path ends in the GetAvailableVPNList command.
 */
package com.obmevel.client.web.message;

public class GetAvailableVpnRequest extends UserRequest
{
    public static final String GET_AVAILABLE_VPN_COMMAND = "GetAvailableVPNList";


    public GetAvailableVpnRequest()
    {
        super();
        setAccountType(GET_AVAILABLE_VPN_COMMAND);
    }
}
