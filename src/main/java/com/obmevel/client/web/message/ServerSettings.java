/*
 * Read-only view of server and account limits stored under fixed keys. Each getter supplies its
 * own default: false for the compressed and LAN-share flags, 1 for bridge connections and user
 * count, 0 for skin, and 100 for bridge TCP connections. For bandwidth, the caller supplies the
 * default.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class ServerSettings extends AccountProfile
{
    public static final String WC_MX_BANDWIDTH_KEY = "WC_MX_BDTH";
    public static final String WC_SKIN_KEY = "WC_SKIN";
    public static final String WC_COMPRESSED_KEY = "WC_COMPRES";
    public static final String WC_S2S_KEY = "WC_S2S";
    public static final String WC_LAN_SHARE_KEY = "WC_LAN_SHR";
    public static final String WC_MAX_BRIDGE_CONNECTIONS_KEY = "WC_MX_BRG_CON";
    public static final String BRG_MAX_TCP_CONNECTIONS_KEY = "BRG_MX_TCP_CNX";
    public static final String NAME_KEY = "NAME";
    public static final String DESCRIPTION_KEY = "DESC";
    public static final String START_DATE_KEY = "START_D";
    public static final String END_DATE_KEY = "END_D";
    public static final String USER_COUNT_KEY = "USR_COUNT";

    public long getStartDate()
    {
        return getTime(START_DATE_KEY);
    }
    public long getEndDate()
    {
        return getTime(END_DATE_KEY);
    }
    /**
     * Name and description are read with no default, unlike the numeric and boolean getters.
     */
    public String getName()
    {
        return getString(NAME_KEY);
    }
    public String getDescription()
    {
        return getString(DESCRIPTION_KEY);
    }
    public boolean isCompressed()
    {
        return getBoolean(WC_COMPRESSED_KEY, false);
    }
    /**
     * The only getter that lets the caller choose the default; for example, getMaxBandwidth(512)
     * passes 512 as the value to use when no bandwidth is stored.
     */
    public int getMaxBandwidth(int defaultValue)
    {
        return getInt(WC_MX_BANDWIDTH_KEY, defaultValue);
    }
    public boolean isLanShared()
    {
        return getBoolean(WC_LAN_SHARE_KEY, false);
    }
    public int getMaxBridgeConnections()
    {
        return getInt(WC_MAX_BRIDGE_CONNECTIONS_KEY, 1);
    }
    public int getUserCount()
    {
        return getInt(USER_COUNT_KEY, 1);
    }
    public int getSkin()
    {
        return getInt(WC_SKIN_KEY, 0);
    }
    public int getMaxBridgeTcpConnections()
    {
        return getInt(BRG_MAX_TCP_CONNECTIONS_KEY, 100);
    }
}
