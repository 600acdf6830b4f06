package com.ixroren.wallcooler.console.permissions;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.StringPadder;
import com.obmevel.util.SystemUtil;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * A utility for launching remote file or RDP sessions
 */
public class RemoteLauncher {
	public static final String COMPUTER_RDP = "RemoteComputerRDP";
	public static final String NETWORK_RDP = "RemoteNetworkRDP";
	public static final String COMPUTER_FILE_SHARING = "RemoteComputerFileSharing";
	public static final String NETWORK_FILE_SHARING = "RemoteNetworkFileSharing";

	private static final String COMPUTER_PLACEHOLDER = "REMOTE_COMPUTER";

	// -------------------------------------------------------------------------
	// Launcher
	// -------------------------------------------------------------------------

	/**
	 * Launch the given remote/host type
	 * 
	 * @param host
	 *            computer name
	 * @param type
	 *            computer or network launch type
	 * 
	 * @return true if handled, otherwise false
	 */
	public boolean launch(String host, String type) {
		// An unknown or null type does nothing and returns false. The network types ignore host.
		boolean handled = false;
		if (StringPadder.isEqual(type, COMPUTER_RDP)) {
			handled = launchRdp(host);
		} else if (StringPadder.isEqual(type, NETWORK_RDP)) {
			// null selects the default RDP file.
			handled = launchRdp(null);
		} else if (StringPadder.isEqual(type, COMPUTER_FILE_SHARING)) {
			RemoteShareDialog.showDialog(host);
			handled = true;
		} else if (StringPadder.isEqual(type, NETWORK_FILE_SHARING)) {
			RemoteShareDialog.showDialog(null);
			handled = true;
		}

		return handled;
	}

	// -------------------------------------------------------------------------
	// Remote Desktop
	// -------------------------------------------------------------------------

	/**
	 * Launch RDP on the target computer
	 */
	public boolean launchRdp(String computerName) {
		boolean success = false;

		String filePath = this.rdpFilePath(computerName);
		try {
			// Execute mstsc.exe
			Runtime.getRuntime().exec("mstsc.exe \"" + filePath + "\"");
			success = true;
		} catch (Throwable c) {
			c.printStackTrace();
		}

		return success;
	}

	/**
	 * Get the file system path to the RDP file for the given host: 1) use an
	 * existing RDP file named after the computer in the user dir, or 2) create
	 * it from the template, inserting the computer name as a replacement for
	 * the placeholder; otherwise fall back to the default RDP file
	 * 
	 * @return RDP file path
	 */
	private String rdpFilePath(String computerName) {
		WallCoolerConsoleManager instance = WallCoolerConsoleManager
				.getInstance();
		String rootDir = instance.getRootDirPath();
		
		// The default file is used for a null computer name, a name that resolves outside the user
		// dir, or a template with no placeholder.
		String filePath = new File(rootDir + "/default.rdp").getAbsolutePath();

		if (computerName != null) {
			// Create the file path using the user dir and computer name
			String rdpFileName = computerName;
			String userDir = SystemUtil.getUserDirPath();
			// Falls back to the settings dir when no user dir is known.
			if (userDir == null) {
				userDir = instance.getSettingsDirPath();
			}
			File targetFile = new File(userDir + "/" + rdpFileName + ".rdp");
			// A name whose canonical path leaves userDir, such as "..\other", gets the default
			// file and nothing is written.
			if (!isInDirectory(new File(userDir), targetFile)) {
				// Name does not resolve into the user dir, use default
				return filePath;
			}
			// An existing per-computer file is reused as it is, even if the template has changed
			// since.
			if (targetFile.exists()) {
				// File located, return path
				filePath = targetFile.getAbsolutePath();
			} else {
				// create parent dir
				File userDirFile = new File(userDir);
				if (!userDirFile.exists()) {
					boolean created = userDirFile.mkdirs();
					Diagnostics.log("User Directory '" + userDir + "' creation "
							+ (created ? "OK." : "Failed."));
				}
				File templateFile = new File(rootDir + "/template.rdp");

				// Copy the template/replace in the computer value
				boolean replacedComputer = false;
				BufferedReader reader = null;
				PrintWriter writer = null;
				try {
					reader = new BufferedReader(new BufferedReader(
							new InputStreamReader(
									new FileInputStream(templateFile))));

					writer = new PrintWriter(targetFile);
					String line = null;
					while ((line = reader.readLine()) != null) {
						if (line.indexOf(COMPUTER_PLACEHOLDER) >= 0) {
							// Only the first placeholder on a line is replaced.
							line = line.replaceFirst(COMPUTER_PLACEHOLDER,
									computerName);
							replacedComputer = true;
						}
						writer.println(line);
					}
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							// just close
						}
					}
					if (writer != null) {
						writer.close();
					}
				}

				// Without a replaced placeholder the copy is deleted and the default path kept, so
				// a later call tries the template again.
				if (!replacedComputer) {
					// Back out, use default
					targetFile.delete();
				} else {
					// Use template
					filePath = targetFile.getAbsolutePath();
				}
			}
		}

		return filePath;
	}

	/**
	 * Returns true if the file resolves to a location inside the directory
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	// -------------------------------------------------------------------------
	// File Sharing
	// -------------------------------------------------------------------------

	/**
	 * Launch using common windows/shell commands
	 */
	public static Throwable openFileShare(String computerOrUrl) {
		Throwable error = null;

		try {
			String computer = computerOrUrl;
			// Accepts "\\HOST\Share" or "HOST". The leading backslashes are stripped because the
			// command adds them back. A null argument throws here and is returned as the error.
			if (computer.indexOf("\\\\") == 0) {
				// trim the slashes
				computer = computer.substring(2);
			}

			// Open network explorer
			String command = "explorer.exe \\\\\"" + computer + "\"";
			System.out.println("Open Remote File Sharing on \"\\\\" + computer
					+ "\"");

			Process proc = Runtime.getRuntime().exec(command);

			// Blocks until the explorer process exits. Its exit code is not checked, so only
			// failures to start are reported.
			if (proc != null) {
				// Wait for the process to complete
				proc.waitFor();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			error = t;
		}

		// null means the command ran.
		return error;
	}
}
