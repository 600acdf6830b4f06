/*
 * Base status message: an int status plus keys for a label, a description and a help id.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class StatusMessage extends AccountProfile
{
    public static final String STATUS_KEY = "STATUS";
    public static final String MSG_LABEL_KEY = "MSG_LAB";
    public static final String MSG_DESCRIPTION_KEY = "MSG_DSC";
    public static final String MSG_HELP_ID_KEY = "MSG_HID";

    ////// CODES ///////////////////////////////////////////////////////////
    protected static final int BASE_CODE = 100;

    ////// STATUSES ////////////////////////////////////////////////////////
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FATAL = 3;


    /**
     * Any int is stored as given; it is not checked against the levels above.
     */
    public void setStatus(int status)
    {
        putInt(STATUS_KEY, status);
    }
    /**
     * Reads with STATUS_ERROR (2) as the default, so a message without a status reads as an error,
     * not as STATUS_OK.
     */
    public int getStatus()
    {
        return getInt(STATUS_KEY, STATUS_ERROR);
    }
}
