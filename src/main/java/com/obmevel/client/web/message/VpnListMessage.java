/*
 * Status message carrying a VPN list, stored as plain profiles and read back as DeviceInfo
 * objects.
 */
package com.obmevel.client.web.message;

import java.util.Vector;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.DeviceInfo;

public class VpnListMessage extends StatusMessage
{
    public static final String VPNS_KEY = "VPNS";

    public void setVpns(Vector<AccountProfile> accProfileList)
    {
        putList(VPNS_KEY, accProfileList);
    }
    /**
     * Copies each stored profile into a new DeviceInfo, keeping the order. Returns null if no list
     * is stored, and an empty vector for an empty list.
     */
    public Vector<DeviceInfo> getVpns()
    {
        Vector<DeviceInfo> list = null;

        Vector<AccountProfile> accProfileList = getList(VPNS_KEY);
        if(accProfileList!=null)
        {
            list = new Vector<DeviceInfo>();
            for(AccountProfile item : accProfileList)
            {
                DeviceInfo vpn = new DeviceInfo();
                vpn.copyFrom(item);
                list.addElement(vpn);
            }
        }
        return list;
    }
}
