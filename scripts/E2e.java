/*
 * JMX driver of scripts/e2e.sh. Each run does one step against the service whose working directory
 * is the current one (it reads ./service.status), through the project's client models, prints the
 * result and exits 1 when the step fails. Passwords are given in clear and sent in the
 * PasswordEncoder form, as the console sends them. Run it with java's source launcher inside the
 * service's network namespace:  java -cp 'target/classes:target/lib/*' scripts/E2e.java STEP ARGS...
 *
 *   signin LOGIN PASSWORD [ok|fail]   sign in; "fail": expect a refusal and the account signed out
 *   online SECONDS                    wait for the account status 4 (admin socket open)
 *   publish NAME PASSWORD LOGIN...    publish the network with its password for these logins
 *   vpnlist NAME SECONDS              list the networks until NAME is there; prints CUID=...
 *   connect CUID PASSWORD             open a bridge to that computer
 *   bridge SECONDS                    wait for an open bridge; print list, info and moving statistics
 *   disconnect                        close every bridge
 *   closed SECONDS                    wait until no bridge is left
 *   signout                           sign out
 */
import com.obmevel.security.crypto.PasswordEncoder;
import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.vpn2.VpnSettings;

public class E2e
{
	private static long deadline;

	public static void main(String[] a) throws Exception
	{
		JmxAgentClient agent = new JmxAgentClient();
		if (!agent.connect())
			fail("the service cannot be reached over JMX");
		AccountManager account = agent.getAccount();
		ConnectionRegistry bridges = agent.getBridgeManager();
		deadline = System.currentTimeMillis() + 1000L * ((a.length > 1 && a[a.length - 1].matches("\\d+"))
				? Integer.parseInt(a[a.length - 1]) : 60);

		switch (a[0])
		{
		case "signin":
		{
			OperationStatus s = account.signIn(a[1], PasswordEncoder.encode(a[2]));
			account.loadFromBean();
			boolean ok = !(a.length > 3 && a[3].equals("fail"));
			say("sign in " + a[1] + ": " + describe(s) + ", account status " + account.getStatus());
			check(s.isOk() == ok && account.isSignedIn() == ok, ok ? "not signed in" : "not refused");
			break;
		}
		case "online":
			while (account.getStatus() != AccountManager.STATUS_CONNECTED && waiting())
				account.loadFromBean();
			say("account " + account.getLogin() + " status " + account.getStatus() + " (4 = online)");
			check(account.isVpnConnected(), "admin socket not open");
			break;
		case "publish":
		{
			VpnSettings network = agent.getUserManager();
			AccessModePolicy[] users = new AccessModePolicy[a.length - 3];
			for (int i = 3; i < a.length; i++)
			{
				users[i - 3] = new AccessModePolicy();
				users[i - 3].setGroup(a[i]);
				users[i - 3].setMode(AccessModePolicy.MODE_ALLOW_ALL);
			}
			network.setUsers(users);
			network.setName(a[1]);
			network.setDescription("network of " + account.getLogin());
			network.setHash(PasswordEncoder.encode(a[2]));
			check(network.saveToBean(), "save failed");
			network.loadFromBean();
			say("published " + network.getName() + " for " + network.getUsers().length + " users");
			break;
		}
		case "vpnlist":
		{
			DeviceInfo found = null;
			while (found == null && waiting())
			{
				account.updateVpnList();
				DeviceInfo[] list = account.getAvailableVpns();
				for (int i = 0; list != null && i < list.length; i++)
				{
					if (a[1].equals(list[i].getName()))
						found = list[i];
				}
			}
			check(found != null, "network " + a[1] + " not listed");
			say("listed " + found.getName() + " (" + found.getDescription() + ") of computer " + found.getPcName());
			System.out.println("CUID=" + found.getCuid());
			break;
		}
		case "connect":
		{
			OperationStatus s = account.connectToVpn(a[1], PasswordEncoder.encode(a[2]));
			say("connect: " + describe(s));
			check(s.isOk(), "connect failed");
			break;
		}
		case "bridge":
		{
			Connection c = null;
			while ((c == null || !c.isRegistered()) && waiting())
			{
				bridges.refreshList();
				c = bridges.getConnection(0);
			}
			check(c != null && c.isRegistered(), "no open bridge");
			say("bridges " + bridges.getConnectionCount() + "; bridge " + c.getId() + " STS=" + c.getState()
					+ (c.isInbound() ? " inbound" : " outbound") + " to computer " + c.getRemoteInfo().getPcName()
					+ " " + c.getRemoteInfo().getCuid());
			long before = bytes(c.getStats());
			while (bytes(c.getStats()) <= before && waiting())
				bridges.refreshStatistics();
			HeartbeatStats st = c.getStats();
			say("statistics: frames in " + st.getCount(HeartbeatStats.DIRECTION_IN) + " out "
					+ st.getCount(HeartbeatStats.DIRECTION_OUT) + ", bytes in "
					+ st.getBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_IN) + " out "
					+ st.getBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_OUT) + " (were " + before + ")");
			check(bytes(st) > before, "statistics do not move");
			break;
		}
		case "disconnect":
			bridges.refreshList();
			for (int i = 0; i < bridges.getConnectionCount(); i++)
				bridges.disconnect(bridges.getConnection(i).getId());
			// falls through: wait until they are gone
		case "closed":
			bridges.refreshList();
			while (bridges.getConnectionCount() > 0 && waiting())
				bridges.refreshList();
			say("bridges left: " + bridges.getConnectionCount());
			check(bridges.getConnectionCount() == 0, "bridge still open");
			break;
		case "signout":
			account.signOut();
			account.loadFromBean();
			say("signed out " + account.getLogin() + ", account status " + account.getStatus());
			check(account.isSignedOut(), "still signed in");
			break;
		default:
			fail("unknown step " + a[0]);
		}
		// exits without closing the JMX connection: closing races with the notification thread
		System.exit(0);
	}

	private static long bytes(HeartbeatStats st)
	{
		return st.getBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_IN)
				+ st.getBytes(HeartbeatStats.KIND_TOTAL, HeartbeatStats.DIRECTION_OUT);
	}

	private static String describe(OperationStatus s)
	{
		return s.isOk() ? "OK" : s.getCode();
	}

	/** Sleeps half a second; false once the step's time is up */
	private static boolean waiting() throws InterruptedException
	{
		Thread.sleep(500);
		return System.currentTimeMillis() < deadline;
	}

	private static void say(String line)
	{
		System.out.println("  " + line);
	}

	private static void check(boolean ok, String why)
	{
		if (!ok)
			fail(why);
	}

	private static void fail(String why)
	{
		System.out.println("  FAILED: " + why);
		System.exit(1);
	}
}
