package com.ixroren.wallcooler.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.jmx.history.JMXHistoryManager;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.session.history.HistoryManager;
import com.ixroren.wallcooler.task.TaskFactory;
import com.obmevel.util.task.Task;

import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;

import org.junit.Test;

/**
 * Runs in a temp working directory (JMXWallCoolerAgentTest starts it): one bean of the project on
 * a JMXMP connector server, reached by JmxAgentClient through service.status.
 */
public class JmxModelScenario
{
	@Test
	public void clientLoadsBoundModelAndReceivesNotification() throws Exception
	{
		int port = JMXWallCoolerAgentTest.freePort();
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
				JmxAgentClient.createServiceUrl(port), null, ManagementFactory.getPlatformMBeanServer());
		server.start();
		JMXHistoryManager bean = new JMXHistoryManager();
		bean.initialize();
		assertTrue(JMXWallCoolerAgent.registerBean(bean, null, JmxAgentClient.HISTORY_MANAGER_BEAN_NAME));
		Task before = TaskFactory.createAdminTask("Before");

		Properties status = new Properties();
		status.put(JmxAgentClient.PORT_KEY, "" + port);
		FileOutputStream out = new FileOutputStream(JmxAgentClient.STATUS_FILE_NAME);
		status.store(out, null);
		out.close();

		JmxAgentClient client = new JmxAgentClient();
		try
		{
			assertTrue(client.connect());
			HistoryManager history = client.getHistoryManager();
			assertEquals(1, history.getTasks().size());
			assertEquals(before.getId(), history.getTasks().elementAt(0).getString(Task.ID_KEY));

			final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
			history.addListener(new NotificationListener()
			{
				public void handleNotification(Notification n, Object handback)
				{
					received.add(n);
				}
			});
			Task after = TaskFactory.createAccountTask("SignIn", "hash");
			Notification n = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no notification", n);
			assertEquals("TaskCreated", n.getType());
			AccountProfile info = history.getTasks().lastElement();
			assertEquals(after.getId(), info.getString(Task.ID_KEY));
			assertEquals("SignIn", info.getString(Task.ACTION_KEY));
		}
		finally
		{
			client.disconnect();
			JMXWallCoolerAgent.unregisterBean(null, JmxAgentClient.HISTORY_MANAGER_BEAN_NAME);
			server.stop();
		}
	}
}
