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
    public Vector<DeviceInfo> getVpns()
    {
        Vector<DeviceInfo> list = null;

        Vector<AccountProfile> accProcileList = getList(VPNS_KEY);
        if(accProcileList!=null)
        {
            list = new Vector<DeviceInfo>();
            for(AccountProfile item : accProcileList)
            {
                DeviceInfo cxn = new DeviceInfo();
                cxn.copyFrom(item);
                list.addElement(cxn);
            }
        }
        return list;
    }
}
