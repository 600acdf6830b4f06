package com.ixroren.wallcooler.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.transport.ProtocolConfig;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.model.net.IpRangeConverter;
import com.ixroren.wallcooler.WallCoolerService;
import com.ixroren.wallcooler.general.GeneralSettings;
import com.ixroren.wallcooler.jmx.JMXWallCoolerAgentTest;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.session.JmxBoundModel;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.vpn2.VpnSettings;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in a temp working directory (JMXWallCoolerAgentTest starts it): the service starts in this
 * JVM as WallCoolerService does, on a free port named in settings/service.properties, and
 * JmxAgentClient connects to it through service.status.
 */
public class ServiceCoreScenario
{
	private static WallCoolerSettings settings;

	private static JmxAgentClient client;

	@BeforeClass
	public static void startService() throws Exception
	{
		int port = JMXWallCoolerAgentTest.freePort();
		new File("settings").mkdirs();
		Properties ports = new Properties();
		ports.put("JmxPort", "" + port);
		FileOutputStream out = new FileOutputStream("settings/service.properties");
		ports.store(out, null);
		out.close();

		settings = WallCoolerSettings.getInstance();
		settings.init();
		settings.load();
		settings.getNetworkSettings().setVpnName("Office");
		WallCoolerService service = new WallCoolerService();
		assertTrue(service.initJmx());
		service.startManager();

		Properties status = new Properties();
		FileInputStream in = new FileInputStream(JmxAgentClient.STATUS_FILE_NAME);
		status.load(in);
		in.close();
		assertEquals("" + port, status.getProperty(JmxAgentClient.PORT_KEY));
		assertEquals("OK", status.getProperty(JmxAgentClient.STATUS_KEY));

		client = connect();
	}

	@AfterClass
	public static void disconnect()
	{
		if (client != null)
			client.disconnect();
	}

	private static JmxAgentClient connect()
	{
		JmxAgentClient c = new JmxAgentClient();
		assertTrue(c.connect());
		return c;
	}

	@Test
	public void everyBoundModelLoads()
	{
		JmxBoundModel[] models = { client.getAccount(), client.getGeneralSettings(), client.getUserManager(),
				client.getBridgeManager(), client.getRouter(), client.getHistoryManager() };
		for (JmxBoundModel model : models)
			assertNotNull(model.getClass().getName(), model.getBean());

		assertEquals(settings.getUid(), client.getAccount().getCuid());
		assertEquals(0, client.getAccount().getStatus());
		assertEquals("127.0.0.1", client.getGeneralSettings().getOnlineServiceHost());
		assertEquals("Office", client.getUserManager().getName());
		assertEquals(0, client.getBridgeManager().getConnectionCount());
		assertTrue(client.getRouter().isIdle());
	}

	@Test
	public void generalSettingsSaveThenLoadPersists() throws Exception
	{
		GeneralSettings general = client.getGeneralSettings();
		general.setHistMaxTasks(42);
		general.setOnlineServicePort(9443);
		general.setProxyHost("proxy.test");
		general.addTrustedHost("example.test");
		general.setVpnUseStatic(true);
		IpRangeConverter.fillRange("10.0.0.10-10.0.0.50", general.getStaticRange());
		settings.getServiceManager().setTimeout(20000);
		assertTrue(general.saveToBean());

		// what the service holds is dropped, so only the settings file can bring the values back
		TaskFactory.getInstance().setMaxTasks(100);
		settings.getServiceManager().setOnlinePort(443);
		settings.getServiceManager().setTimeout(ProtocolConfig.DEFAULT_TIMEOUT);
		settings.load();
		assertEquals(20000, settings.getServiceManager().getTimeout());

		JmxAgentClient second = connect();
		try
		{
			GeneralSettings loaded = second.getGeneralSettings();
			assertEquals(42, loaded.getHistMaxTasks());
			assertEquals(9443, loaded.getOnlineServicePort());
			assertEquals("proxy.test", loaded.getProxyHost());
			assertTrue(loaded.getTrustedHosts().contains("example.test"));
			assertTrue(loaded.isVpnUseStatic());
			assertEquals("10.0.0.10-10.0.0.50", IpRangeConverter.toText(loaded.getStaticRange()));
		}
		finally
		{
			second.disconnect();
		}
	}

	@Test
	public void userManagerSetUsersThenGetUsers()
	{
		VpnSettings users = client.getUserManager();
		users.setUsers(new AccessModePolicy[] { user("alice", AccessModePolicy.MODE_ALLOW_LAN_ONLY) });
		AccessModePolicy[] got = users.getUsers();
		assertEquals(1, got.length);
		assertEquals("alice", got[0].getGroup());
		assertEquals(AccessModePolicy.MODE_ALLOW_LAN_ONLY, got[0].getMode());

		// the plan allows one user (USR_COUNT defaults to 1): a longer list is refused whole
		users.setUsers(new AccessModePolicy[] { user("bob", AccessModePolicy.MODE_ALLOW_ALL),
				user("carol", AccessModePolicy.MODE_ALLOW_ALL) });
		assertEquals("alice", users.getUsers()[0].getGroup());
		assertEquals(1, users.getUsers().length);

		users.setUsers(null);
		assertEquals(0, users.getUsers().length);
	}

	@Test
	public void historyListsTasksCreatedThroughTaskFactory()
	{
		Task signIn = TaskFactory.createAccountTask("SignIn", "hash");
		Task admin = TaskFactory.createAdminTask("AdminSocket");
		admin.setStatus(new OperationStatus("ADMIN_SOCKET_FAILED", 0));
		admin.stop();

		JmxAgentClient second = connect();
		try
		{
			Vector<AccountProfile> tasks = second.getHistoryManager().getTasks();
			AccountProfile last = tasks.elementAt(tasks.size() - 1);
			AccountProfile previous = tasks.elementAt(tasks.size() - 2);
			assertEquals(signIn.getId(), previous.getString(Task.ID_KEY));
			assertEquals("ACCOUNT_TASK", previous.getString(Task.TYPE_KEY));
			assertEquals(admin.getId(), last.getString(Task.ID_KEY));
			assertEquals("AdminSocket", last.getString(Task.ACTION_KEY));
			assertEquals("ADMIN_SOCKET_FAILED", last.getString(Task.STATUS_KEY));
			assertTrue(last.getLong(Task.END_KEY, 0) > 0);
		}
		finally
		{
			second.disconnect();
		}
	}

	private static AccessModePolicy user(String login, int mode)
	{
		AccessModePolicy policy = new AccessModePolicy();
		policy.setGroup(login);
		policy.setMode(mode);
		return policy;
	}
}
