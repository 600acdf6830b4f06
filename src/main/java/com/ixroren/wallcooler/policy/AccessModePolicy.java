/*
 * Stores a user's group name and three access flags, and maps between those flags and a single
 * mode number. Three flag patterns each map to one mode, and any other pattern reads as undefined.
 * setMode writes the pattern for a known mode and ignores any other value. copyFrom copies the
 * three flags but not the group.
 */
package com.ixroren.wallcooler.policy;

import com.ixroren.transport.data.AccountProfile;

public class AccessModePolicy extends AccountProfile
{

	private static final String KEY_GROUP = "LG";

	private static final String KEY_ALLOW_LAN_CONNECT = "ALCA";

	private static final String KEY_ALLOW_LAN_ACCESS = "ALNA";

	private static final String KEY_RESTRICT_NON_CLIENT = "RNCA";

	// MODES:
	public static int MODE_ALLOW_ALL = 0;

	public static int MODE_ALLOW_LAN_ONLY = 1;

	public static int MODE_ALLOW_CLIENT = 2;

	/**
	 * getMode returns this for any flag pattern other than the three known ones; setMode leaves
	 * the flags unchanged when given it.
	 */
	public static int MODE_UNDEFINED = 3;

	public void setGroup(String group)
	{
		putString(KEY_GROUP, group);
	}

	public String getGroup()
	{
		return getString(KEY_GROUP);
	}

	public void setAllowLanConnect(boolean allowLanConnect)
	{
		putBoolean(KEY_ALLOW_LAN_CONNECT, allowLanConnect);
	}

	public boolean isAllowLanConnect()
	{
		return getBoolean(KEY_ALLOW_LAN_CONNECT, false);
	}

	public void setAllowLanAccess(boolean allowLanAccess)
	{
		putBoolean(KEY_ALLOW_LAN_ACCESS, allowLanAccess);
	}

	public boolean isAllowLanAccess()
	{
		return getBoolean(KEY_ALLOW_LAN_ACCESS, false);
	}

	public void setRestrictNonClient(boolean restrictNonClient)
	{
		putBoolean(KEY_RESTRICT_NON_CLIENT, restrictNonClient);
	}

	public boolean isRestrictNonClient()
	{
		return getBoolean(KEY_RESTRICT_NON_CLIENT, false);
	}

	/**
	 * Example: connect true, access false, restrict false gives MODE_ALLOW_CLIENT, while connect
	 * false, access false, restrict true matches no branch and gives MODE_UNDEFINED.
	 */
	public int getMode()
	{
		int mode = MODE_UNDEFINED;
		if (isAllowLanConnect() && isAllowLanAccess() && isRestrictNonClient())
		{
			mode = MODE_ALLOW_ALL;
		}
		else if (!isAllowLanConnect() && isAllowLanAccess()
				&& !isRestrictNonClient())
		{
			mode = MODE_ALLOW_LAN_ONLY;
		}
		else if (isAllowLanConnect() && !isAllowLanAccess()
				&& !isRestrictNonClient())
		{
			mode = MODE_ALLOW_CLIENT;
		}
		return mode;
	}

	/**
	 * Each branch writes exactly the pattern that getMode tests, so calling getMode after setMode
	 * returns the same known mode.
	 */
	public void setMode(int mode)
	{
		if (mode == MODE_ALLOW_ALL)
		{
			setAllowLanAccess(true);
			setAllowLanConnect(true);
			setRestrictNonClient(true);
		}
		else if (mode == MODE_ALLOW_LAN_ONLY)
		{
			setAllowLanAccess(true);
			setAllowLanConnect(false);
			setRestrictNonClient(false);
		}
		else if (mode == MODE_ALLOW_CLIENT)
		{
			setAllowLanAccess(false);
			setAllowLanConnect(true);
			setRestrictNonClient(false);
		}
	}

	/**
	 * A null source is a no-op, and the group entry is never copied.
	 */
	public void copyFrom(AccessModePolicy other)
	{
		if (other == null)
		{
			return;
		}
		this.setAllowLanConnect(other.isAllowLanConnect());
		this.setAllowLanAccess(other.isAllowLanAccess());
		this.setRestrictNonClient(other.isRestrictNonClient());
	}
}
