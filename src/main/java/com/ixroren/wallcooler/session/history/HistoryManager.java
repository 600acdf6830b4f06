package com.ixroren.wallcooler.session.history;

import com.obmevel.util.StringPadder;
import com.obmevel.util.task.Task;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.jmx.history.JMXHistoryManagerMXBean;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.session.JmxBoundModel;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Client model of the HistoryManager bean: the service's task list, one info profile per task.
 * Binding loads the cached list; TaskCreated and TaskUpdated replace the task with the same ID or
 * add it (the listener is added before the load, so a new task may come both ways). Listeners
 * receive each notification after the list is updated.
 */
public class HistoryManager extends JmxBoundModel
{
	private static final String NOTIFY_TASK_CREATED = "TaskCreated";

	private static final String NOTIFY_TASK_UPDATED = "TaskUpdated";

	private final Vector<AccountProfile> tasks = new Vector<AccountProfile>();

	private final Vector<NotificationListener> listeners = new Vector<NotificationListener>();

	public HistoryManager()
	{
	}

	@Override
	public synchronized void loadFromBean()
	{
		super.loadFromBean();
		JMXHistoryManagerMXBean bean = (JMXHistoryManagerMXBean) getBean();
		if (bean != null)
		{
			try
			{
				RPCGenericProtocolInfo[] list = bean.getCachedTaskList();
				synchronized (tasks)
				{
					tasks.clear();
					for (int i = 0; list != null && i < list.length; i++)
					{
						if (list[i] != null)
							tasks.addElement(RPCGenericProtocolInfo.toGenericInfo(list[i]));
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * A copy, oldest task first.
	 */
	public Vector<AccountProfile> getTasks()
	{
		synchronized (tasks)
		{
			return new Vector<AccountProfile>(tasks);
		}
	}

	@Override
	protected void onNotification(Notification notification, Object handback)
	{
		Object data = notification.getUserData();
		if (data instanceof AccountProfile)
		{
			AccountProfile task = (AccountProfile) data;
			if (StringPadder.isEqual(notification.getType(), NOTIFY_TASK_CREATED)
					|| StringPadder.isEqual(notification.getType(), NOTIFY_TASK_UPDATED))
			{
				synchronized (tasks)
				{
					int index = indexOf(task.getString(Task.ID_KEY));
					if (index >= 0)
						tasks.setElementAt(task, index);
					else
						tasks.addElement(task);
				}
			}
		}
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.elementAt(i).handleNotification(notification, handback);
		}
	}

	private int indexOf(String id)
	{
		for (int i = 0; i < tasks.size(); i++)
		{
			if (StringPadder.isEqual(tasks.elementAt(i).getString(Task.ID_KEY), id))
				return i;
		}
		return -1;
	}

	public void addListener(NotificationListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}
}
