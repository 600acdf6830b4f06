/*
 * Holds connection settings (address, port, connection id, token and maximum bandwidth) as keyed
 * entries in the inherited AccountProfile store. Each getter reads one key with a fallback value,
 * and each setter writes that same key.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class Connection extends AccountProfile
{
    /**
     * These key strings tie each setter to its getter, so renaming one leaves values already
     * stored under the old key unread.
     */
    public static final String ADDRESS_KEY = "ADDRESS";
    public static final String PORT_KEY = "PORT";
    public static final String CXN_ID_KEY = "CXNID";
    public static final String TOKEN_KEY = "TOKEN";
    public static final String MX_BANDWIDTH_KEY = "MX_BDTH";

    /**
     * The address is kept as one long, not as text.
     */
    public long getAddress()
    {
        return getLong(ADDRESS_KEY, 0L);
    }
    public void setAddress(long address)
    {
        putLong(ADDRESS_KEY, address);
    }
    public int getPort()
    {
        return getInt(PORT_KEY, 0);
    }

    public void setPort(int val)
    {
        putInt(PORT_KEY, val);
    }
    public int getCxnId()
    {
        return getInt(CXN_ID_KEY, 0);
    }
    public void setCxnId(int val)
    {
        putInt(CXN_ID_KEY, val);
    }
    public String getToken()
    {
        return getString(TOKEN_KEY, "");
    }
    public void setToken(String val)
    {
        putString(TOKEN_KEY, val);
    }
    public long getMaxBandwidth()
    {
        return getLong(MX_BANDWIDTH_KEY, 0L);
    }
    public void setMaxBandwidth(long val)
    {
        putLong(MX_BANDWIDTH_KEY, val);
    }
}
