/*
 * Exposes the task history of the TaskFactory singleton over JMX. The constructor only builds the
 * inner watcher, and initialize registers it as a TaskFactory listener, so task notifications flow
 * only after initialize has run. From then on, each task creation or completion becomes a JMX
 * notification carrying the task's info as user data. getCachedTaskList and getTaskById convert
 * the factory's current tasks to RPCGenericProtocolInfo on each call, and load returns the
 * conversion of an empty AccountProfile.
 */
package com.ixroren.wallcooler.jmx.history;

import com.obmevel.util.task.Task;
import com.obmevel.util.task.TaskListener;
import com.obmevel.util.task.TaskSource;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import java.util.Vector;

import javax.management.Notification;

public class JMXHistoryManager extends JMXBase implements JMXHistoryManagerMXBean
{
	/////////////////////////////////////////////////////////////////////////////
	class HistoryManagerWatcher implements TaskListener {
		public void onTaskCompleted(TaskSource sender, Task task) {
			// A completed task is reported under NOTIFY_TASK_UPDATED, not a separate completed
			// type, so clients refresh an existing entry rather than add one; the sequence number
			// is always 0.
			Notification n = new Notification(NOTIFY_TASK_UPDATED, NOTIFY_TYPE, 0L);
			n.setUserData(task.getInfo());
			sendNotification(n);
		}
		
		public void onTaskCreated(TaskSource sender, Task task) {
			Notification n = new Notification(NOTIFY_TASK_CREATED, NOTIFY_TYPE, 0L);
			n.setUserData(task.getInfo());
			sendNotification(n);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	private HistoryManagerWatcher watcher;
	
	/////////////////////////////////////////////////////////////////////////////
	public JMXHistoryManager()
	{
		super();
		watcher = new HistoryManagerWatcher();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public void initialize() 
	{
		// Until this listener is added, task creations and completions produce no notifications.
		TaskFactory.getInstance().addListener(watcher);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public RPCGenericProtocolInfo[] getCachedTaskList()
	{
		Vector<RPCGenericProtocolInfo> tasks = new Vector<RPCGenericProtocolInfo>();
		for (Task t : TaskFactory.getInstance().getTasks())
		{
			tasks.addElement(RPCInfoConvertUtil.fromTask(t));
		}
		// toArray with a zero-length array allocates one of the right size, so an empty factory
		// yields an empty array rather than null.
		return tasks.toArray(new RPCGenericProtocolInfo[0]);
	}

	public RPCGenericProtocolInfo getTaskById(String id) 
	{
		return RPCInfoConvertUtil.fromTask(TaskFactory.getInstance().getTask(id));
	}

	/////////////////////////////////////////////////////////////////////////////
	public RPCGenericProtocolInfo load() 
	{
		return RPCGenericProtocolInfo.toRPCGenericInfo(new AccountProfile());
	}

	public void save(RPCGenericProtocolInfo info) 
	{
		RPCGenericProtocolInfo.toGenericInfo(info);
	}
}
