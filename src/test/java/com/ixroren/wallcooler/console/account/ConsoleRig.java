package com.ixroren.wallcooler.console.account;

import static org.junit.Assert.assertTrue;

import com.ixroren.stub.webservice.WebServiceStub;
import com.ixroren.wallcooler.WallCoolerService;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.JMXWallCoolerAgentTest;
import com.obmevel.security.crypto.PasswordEncoder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The console screen scenarios run in one child JVM (ConsoleScreensTest starts it in a network
 * namespace with only lo, on its own X display, in a working directory holding settings/keystore and
 * keys/): the web-service stand-in, the service's agent as WallCoolerService starts it, and the
 * console, all in this JVM on free loopback ports.
 */
public class ConsoleRig
{
	private static boolean started = false;

	public static synchronized void start() throws Exception
	{
		if (started)
			return;
		int web = JMXWallCoolerAgentTest.freePort();
		write("settings/wallcooler.xml", "<WallCooler><Protocol Id=\"0\" OnlineHost=\"127.0.0.1\" OnlinePort=\"" + web
				+ "\" UseProxy=\"false\" UseAuth=\"false\"><SSLManager><TrustedPublisher DNSSuffix=\"wallcooler.test\"/>"
				+ "</SSLManager></Protocol></WallCooler>");
		write("settings/service.properties", "JmxPort=" + JMXWallCoolerAgentTest.freePort());
		WebServiceStub.main(new String[] { "address=127.0.0.1", "port=" + web, "relayAddress=127.0.0.1",
				"relayPort=" + JMXWallCoolerAgentTest.freePort(), "keystore=keys/server.p12",
				"data=" + System.getProperty("rig.root") + "/stubs/webservice/data/accounts.xml" });
		WallCoolerSettings.getInstance().init();
		WallCoolerSettings.getInstance().load();
		WallCoolerService service = new WallCoolerService();
		assertTrue(service.initJmx());
		service.startManager();
		WallCoolerConsoleManager.getInstance().start();
		await("console connected", () -> button("Sign In") != null);
		started = true;
	}

	/** Signs in as alice through the console's own sign-in call */
	public static void signIn() throws Exception
	{
		start();
		if (!WallCoolerConsoleManager.getServiceState().isSignedIn())
			assertTrue(WallCoolerConsoleManager.getInstance().performAccountSignIn("alice",
					PasswordEncoder.encode("alice-secret")).isOk());
		await("signed in", () -> button("My Network") != null);
	}

	public static void signOut() throws Exception
	{
		start();
		if (WallCoolerConsoleManager.getServiceState().isSignedIn())
			WallCoolerConsoleManager.getServiceState().signOut();
		await("sign-in card", () -> button("Sign In") != null);
	}

	/** Shows a screen of the control panel, as a click on its button does */
	public static void open(String item) throws Exception
	{
		await(item + " button", () -> button(item) != null);
		click(edt(() -> button(item)));
	}

	private static void write(String path, String text) throws Exception
	{
		try (FileWriter out = new FileWriter(path))
		{
			out.write(text);
		}
	}

	/** A showing button with this text, in any window */
	public static AbstractButton button(String text)
	{
		return find(AbstractButton.class, c -> text.equals(c.getText()));
	}

	/** A showing label whose text contains this */
	public static JLabel label(String part)
	{
		return find(JLabel.class, c -> c.getText() != null && c.getText().contains(part));
	}

	/** A showing modal dialog with this title */
	public static Dialog dialog(String title)
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		}
		return null;
	}

	public static <T extends Component> T find(Class<T> type, Predicate<T> test)
	{
		T found = null;
		for (Window w : Window.getWindows())
			found = (found == null && w.isShowing()) ? find(w, type, test) : found;
		return found;
	}

	public static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test)
	{
		T found = null;
		for (Component c : in.getComponents())
		{
			if (found == null && type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
				found = type.cast(c);
			if (found == null && c instanceof Container)
				found = find((Container) c, type, test);
		}
		return found;
	}

	/** Clicks later on the EDT, so a modal dialog it opens does not block the test */
	public static void click(final AbstractButton b)
	{
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; !edt(condition); Thread.sleep(100))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what + " within 30 s");
		}
	}

	public static <T> T edt(final Callable<T> onEdt) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(onEdt.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}
}
