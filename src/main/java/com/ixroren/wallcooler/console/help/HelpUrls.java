/*
 * Turns a help key into a web address and opens it in the system browser. openHelp builds the
 * address from the console's configured base URL, the fixed product name "WallCooler", the
 * language of the running version and the key, then hands it to browse. The key constants name the
 * pages the console can ask for; they are sent as they are and hold no address of their own.
 */
package com.ixroren.wallcooler.console.help;

import com.obmevel.client.web.WebUrlBuilder;
import com.obmevel.util.StringPadder;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;

import java.awt.Desktop;
import java.net.URI;

public class HelpUrls {
	/**
	 * Each value matches its constant's name minus the _KEY suffix, except ONLINE_MY_ACCOUNT_KEY,
	 * whose value has no underscore between MY and ACCOUNT.
	 */
	public final static String ONLINE_MY_ACCOUNT_KEY = "ONLINE_MYACCOUNT";
	public final static String ONLINE_RENEW_KEY = "ONLINE_RENEW";
	public final static String ONLINE_REGISTER_KEY = "ONLINE_REGISTER";
	public final static String ONLINE_CHANGE_PASSWORD_KEY = "ONLINE_CHANGE_PASSWORD";
	public final static String ONLINE_FORGOT_PASSWORD_KEY = "ONLINE_FORGOT_PASSWORD";
	
	public final static String HELP_MAIN_KEY = "HELP_MAIN";
	public final static String HELP_FAQ_KEY = "HELP_FAQ";
	public final static String HELP_FORUMS_KEY = "HELP_FORUMS";
	public final static String HELP_GETTING_STARTED_KEY = "HELP_GETTING_STARTED";
	public final static String HELP_CHECK_UPDATE_KEY = "HELP_CHECK_UPDATE";
	public final static String HELP_REPORT_PROBLEM_KEY = "HELP_REPORT_PROBLEM";
	public final static String HELP_TOOL_RDP_KEY = "HELP_TOOL_RDP";
	public final static String HELP_TOOL_FILESHARING_KEY = "HELP_TOOL_FILESHARING";
	public final static String HELP_WEB_INSTALL_RDP_WIN2K_KEY = "HELP_WEB_INSTALL_RDP_WIN2K";
	public final static String HELP_WEB_INSTALL_RDP_WINXP_KEY = "HELP_WEB_INSTALL_RDP_WINXP";
	public final static String HELP_ACCOUNT_WHY_UPGRADE_KEY = "HELP_ACCOUNT_WHY_UPGRADE";	

	public final static String CONTEXT_ACCOUNT_GENERAL_KEY = "CONTEXT_ACCOUNT_GENERAL";
	public final static String CONTEXT_ACCOUNT_CONNECT_KEY = "CONTEXT_ACCOUNT_CONNECT";
	public final static String CONTEXT_ACCOUNT_BRIDGE_KEY = "CONTEXT_ACCOUNT_BRIDGE";
	public final static String CONTEXT_ACCOUNT_SIGNIN_KEY = "CONTEXT_ACCOUNT_SIGNIN";
	public final static String CONTEXT_MY_NETWORK_GENERAL_KEY = "CONTEXT_MY_NETWORK_GENERAL";
	public final static String CONTEXT_MY_NETWORK_SET_PASSWORD_KEY = "CONTEXT_MY_NETWORK_SET_PASSWORD";
	public final static String CONTEXT_MY_USERS_GENERAL_KEY = "CONTEXT_MY_USERS_GENERAL";
	public final static String CONTEXT_MY_USERS_ADD_USER_KEY = "CONTEXT_MY_USERS_ADD_USER";
	public final static String CONTEXT_UNLOCK_CONSOLE_KEY = "CONTEXT_UNLOCK_CONSOLE";
	public final static String CONTEXT_SETTINGS_GENERAL_KEY = "CONTEXT_SETTINGS_GENERAL";
	public final static String CONTEXT_SETTINGS_SECURITY_KEY = "CONTEXT_SETTINGS_SECURITY";
	public final static String CONTEXT_SETTINGS_CONNECTIVITY_KEY = "CONTEXT_SETTINGS_CONNECTIVITY";
	public final static String CONTEXT_SETTINGS_HISTORY_KEY = "CONTEXT_SETTINGS_HISTORY";
	public final static String CONTEXT_SETTINGS_SET_IP_RANGE_KEY = "CONTEXT_SETTINGS_SET_IP_RANGE";
	public final static String CONTEXT_BRIDGE_GENERAL_STATUS_KEY = "CONTEXT_BRIDGE_GENERAL_STATUS";
	public final static String CONTEXT_BRIDGE_ADV_STATUS_KEY = "CONTEXT_BRIDGE_ADV_STATUS";
	public final static String CONTEXT_BRIDGE_ADV_STATUS_NETWORK_KEY = "CONTEXT_BRIDGE_ADV_STATUS_NETWORK";
	public final static String CONTEXT_BRIDGE_PASSWORD_KEY = "CONTEXT_BRIDGE_PASSWORD";
	
	/**
	 * Reads the language from the console manager's version info and the base URL from its device
	 * store on every call, so a change to either shows up on the next link opened; the base URL
	 * goes through StringPadder.trimToNull before WebUrlBuilder gets it.
	 */
	private static String resolveUrl(String key) {
		String lang = WallCoolerConsoleManager.getInstance().getVersionInfo().getLanguage();
		return WebUrlBuilder.dispatcherUrl(StringPadder.trimToNull(WallCoolerConsoleManager.getDeviceStore().getBaseUrl()), "WallCooler", lang, key);
	}
	
	public static void openHelp(String key) {
		browse(resolveUrl(key));
	}
	
	public static void browse(String url) {
		try {
			Desktop d = Desktop.getDesktop();
			URI u = new URI(url);
			d.browse(u);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
