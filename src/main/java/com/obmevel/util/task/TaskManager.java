package com.obmevel.util.task;

import java.util.Vector;

/**
 * Creates tasks and keeps the newest ones (at most getMaxTasks()) in creation order.
 */
public class TaskManager implements TaskSource
{
	private final Vector<Task> tasks = new Vector<Task>();
	private final Vector<TaskListener> listeners = new Vector<TaskListener>();
	private Vector<String> taskNames = null;
	private int maxTasks = 100;
	private long lastId = 0L;

	/**
	 * An uncommitted task with a new id. user may be null and hash 0.
	 */
	public Task createTask(String type, String name, String user, long hash)
	{
		String id;
		synchronized (this)
		{
			id = Long.toString(++lastId);
		}
		return new Task(this, id, type, name, user, hash);
	}

	/**
	 * A copy, oldest first.
	 */
	public Vector<Task> getTasks()
	{
		synchronized (tasks)
		{
			return new Vector<Task>(tasks);
		}
	}

	/**
	 * null when unknown.
	 */
	public Task getTask(String id)
	{
		synchronized (tasks)
		{
			for (Task t : tasks)
			{
				if (t.getId().equals(id)) return t;
			}
		}
		return null;
	}

	public int getMaxTasks()
	{
		return maxTasks;
	}

	public void setMaxTasks(int maxTasks)
	{
		this.maxTasks = maxTasks;
		synchronized (tasks)
		{
			trim();
		}
	}

	public void setTaskNames(Vector<String> taskNames)
	{
		this.taskNames = taskNames;
	}

	public void addListener(TaskListener listener)
	{
		if (!listeners.contains(listener)) listeners.addElement(listener);
	}

	void taskCreated(Task task)
	{
		synchronized (tasks)
		{
			tasks.addElement(task);
			trim();
		}
		for (TaskListener l : new Vector<TaskListener>(listeners))
		{
			l.onTaskCreated(this, task);
		}
	}

	void taskCompleted(Task task)
	{
		for (TaskListener l : new Vector<TaskListener>(listeners))
		{
			l.onTaskCompleted(this, task);
		}
	}

	private void trim()
	{
		while (tasks.size() > Math.max(maxTasks, 0))
		{
			tasks.removeElementAt(0);
		}
	}
}
