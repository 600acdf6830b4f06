package com.ixroren.wallcooler.jmx.vpn;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXVPNSettingsManagerMXBean extends JMXBaseMXB {

    public RPCGenericProtocolInfo[] getUsers();

    /**
     * Replaces all users; null removes them all.
     */
    public void setUsers(RPCGenericProtocolInfo[] users);

    public RPCGenericProtocolInfo checkUser(String userName);
}
