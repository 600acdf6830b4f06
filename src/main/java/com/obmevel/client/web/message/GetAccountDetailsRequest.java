/*
 * Request for the GetAccountDetails command. It also carries an application id, stored as a string
 * under the APPID key next to the inherited user fields.
 */
package com.obmevel.client.web.message;

public class GetAccountDetailsRequest extends UserRequest
{
    public static final String GET_ACCOUNT_DETAILS_COMMAND = "GetAccountDetails";

    public static final String APP_ID_KEY     = "APPID";

    public GetAccountDetailsRequest()
    {
        super();
        setAccountType(GET_ACCOUNT_DETAILS_COMMAND);
    }
    public void setAppId(String appId)
    {
        putString(APP_ID_KEY, appId);
    }
    public String getAppId()
    {
        return getString(APP_ID_KEY);
    }
}
