/*
 * Request for the CheckUser command. It carries a login under its own USERL key, separate from the
 * UNAME user name inherited from UserRequest.
 */
package com.obmevel.client.web.message;

public class CheckUserRequest extends UserRequest
{
    public static final String CHECK_USER_COMMAND = "CheckUser";

    public static final String USER_LOGIN_KEY = "USERL";

    public CheckUserRequest()
    {
        super();
        setAccountType(CHECK_USER_COMMAND);
    }
    public void setUserLogin(String userLogin)
    {
        putString(USER_LOGIN_KEY, userLogin);
    }
    public String getUserLogin()
    {
        return getString(USER_LOGIN_KEY);
    }

}
