package com.ixroren.wallcooler.session;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.jmx.JMXBaseMXB;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;

import javax.management.Notification;
import javax.management.NotificationListener;

public abstract class JmxBoundModel extends AccountProfile
{	
	private boolean paused = false;
	private JMXBaseMXB bean = null;
	private NotificationRelay listener = new NotificationRelay();
	private JmxAgentClient agent = null;

	/**
	 * Resuming reloads from the bean, so the model catches up on changes made while paused.
	 * Notifications dropped while paused are not replayed.
	 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
		if (!paused)
			loadFromBean();
	}

	public boolean isPaused()
	{
		return paused;
	}
	
	public boolean isAgentConnected()
	{
		return getAgent() != null && getAgent().isConnected();
	}
	
	/**
	 * Does nothing without a bean. Failures are printed and swallowed, so the model keeps whatever
	 * values it had before.
	 */
	public synchronized void loadFromBean()
	{
		JMXBaseMXB bean = getBean();
		if (bean != null)
			try
		{
				RPCGenericProtocolInfo.toGenericInfo
			(bean.load(), this);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no bean or the save throws; the exception itself is discarded.
	 */
	public synchronized boolean saveToBean()
	{
		boolean saved = false;
		JMXBaseMXB bean = getBean();
		if (bean != null)
			try
		{
			bean.save
		(RPCGenericProtocolInfo.toRPCGenericInfo(this));
			saved = true;
		}
		catch (Throwable t)
		{
		}
		return saved;
	}

	protected abstract void onNotification(Notification notification, Object handback);

	public void setAgent(JmxAgentClient agent)
	{
		this.agent = agent;
	}

	protected JmxAgentClient getAgent()
	{
		return agent;
	}

	public JMXBaseMXB getBean()
	{
		return bean;
	}

	public NotificationListener getListener()
	{
		return listener;
	}

	/**
	 * Loads at once, so the model reflects the remote state before any notification arrives.
	 */
	public void setBean(JMXBaseMXB bean)
	{
		this.bean = bean;
		loadFromBean();
	}

	// Forwards notifications to the model unless it is paused
	class NotificationRelay implements NotificationListener
	{
		public NotificationRelay()
		{

		}
		public void handleNotification(Notification notification, Object handback)
		{
			if (!isPaused())
				onNotification(notification,handback);
		}
	}
	
}
