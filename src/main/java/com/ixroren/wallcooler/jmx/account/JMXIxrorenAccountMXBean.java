package com.ixroren.wallcooler.jmx.account;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXIxrorenAccountMXBean extends JMXBaseMXB {
    /**
     * Notification type for this bean, with the status and VPN list change subtypes declared
     * below.
     */
    public static final String NOTIFY_TYPE = "Account";
    public static final String NOTIFY_STATUS_CHANGE = "Status";
    public static final String NOTIFY_VPNLIST_CHANGE = "VPNList";

    public RPCGenericProtocolInfo signIn(String login, String password);

    public void signOut();

    public RPCGenericProtocolInfo[] getAvailableVPNList();
    public void updateVPNList();

    /**
     * Takes the target's CUID and the encoded network password; the result comes back as generic
     * protocol info.
     */
    public RPCGenericProtocolInfo connectToVPN(String cuid, String networkPassword);
    
    public RPCGenericProtocolInfo allowOC(String password);
    
    public RPCGenericProtocolInfo getSocketStatistics();
}
