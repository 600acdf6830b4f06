/*
 * Profile carrying a user's VPN list as plain profiles. The LOGIN key has no accessor in this
 * class.
 */
package com.obmevel.client.web.message;

import java.util.Vector;

import com.ixroren.transport.data.AccountProfile;

public class UserPermissions extends AccountProfile
{
    public static final String USER_VPN_LIST_KEY = "USER_VNP_LIST";
    public static final String LOGIN_KEY = "LOGIN";


    public void setVpnList(Vector<AccountProfile> accProfileList)
    {
        putList(USER_VPN_LIST_KEY, accProfileList);
    }
    public Vector<AccountProfile> getVpnList()
    {
        return getList(USER_VPN_LIST_KEY);
    }
}
