package com.ixroren.wallcooler.console.history;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;

import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.task.TaskFactory;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;

import javax.swing.JTable;

import org.junit.Test;

/** The History frame against the service's tasks (run by ConsoleScreensTest) */
public class HistoryScenario
{
	private static boolean row(String action, String result) throws Exception
	{
		JTable table = find(WallCoolerConsoleManager.getInstance().getMainWindow().getHistoryFrame(), JTable.class, c -> true);
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (action.equals(table.getValueAt(i, 2)) && result.equals(table.getValueAt(i, 4)))
				return true;
		}
		return false;
	}

	@Test
	public void tasksOfTheServiceAreListedAndUpdated() throws Exception
	{
		start();
		Task task = TaskFactory.createAdminTask("SCENARIO_TASK");
		await("task listed", () -> row("SCENARIO_TASK", "OK"));
		task.setStatus(new OperationStatus("SCENARIO_FAILED", 0, null));
		task.stop();
		await("task updated", () -> row("SCENARIO_TASK", "SCENARIO_FAILED"));
	}
}
