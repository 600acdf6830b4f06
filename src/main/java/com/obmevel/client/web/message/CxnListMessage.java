/*
 * Status message carrying a list of connections, stored as plain profiles and read back as
 * Connection objects.
 */
package com.obmevel.client.web.message;

import java.util.Vector;

import com.ixroren.transport.data.AccountProfile;

public class CxnListMessage extends StatusMessage
{
    public static final String CXNS_KEY = "CXNS";

    public void setConnections(Vector<AccountProfile> connList)
    {
        putList(CXNS_KEY, connList);
    }
    /**
     * Copies each stored profile into a new Connection, keeping the order. Returns null when no
     * list is stored, but an empty vector when the stored list is empty.
     */
    public Vector<Connection> getConnections()
    {
        Vector<Connection> list = null;

        Vector<AccountProfile> accProfileList = getList(CXNS_KEY);
        if(accProfileList!=null)
        {
            list = new Vector<Connection>();
            for(AccountProfile item : accProfileList)
            {
                Connection cxn = new Connection();
                cxn.copyFrom(item);
                list.addElement(cxn);
            }
        }
        return list;
    }
}
