package com.obmevel.util.task;

/**
 * Sends task events to its listeners.
 */
public interface TaskSource
{
	void addListener(TaskListener listener);
}
