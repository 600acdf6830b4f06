/*
 * Profile holding a label and a URL. Both getters pass an empty string as the default, so callers
 * get text rather than a missing value.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class ProductInfo extends AccountProfile
{
    public static final String LABEL_KEY = "LABEL";
    public static final String URL_KEY = "URL";

    public String getLabel()
    {
        return getString(LABEL_KEY, "");
    }
    public void setLabel(String val)
    {
        putString(LABEL_KEY, val);
    }
    public String getUrl()
    {
        return getString(URL_KEY, "");
    }
    public void setUrl(String val)
    {
        putString(URL_KEY, val);
    }
}
