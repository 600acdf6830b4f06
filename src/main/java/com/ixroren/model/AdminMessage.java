package com.ixroren.model;

import com.ixroren.transport.data.AccountProfile;

/**
 * Notification received on the admin socket. Its FLAGS entry tells the
 * client what changed on the online service.
 */
public class AdminMessage extends AccountProfile
{
	public static final String FLAGS_KEY = "FLAGS";

	/** The VPN list changed */
	public static final int FLAG_VPN_LIST = 2;

	/** Connections wait to be accepted */
	public static final int FLAG_ACCEPT = 4;

	/** True if one of the bits of the mask is set */
	public boolean hasFlag(int mask)
	{
		return (getInt(FLAGS_KEY, 0) & mask) != 0;
	}
}
