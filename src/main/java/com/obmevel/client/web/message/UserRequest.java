/*
 * Base request sent to the client dispatcher. It stores the caller's identity (cuid, user id,
 * name, password, real IP, admin id and client version) under fixed keys. The account type holds
 * the command name: subclasses set it in their constructors, and getRequestPath appends it to the
 * dispatcher path.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class UserRequest extends AccountProfile
{
    public static final String CUID_KEY = "CUID";
    public static final String USER_ID_KEY = "USERID";
    public static final String USER_NAME_KEY = "UNAME";
    public static final String USER_PWD_KEY = "UPWD";
    public static final String ACCOUNT_TYPE_KEY = "ATYPE";
    public static final String REAL_IP_KEY = "REALIP";
    public static final String ADMIN_ID_KEY = "ADMINID";
    public static final String CLIENT_VERSION_KEY     = "CVERSION";


    public void setCuid(String cuid)
    {
        putString(CUID_KEY, cuid);
    }
    public String getCuid()
    {
        return getString(CUID_KEY);
    }
    public void setUserId(int userId)
    {
        putInt(USER_ID_KEY, userId);
    }
    public int getUserId()
    {
        return getInt(USER_ID_KEY, 0);
    }
    public void setUserName(String userName)
    {
        putString(USER_NAME_KEY, userName);
    }
    /**
     * The name defaults to an empty string, while the cuid and client version are read with no
     * default.
     */
    public String getUserName()
    {
        return getString(USER_NAME_KEY, "");
    }
    /**
     * The password goes through putSecret and getSecret rather than the plain string methods.
     */
    public void setUserPassword(String pwd)
    {
        putSecret(USER_PWD_KEY, pwd);
    }
    public String getUserPassword()
    {
        return getSecret(USER_PWD_KEY);
    }
    public void setAccountType(String accountType)
    {
        putString(ACCOUNT_TYPE_KEY, accountType);
    }
    public String getAccountType()
    {
        return getString(ACCOUNT_TYPE_KEY);
    }
    /**
     * Builds /WebClients/ClientRequestDispatcher/ plus the account type; for CheckUserRequest that
     * is /WebClients/ClientRequestDispatcher/CheckUser. A null account type is appended as the
     * text null.
     */
    public String getRequestPath()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("/WebClients/ClientRequestDispatcher");
        sb.append("/");
        sb.append(getAccountType());
        return sb.toString();
    }
    /**
     * The IP is kept as a long and read back with 0 as the default.
     */
    public void setRealIp(long val)
    {
        putLong(REAL_IP_KEY, val);
    }
    public long getRealIp()
    {
        return getLong(REAL_IP_KEY, 0L);
    }
    public void setAdminId(int val)
    {
        putInt(ADMIN_ID_KEY, val);
    }
    public int getAdminId()
    {
        return getInt(ADMIN_ID_KEY, 0);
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
