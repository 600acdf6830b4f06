/*
 * Interface holding only constant fields for the web client: service state codes, error codes, key
 * and parameter names, paths, a timeout, and severity and bandwidth levels. Any class can refer to
 * them as ServiceConstants.NAME.
 */
package com.obmevel.client.web;

public interface ServiceConstants
{
    /**
     * State codes run from 0 through 5 with no gaps. Only stopped, running and timed-out have
     * string forms below.
     */
    public static final int STATE_STOPPED_CODE = 0;
    public static final int STATE_RUNNING_CODE = 1;
    public static final int STATE_TIMED_OUT_CODE = 2;
    public static final int STATE_STARTING_CODE = 3;
    public static final int STATE_STOPPING_CODE = 4;
    public static final int STATE_ERROR_CODE = 5;

    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_RUNNING = "RUNNING";
    /**
     * The timed-out string has no underscore, unlike its constant name.
     */
    public static final String STATE_TIMED_OUT = "TIMEDOUT";

    /**
     * A bare number with no unit attached in this interface.
     */
    public static final int RESPONSE_TIMEOUT = 600;

    /**
     * Each error code's value equals the number in its name, from 20 to 26.
     */
    public static final int ERROR_CODE_20 = 20;
    public static final int ERROR_CODE_21 = 21;
    public static final int ERROR_CODE_22 = 22;
    public static final int ERROR_CODE_23 = 23;
    public static final int ERROR_CODE_24 = 24;
    public static final int ERROR_CODE_25 = 25;
    public static final int ERROR_CODE_26 = 26;

    /**
     * Key constants whose string values match their own constant names.
     */
    public static final String WC_SERVER_ADDRESS = "WC_SERVER_ADDRESS";
    public static final String WC_SERVER_PORT = "WC_SERVER_PORT";

    public static final String WS_STATUS_ID = "WS_STATUS_ID";
    public static final String WS_STATUS_MSG = "WS_STATUS_MSG";
    public static final String WS_STATUS_MSG_DESC = "WS_STATUS_MSG_DESC";
    public static final String WS_STATUS_MSG_HELP_ID = "WS_STATUS_MSG_HELP_ID";

    public static final String WS_SCHEME_BANDWIDTH = "WS_SCHEME_BANDWIDTH";
    public static final String WS_SCHEME_LABEL = "WS_SCHEME_LABEL";
    public static final String WS_SCHEME_ADVERT_LABEL = "WS_SCHEME_ADVERT_LABEL";
    public static final String WS_SCHEME_ADVERT_URL = "WS_SCHEME_ADVERT_URL";

    /**
     * A path only; a host must come before it to form a full address.
     */
    public static final String SERVERS_PATH                 = "/public/get_servers.jsp";

    /**
     * These hold the same parameter strings that WebUrlBuilder puts into its query strings.
     */
    public static final String USER_NAME_PARAM             = "user_name";
    public static final String USER_PASSWORD_PARAM         = "user_password";
    public static final String VIRTUAL_PORT_PARAM          = "virtual_port";

    /**
     * Scheme and host with no trailing slash, so a path that starts with a slash, such as
     * HELP_DISPATCHER_PATH, can be appended directly.
     */
    public static final String BASE_URL = "http://client.app.example";
    public static final String HELP_DISPATCHER_PATH         ="/help/dispatcher";

    public static final String PRODUCT_PARAM                ="product";
    public static final String PRODUCT_VERSION_PARAM        ="product_version";
    public static final String HELP_ID_PARAM                ="help_id";

    public static final String EMID_PARAM                   ="emid";
    public static final String EMUID_PARAM                  ="emuid";

    public static final String REPORT_ACCOUNT_PARAM         ="reportAccount";
    public static final String REPORT_SUBJECT_PARAM         ="reportSubject";
    public static final String REPORT_SENDER_PARAM          ="reportSender";
    public static final String REPORT_VERSION_PARAM         ="reportVersion";
    public static final String REPORT_DESCRIPTION_PARAM     ="reportDescription";

    /**
     * Same string as WebUrlBuilder.REQ_RES_PARAM.
     */
    public static final String REQ_RES_PARAM        = "reqRes";


    public static final String USER_VERSION_PARAM                        = "usrVer";
    public static final String LAST_WC_VERSION_PARAM                     = "resLastWCVer";

    public static final String VERSION_NAME = "verName";
    public static final String VERSION_DATE = "verDate";
    public static final String VERSION_MAX  = "verMax";
    public static final String VERSION_MIN  = "verMin";
    public static final String VERSION_BUILD = "verBuild";
    public static final String VERSION_COMPATIBLE = "verCompatible";

    /**
     * Severity rises with the number: info is 1, warning 2, error 3.
     */
    public static final int SEVERITY_INFO = 1;
    public static final int SEVERITY_WARNING = 2;
    public static final int SEVERITY_ERROR = 3;

    /**
     * Bandwidth levels rise the same way, from low at 1 to high at 3.
     */
    public static final int BANDWIDTH_LOW = 1;
    public static final int BANDWIDTH_MEDIUM = 2;
    public static final int BANDWIDTH_HIGH = 3;
}
