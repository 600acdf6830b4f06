package com.ixroren.wallcooler.vpn;

import com.obmevel.security.crypto.PasswordEncoder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.WallCoolerService;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.vpn2.VpnSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A service in a child JVM, run in a network namespace with its own working directory. The child
 * starts the service and answers one line "= ..." per command line read from stdin, through the
 * console's client models over JMX; the rest of its output goes to service.log.
 */
class AgentProcess
{
	private final Process process;

	private final PrintWriter in;

	private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();

	AgentProcess(String namespace, File dir) throws IOException
	{
		process = new ProcessBuilder("ip", "netns", "exec", namespace,
				System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), AgentProcess.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		in = new PrintWriter(process.getOutputStream(), true);
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		final PrintWriter log = new PrintWriter(new FileWriter(new File(dir, "service.log")), true);
		Thread reader = new Thread(() -> {
			try
			{
				for (String line; (line = out.readLine()) != null;)
				{
					if (line.startsWith("= "))
						replies.add(line.substring(2));
					else
						log.println(line);
				}
			}
			catch (IOException e)
			{
				// the child ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends a command and returns the answer; fails after 60 s */
	String call(String... words) throws InterruptedException
	{
		in.println(String.join(" ", words));
		String reply = replies.poll(60, TimeUnit.SECONDS);
		if (reply == null)
			throw new AssertionError("no answer to " + words[0]);
		return reply;
	}

	void close()
	{
		process.destroyForcibly();
	}

	/** Child side: the service and the command loop */
	public static void main(String[] args) throws Exception
	{
		WallCoolerService.main(args);
		JmxAgentClient agent = new JmxAgentClient();
		for (int i = 0; i < 120 && !agent.connect(); i++)
			Thread.sleep(500);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = commands.readLine()) != null;)
		{
			String reply;
			try
			{
				reply = answer(agent, line.split(" "));
			}
			catch (RuntimeException e)
			{
				reply = "error " + e;
			}
			System.out.println("= " + reply.trim());
		}
		System.exit(0);
	}

	private static String answer(JmxAgentClient agent, String[] w)
	{
		AccountManager account = agent.getAccount();
		ConnectionRegistry bridges = agent.getBridgeManager();
		String reply = "";
		switch (w[0])
		{
		case "signin":
		{
			OperationStatus s = account.signIn(w[1], PasswordEncoder.encode(w[2]));
			account.loadFromBean();
			return (s.isOk() ? "OK" : s.getCode()) + " " + account.getStatus() + " " + s.getLabel();
		}
		case "signout":
			account.signOut();
			// falls through
		case "status":
			account.loadFromBean();
			return "" + account.getStatus();
		case "publish":
		{
			VpnSettings network = agent.getUserManager();
			AccessModePolicy[] users = new AccessModePolicy[w.length - 3];
			for (int i = 0; i < users.length; i++)
			{
				users[i] = new AccessModePolicy();
				users[i].setGroup(w[i + 3]);
				users[i].setMode(AccessModePolicy.MODE_ALLOW_ALL);
			}
			network.setUsers(users);
			network.setName(w[1]);
			network.setHash(PasswordEncoder.encode(w[2]));
			return "" + network.saveToBean();
		}
		case "vpns":
			account.updateVpnList();
			for (DeviceInfo d : account.getAvailableVpns())
				reply += d.getName() + "/" + d.getCuid() + " ";
			return reply;
		case "connect":
		{
			OperationStatus s = account.connectToVpn(w[1], PasswordEncoder.encode(w[2]));
			return s.isOk() ? "OK" : s.getCode();
		}
		case "bridges":
			// id,state,frames received
			bridges.refreshList();
			for (int i = 0; i < bridges.getConnectionCount(); i++)
			{
				Connection c = bridges.getConnection(i);
				reply += c.getId() + "," + c.getState() + "," + c.getStats().getCount(0) + " ";
			}
			return reply;
		case "disconnect":
			bridges.disconnect(Integer.parseInt(w[1]));
			return reply;
		default:
			return "unknown " + w[0];
		}
	}
}
