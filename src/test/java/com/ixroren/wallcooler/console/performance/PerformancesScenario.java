package com.ixroren.wallcooler.console.performance;

import static com.ixroren.wallcooler.console.account.ConsoleRig.*;

import javax.swing.JLabel;

import org.junit.Test;

/** Performances with the service's platform beans (run by ConsoleScreensTest) */
public class PerformancesScenario
{
	@Test
	public void showsHeapAndThreadsOfTheService() throws Exception
	{
		start();
		open("Performances");
		await("figures", () -> {
			JLabel threads = label("Threads: ");
			JLabel value = threads == null ? null : (JLabel) threads.getParent().getComponent(7);
			return value != null && value.getText().matches("[1-9][0-9]*") && label("MB") != null;
		});
	}
}
