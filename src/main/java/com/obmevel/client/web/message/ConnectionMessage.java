/*
 * Status message that can carry one Connection profile under the CXN key.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class ConnectionMessage extends StatusMessage
{
    public static final String CONNECTION_KEY = "CXN";

    public static final int STATUS_NO_SERVER = 101;

    public void setConnection(Connection cxn)
    {
        putProfile(CONNECTION_KEY, cxn);
    }
    public Connection getConnection()
    {
        // Returns a new Connection copied from the stored profile, or null when none is stored, so
        // callers must check for null.
        Connection cxn = null;
        AccountProfile accountProfile = getProfile(CONNECTION_KEY);
        if(accountProfile!=null)
        {
            cxn = new Connection();
            cxn.copyFrom(accountProfile);
        }
        return cxn;
    }
}
