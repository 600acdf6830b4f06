package com.ixroren.wallcooler.jmx;

import javax.management.NotificationBroadcasterSupport;

/**
 * Base of the agent's beans. Every bean is a notification emitter, since the client subscribes to
 * each bean it binds.
 */
public abstract class JMXBase extends NotificationBroadcasterSupport implements JMXBaseMXB {

    /**
     * Connects the bean to the service components; called before the bean is registered.
     */
    public abstract void initialize();
}
