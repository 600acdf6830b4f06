package com.ixroren.wallcooler.jmx.history;

import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

public interface JMXHistoryManagerMXBean extends JMXBaseMXB {
    /**
     * Notification types; the user data is the task info.
     */
    public static final String NOTIFY_TYPE = "HistoryManager";
    public static final String NOTIFY_TASK_CREATED = "TaskCreated";
    public static final String NOTIFY_TASK_UPDATED = "TaskUpdated";

    /**
     * Empty, never null, when there are no tasks.
     */
    public RPCGenericProtocolInfo[] getCachedTaskList();

    public RPCGenericProtocolInfo getTaskById(String id);
}
