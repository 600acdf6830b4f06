package com.ixroren.wallcooler.jmx.network;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXRouterMXBean extends JMXBaseMXB {
    /**
     * Notification type sent when the router status changes; the message is the new status.
     */
    public static final String NOTIFY_STATUS_CHANGE = "Status";

    /**
     * Slots 0 DHCP, 1 DNS, 2 ARP; a slot is null when its route does not exist.
     */
    public RPCGenericProtocolInfo[] getPacketStatisticsList();

    /**
     * The address assignment counters.
     */
    public RPCGenericProtocolInfo getRouterStatistics();
}
