package com.ixroren.wallcooler.console;

import com.jidesoft.dialog.JideOptionPane;
import com.obmevel.util.PropertyBundle;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.console.account.SkinManager;
import com.ixroren.wallcooler.console.lock.UnlockDialog;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.general.GeneralSettings;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.AgentStateListener;
import com.ixroren.wallcooler.session.JmxAgentClient;
import com.ixroren.wallcooler.vpn2.VpnSettings;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Starts the console and holds what every panel shares: the version bundle, the one JMX client
 * (whose models exist unbound before it connects) and the main window.
 */
public class WallCoolerConsoleManager {
	private static final String VERSION_RESOURCE = "/version.properties";
	private static final String SETTINGS_DIR_NAME = ".wallcooler";
	/**
	 * Period of the statistics and panel refresh, in milliseconds.
	 */
	private static final long REFRESH_PERIOD = 2000;

	private static WallCoolerConsoleManager instance = null;

	private PropertyBundle versionInfo = new PropertyBundle();
	private JmxAgentClient rpcClient = new JmxAgentClient();
	private ConsoleFrame mainWindow = null;
	private TrayIcon trayIcon = null;
	/**
	 * True while performAccountSignIn runs.
	 */
	private volatile boolean signingIn = false;

	private WallCoolerConsoleManager() {
		InputStream in = WallCoolerConsoleManager.class.getResourceAsStream(VERSION_RESOURCE);
		if (in != null) {
			try {
				versionInfo.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		rpcClient.addListener(new AgentStateListener() {
			public void onConnectionStateChanged(JmxAgentClient agent, boolean connected) {
				postConnectionChanged();
			}
		});
	}

	public static synchronized WallCoolerConsoleManager getInstance() {
		if (instance == null) {
			instance = new WallCoolerConsoleManager();
		}
		return instance;
	}

	public static AccountManager getServiceState() {
		return getInstance().getRpcClient().getAccount();
	}

	public static ConnectionRegistry getSessionModel() {
		return getInstance().getRpcClient().getBridgeManager();
	}

	public static VpnSettings getSettingsStore() {
		return getInstance().getRpcClient().getUserManager();
	}

	public static RouterMonitor getRouterState() {
		return getInstance().getRpcClient().getRouter();
	}

	public static GeneralSettings getDeviceStore() {
		return getInstance().getRpcClient().getGeneralSettings();
	}

	public PropertyBundle getVersionInfo() {
		return versionInfo;
	}

	public JmxAgentClient getRpcClient() {
		return rpcClient;
	}

	/**
	 * Set before the window's restoreLayout runs; null until start builds the window.
	 */
	public ConsoleFrame getMainWindow() {
		return mainWindow;
	}

	/**
	 * The per-user settings directory, created if missing, ending with a separator.
	 */
	public String getSettingsDirPath() {
		File dir = new File(System.getProperty("user.home"), SETTINGS_DIR_NAME);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getPath() + File.separator;
	}

	/**
	 * The directory of the shipped initial layout, ending with a separator.
	 */
	public String getInitialLayoutDirPath() {
		return getRootDirPath() + File.separator;
	}

	/**
	 * The working directory, shared with the service (service.status, the .rdp files).
	 */
	public String getRootDirPath() {
		return System.getProperty("user.dir");
	}

	public static void main(String[] args) throws Exception {
		getInstance().start();
	}

	/**
	 * Builds the window, connects to the service, shows the window and starts the refresh timer.
	 */
	public void start() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				mainWindow = new ConsoleFrame();
				mainWindow.restoreLayout();
				installTrayIcon();
			}
		});

		connect();

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				restoreWindow();
			}
		});

		new Timer("Console Refresh", true).schedule(new RefreshTask(), REFRESH_PERIOD, REFRESH_PERIOD);
	}

	/**
	 * (Re)connects to the service off the EDT; the window follows through onConnectionChanged.
	 */
	public void activate() {
		new Thread("Console Connect") {
			@Override
			public void run() {
				connect();
			}
		}.start();
	}

	private synchronized void connect() {
		// A successful connect is reported by the listener; a failed one changes no state.
		if (!rpcClient.connect()) {
			postConnectionChanged();
		}
	}

	private void postConnectionChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainWindow.onConnectionChanged(rpcClient);
			}
		});
	}

	/**
	 * Runs on OverlayPanel's worker thread. Never returns null.
	 */
	public OperationStatus performAccountSignIn(String user, String encodedPassword) {
		OperationStatus status;
		signingIn = true;
		try {
			status = getServiceState().signIn(user, encodedPassword);
		} finally {
			signingIn = false;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainWindow.refreshPanels();
				mainWindow.getControlFrame().initializePanel();
				updateTrayIcon();
			}
		});
		return status;
	}

	/**
	 * True while a sign-in started from the console runs.
	 */
	public boolean isSigningIn() {
		return signingIn;
	}

	/**
	 * Hides the window to the tray; without a tray the console exits.
	 */
	public void minimizeToTray() {
		if (trayIcon != null) {
			mainWindow.saveLayout();
			mainWindow.setVisible(false);
		} else {
			exit();
		}
	}

	private void exit() {
		if (mainWindow != null) {
			mainWindow.saveLayout();
		}
		rpcClient.disconnect();
		if (trayIcon != null) {
			SystemTray.getSystemTray().remove(trayIcon);
		}
		System.exit(0);
	}

	/**
	 * Shows the window. While signed in, a hidden console is unlocked with the sign-in password
	 * first; if that is cancelled the console stays in the tray, or exits without one.
	 */
	private void restoreWindow() {
		if (!mainWindow.isVisible() && getServiceState().isSignedIn()) {
			UnlockDialog dialog = new UnlockDialog(mainWindow);
			dialog.setLockedBy(getServiceState().getLogin());
			if (dialog.showDialog() != JideOptionPane.OK_OPTION) {
				if (trayIcon == null) {
					exit();
				}
				return;
			}
		}
		mainWindow.restoreWindow();
	}

	/**
	 * Only where the desktop has a system tray: double-click or "Open" restores, "Exit" exits.
	 */
	private void installTrayIcon() {
		if (SystemTray.isSupported()) {
			ActionListener openListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					restoreWindow();
				}
			};
			PopupMenu popup = new PopupMenu();
			MenuItem openItem = new MenuItem("Open");
			openItem.addActionListener(openListener);
			popup.add(openItem);
			popup.addSeparator();
			MenuItem exitItem = new MenuItem("Exit");
			exitItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exit();
				}
			});
			popup.add(exitItem);

			TrayIcon icon = new TrayIcon(TrayIcons.getTrayIcon().getImage(), TrayIcons.getStatusText(), popup);
			icon.setImageAutoSize(true);
			icon.addActionListener(openListener);
			try {
				SystemTray.getSystemTray().add(icon);
				trayIcon = icon;
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The window's account icon and the tray icon's image and tooltip.
	 */
	private void updateTrayIcon() {
		mainWindow.updateTrayIcon();
		if (trayIcon != null) {
			trayIcon.setImage(TrayIcons.getTrayIcon().getImage());
			trayIcon.setToolTip(TrayIcons.getStatusText());
		}
	}

	/**
	 * Pulls the statistics off the EDT, then refreshes the panels, the skin of the plan and the
	 * tray on the EDT.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			if (rpcClient.isConnected()) {
				getRouterState().refreshStatistics();
				getServiceState().refreshSocketStatistics();
				getSessionModel().refreshStatistics();
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AccountManager account = getServiceState();
					SkinManager.setSkin(account.isSignedIn() ? account.getDetailInfo().getSkin() : SkinManager.SKIN_DEFAULT);
					mainWindow.refreshPanels();
					updateTrayIcon();
				}
			});
		}
	}
}
