package com.obmevel.util.task;

import static org.junit.Assert.*;

import com.ixroren.transport.data.AccountProfile;
import com.obmevel.util.status.OperationStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskManagerTest
{
	@Test
	public void commitAndStopTellListeners()
	{
		final TaskManager manager = new TaskManager();
		final List<String> events = new ArrayList<String>();
		manager.addListener(new TaskListener()
		{
			public void onTaskCreated(TaskSource sender, Task task)
			{
				assertSame(manager, sender);
				events.add("created " + task.getId());
			}

			public void onTaskCompleted(TaskSource sender, Task task)
			{
				events.add("completed " + task.getId());
			}
		});
		Task task = manager.createTask("BRIDGE_TASK", "ADMIN_TASK_ACTION_CONNECT", null, 0L);
		assertTrue(manager.getTasks().isEmpty());
		task.commit();
		task.setStatus(new OperationStatus("SOCKET_STATUS_CLOSED", 0));
		task.stop();
		task.stop();
		assertEquals("[created " + task.getId() + ", completed " + task.getId() + "]", events.toString());
		assertSame(task, manager.getTask(task.getId()));
		assertTrue(task.getEndTime() != 0L);
		AccountProfile info = (AccountProfile) task.getInfo();
		assertEquals("SOCKET_STATUS_CLOSED", info.getString(Task.STATUS_KEY));
		assertEquals(task.getEndTime(), info.getLong(Task.END_KEY, 0L));
	}

	@Test
	public void uniqueIdsAndOldestDropped()
	{
		TaskManager manager = new TaskManager();
		assertEquals(100, manager.getMaxTasks());
		Task[] tasks = new Task[4];
		for (int i = 0; i < tasks.length; i++)
		{
			tasks[i] = manager.createTask("ROUTER_TASK", "N", "user", i);
			tasks[i].commit();
		}
		assertNotEquals(tasks[0].getId(), tasks[1].getId());
		manager.setMaxTasks(3);
		assertNull(manager.getTask(tasks[0].getId()));
		Task last = manager.createTask("ROUTER_TASK", "N", "user", 9);
		last.commit();
		assertEquals(3, manager.getTasks().size());
		assertSame(tasks[2], manager.getTasks().get(0));
		assertSame(last, manager.getTasks().get(2));
	}
}
