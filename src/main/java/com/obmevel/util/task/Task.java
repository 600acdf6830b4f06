package com.obmevel.util.task;

import com.ixroren.transport.data.AccountProfile;
import com.obmevel.util.status.OperationStatus;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * One operation in the task history. It is created by its manager, registered by commit(),
 * records a failure with setStatus() and ends with stop().
 */
public class Task
{
	public static final String ID_KEY = "ID";
	public static final String TYPE_KEY = "TYPE";
	public static final String ACTION_KEY = "ACTION";
	public static final String USER_KEY = "USER";
	public static final String HASH_KEY = "HASH";
	public static final String START_KEY = "START";
	public static final String END_KEY = "END";
	public static final String STATUS_KEY = "STATUS";

	private final TaskManager manager;
	private final String id;
	private final String type;
	private final String name;
	private final String user;
	private final long hash;
	private final long startTime;
	private long endTime = 0L;
	private OperationStatus status = null;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	protected Task(TaskManager manager, String id, String type, String name, String user, long hash)
	{
		this.manager = manager;
		this.id = id;
		this.type = type;
		this.name = name;
		this.user = user;
		this.hash = hash;
		this.startTime = System.currentTimeMillis();
	}

	public void setProperty(String key, String value)
	{
		if (value == null) properties.remove(key);
		else properties.put(key, value);
	}

	/**
	 * Registers the task with its manager, which tells the listeners.
	 */
	public void commit()
	{
		manager.taskCreated(this);
	}

	/**
	 * Records the failure of the task.
	 */
	public void setStatus(OperationStatus status)
	{
		this.status = status;
	}

	/**
	 * Completes the task; a second call does nothing.
	 */
	public void stop()
	{
		synchronized (this)
		{
			if (endTime != 0L) return;
			endTime = System.currentTimeMillis();
		}
		manager.taskCompleted(this);
	}

	/**
	 * A snapshot of the task as a store profile.
	 */
	public Serializable getInfo()
	{
		AccountProfile info = new AccountProfile();
		for (Map.Entry<String, String> e : properties.entrySet())
		{
			info.putString(e.getKey(), e.getValue());
		}
		info.putString(ID_KEY, id);
		info.putString(TYPE_KEY, type);
		info.putString(ACTION_KEY, name);
		info.putString(USER_KEY, user);
		info.putLong(HASH_KEY, hash);
		info.putLong(START_KEY, startTime);
		info.putLong(END_KEY, getEndTime());
		OperationStatus s = status;
		info.putString(STATUS_KEY, (s == null || s.isOk()) ? "OK" : s.getCode());
		return info;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * 0 until the task completes.
	 */
	public synchronized long getEndTime()
	{
		return endTime;
	}
}
