package com.ixroren.wallcooler.console.account;

import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.console.Icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static helpers that turn account state codes into icons and text. getStatusText names the codes:
 * 0 signed out, 1 signing in, 2 offline, 3 connecting, 4 online.
 */
public class AccountDisplay {
	/**
	 * Returns null when the account is inactive, has no connection, or has a skin level outside 0
	 * to 2.
	 */
	public static Icon getSkinIcon(AccountManager account, String size) {
		ImageIcon icon = null;
		if (account.isSignedIn() && account.hasConnection()) {
			int level = account.getDetailInfo().getSkin();
			if (level == 0) {
				icon = Icons.getIcon("icons/skins/skin-basic-full", size);
            } else if (level == 1) {
				icon = Icons.getIcon("icons/skins/skin-pro-full", size);
            } else if (level == 2) {
				icon = Icons.getIcon("icons/skins/skin-enterprise-full", size);
			}
		}
		return icon;
    }

	public static Icon getAccountIcon(AccountManager account, String size) {
		String id = "icons/my_account";
		int state = account.getStatus();
		OperationStatus loginResult = account.getLastStatus();
		// Only a failed login result in state 0 gives the error icon, and only state 4 gives the
		// signed-in icon. Every other state, including unknown ones, gets the default.
		if (state == 0) {
			if (loginResult != null && !loginResult.isOk()) {
				id = "icons/my_account_error";
            } else {
				id = "icons/my_account";
			}
        } else if (state == 1) {
			id = "icons/my_account";
        } else if (state == 3) {
			id = "icons/my_account";
        } else if (state == 2) {
			id = "icons/my_account";
        } else if (state == 4) {
			id = "icons/my_account_in";
		}
		return Icons.getIcon(id, size);
    }

	/**
	 * Any state not listed, including 0 and unknown codes, gives "Sign In".
	 */
	public static String getSignInLabel(int state) {
		String label = "Sign In";
		if (state == 1) {
			label = "Signing In...";
		} else if (state == 3) {
			label = "My Account";
        } else if (state == 2) {
			label = "My Account";
        } else if (state == 4) {
			label = "My Account";
		}
		return label;
    }

	public static String getStatusText(int state) {
		String statusText = "Signed Out";
		if (state == 1) {
			statusText = "Signing In...";
        } else if (state == 3) {
			statusText = "Connecting...";
        } else if (state == 2) {
			statusText = "Offline";
        } else if (state == 4) {
			statusText = "Online";
		}
		return statusText;
    }

	/**
	 * The account must have a connection. A blank plan comes back as null.
	 */
	public static String getPlanName(AccountManager account) {
		return StringPadder.trimToNull(account.getDetailInfo().getName());
    }

	/**
	 * Matching is case-insensitive. "on" and "yes" give the OK icon, "off" and "no" give the NOK
	 * icon, and any other value returns null.
	 */
	public static Icon getCheckIcon(String name, String value) {
		ImageIcon checkIcon = null;
		boolean isOn = StringPadder.equalsIgnoreCase(value, "on") || StringPadder.equalsIgnoreCase(value, "yes");
		boolean isOff = StringPadder.equalsIgnoreCase(value, "off") || StringPadder.equalsIgnoreCase(value, "no");
		if (isOn) {
			checkIcon = Icons.getIcon("icons/misc/check-ok", "small");
        }
		if (isOff) {
			checkIcon = Icons.getIcon("icons/misc/check-nok", "small");
		}
		return checkIcon;
    }
}
