package com.obmevel.client.web.message;

public class GetAccountDetailsRequest extends UserRequest
{
    public static final String GET_ACCOUNT_DETAILS_COMMAND = "GetAccountDetails";

    public static final String CLIENT_VERSION_KEY     = "CVERSION";

    public GetAccountDetailsRequest()
    {
        super();
        setAccountType(GET_ACCOUNT_DETAILS_COMMAND);
    }
    public void setClientVersion(String clientVersion)
    {
        putString(CLIENT_VERSION_KEY, clientVersion);
    }
    public String getClientVersion()
    {
        return getString(CLIENT_VERSION_KEY);
    }
}
