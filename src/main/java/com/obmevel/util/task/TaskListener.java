package com.obmevel.util.task;

/**
 * Told when a task is created and when it completes.
 */
public interface TaskListener
{
	void onTaskCreated(TaskSource sender, Task task);

	void onTaskCompleted(TaskSource sender, Task task);
}
