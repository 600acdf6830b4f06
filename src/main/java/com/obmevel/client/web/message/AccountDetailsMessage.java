/*
 * Status message that also carries a user id, a feature list and two nested profiles: product info
 * and server settings. The nested profiles are read back by filling an object the caller supplies,
 * not by returning a new one.
 */
package com.obmevel.client.web.message;

import java.util.Vector;

import com.ixroren.transport.data.AccountProfile;

public class AccountDetailsMessage extends StatusMessage
{
    public static final String USER_ID_KEY = "USERID";
    public static final String FEATURE_LIST_KEY = "ACC_FEATURE_LST";
    public static final String ACCOUNT_DETAIL_KEY = "ACC_DETAIL";
    public static final String ACCOUNT_MSG_KEY = "ACC_MSG";

    public void setUserId(int userId)
    {
        putInt(USER_ID_KEY, userId);
    }
    public int getUserId()
    {
        return getInt(USER_ID_KEY, 0);
    }
    public void setAccountMsg(ProductInfo val)
    {
        putProfile(ACCOUNT_MSG_KEY, val);
    }
    /**
     * The caller must pass an existing ProductInfo, which readInto fills from the stored profile;
     * readAccountDetail works the same way.
     */
    public void readAccountMsg(ProductInfo val)
    {
        readInto(ACCOUNT_MSG_KEY, val);
    }
    public void setAccountDetail(ServerSettings val)
    {
        putProfile(ACCOUNT_DETAIL_KEY, val);
    }
    public void readAccountDetail(ServerSettings val)
    {
        readInto(ACCOUNT_DETAIL_KEY, val);
    }
    public void setFeatureList(Vector<AccountProfile> accProfileList)
    {
        putList(FEATURE_LIST_KEY, accProfileList);
    }
    public Vector<AccountProfile> getFeatureList()
    {
        return getList(FEATURE_LIST_KEY);
    }
}
