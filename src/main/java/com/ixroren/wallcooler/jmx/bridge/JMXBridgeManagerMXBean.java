/*
 * Declares a JMX management interface for bridges: a list of bridge ids, plus per-id calls for
 * statistics, packet statistics, info and disconnect, with results returned as generic protocol
 * info.
 */
package com.ixroren.wallcooler.jmx.bridge;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXBridgeManagerMXBean extends JMXBaseMXB {
    /**
     * Notification type for this bean; status and list changes are the two subtypes declared.
     */
    public static final String NOTIFY_TYPE = "BridgeManager";
    public static final String NOTIFY_STATUS_CHANGE = "StatusChange";
    public static final String NOTIFY_LIST_CHANGE = "ListChange";
    
    /**
     * Each call below picks its bridge by an int id, the same type this list returns.
     */
    public int[] getBridgeIdList();
    
    public RPCGenericProtocolInfo getBridgeStatistics(int id);
    public RPCGenericProtocolInfo getBridgePacketStatistics(int id);
    
    public RPCGenericProtocolInfo getBridgeInfo(int id);
    
    public void disconnectBridge(int id);
}
