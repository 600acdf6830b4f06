package com.ixroren.arp;

import java.util.Vector;

/**
 * 发送器管理器
 */
public class SenderRegistry
{
	/** 发送器列表 */
	private final Vector senders = new Vector();

	/** 上下文 */
	private IpRouter context = null;

  /** 侦听器列表 */
  private final Vector listeners = new Vector();

	/**
	 * 设置上下文
	 *
	 * @param context 上下文
	 */
	public void setContext(IpRouter context)
	{
		this.context = context;
	}

  /**
   * 获得上下文
   *
   * @return 上下文
   */
	public IpRouter getContext()
	{
		return context;
	}

	/**
	 * 注册发送器
	 *
	 * @param sender 发送器
	 */
	public void addSender(JxRoute sender)
	{
		// Adding the same sender twice does nothing: there is no second router assignment and no
		// second notification.
		boolean success = false;

		// 加入Vector
		synchronized (senders)
		{
			if (!senders.contains(sender))
			{
				senders.addElement(sender);
				// The sender takes the context set at this moment. A later setContext does not
				// update senders already registered.
				sender.setRouter(getContext());
				success = true;
			}
		}

		if (success)
		{
			notifySenderAdded(sender);
		}
	}

	/**
	 * 注销发送器
	 *
	 * @param sender 发送器
	 */
	public void removeSender(JxRoute sender)
	{
		synchronized (senders)
		{
			// Listeners are notified even if the sender was never registered.
			senders.removeElement(sender);
		}
		notifySenderRemoved(sender);
	}

	/**
	 * 获取发送器
	 *
	 * @return 发送器
	 */
	public Vector getSenders()
	{
		// This is the live Vector. Iterate it while holding its monitor, as stopAll does.
		return senders;
	}

	/**
	 * 停止所有的发送器
	 */
	public void stopAll()
	{
		// Senders are closed but stay registered.
		synchronized (senders)
		{
			for (int i = 0; i < senders.size(); i++)
			{
				JxRoute sender = (JxRoute)senders.elementAt(i);
				sender.close();
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	// Handlers
	/////////////////////////////////////////////////////////////////

	/**
	 * 添加监听器
	 *
	 * @param listener 监听器
	 */
  public synchronized void addListener(SenderListener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.addElement(listener);
    }
  }

	/**
	 * 删除监听器
	 *
	 * @param listener 监听器
	 */
  public synchronized void removeListener(SenderListener listener)
  {
    if (listeners.contains(listener))
    {
			listeners.removeElement(listener);
    }
  }

	/**
	 * 通知全部的监听器
	 *
	 * @param sender 发送器
	 */
  public synchronized void notifySenderAdded(JxRoute sender)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      SenderListener listener = (SenderListener)listeners.elementAt(i);
      listener.onSenderAdded(this, sender);
    }
  }

	/**
	 * 通知全部的监听器
	 *
	 * @param sender 发送器
	 */
  public synchronized void notifySenderRemoved(JxRoute sender)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      SenderListener listener = (SenderListener)listeners.elementAt(i);
      listener.onSenderRemoved(this, sender);
    }
  }
}
