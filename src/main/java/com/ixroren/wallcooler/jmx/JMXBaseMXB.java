package com.ixroren.wallcooler.jmx;

import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

/**
 * Members common to every agent bean: the bean's state as one generic info. The name does not end
 * in MBean or MXBean, so a class implementing it is not an MBean by this interface alone.
 */
public interface JMXBaseMXB {

    public RPCGenericProtocolInfo load();

    public void save(RPCGenericProtocolInfo info);
}
