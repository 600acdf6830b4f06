/*
 * Builds request URLs for the web client. Most public methods return only a path plus query
 * string, built by buildQuery. dispatcherUrl goes through buildFullUrl, which adds the http scheme
 * and a host with the service as a prefix. Parameter names and values are passed as two parallel
 * arrays, and only the values are URL-encoded as UTF-8.
 */
package com.obmevel.client.web;

import com.obmevel.util.StringPadder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WebUrlBuilder
{
    public static final String HOST = "client.app.example";
    public static final String SERVICE = "service";

    public static final String HELP = "help";
    public static final String WEB = "web";

    public static final String SIGN_ON_PATH             = "/SignOn";
    public static final String FETCH_SERVER_PATH        = "/FetchAvailableServer";

    public static final String DISPATCHER_PATH              ="/dispatcher";
    public static final String GET_INFO_PATH                ="/GetInfo";

    public static final String USER_NAME_PARAM    = "user_name";
    public static final String USER_PASSWORD_PARAM    = "user_password";
    public static final String VIRTUAL_PORT_PARAM    = "virtual_port";

    public static final String PRODUCT_PARAM    = "product";
    public static final String PRODUCT_VERSION_PARAM      = "product_version";
    public static final String HELP_ID_PARAM    = "help_id";
    public static final String REQ_RES_PARAM    = "reqRes";


    /**
     * Puts the service in front of the host as a subdomain: buildUrl("h", "help") gives "help.h".
     * No scheme is added here.
     */
    public static String buildUrl(String host, String service)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(service);
        sb.append(".");
        sb.append(host);

        return sb.toString();
    }
    /**
     * Returns a relative path and query with no host, so the caller must supply the server.
     */
    public static String signOnUrl(String userName, String password, String version)
    {
        return buildQuery(SIGN_ON_PATH,
                            new String[]{ USER_NAME_PARAM, USER_PASSWORD_PARAM, PRODUCT_VERSION_PARAM },
                            new String[]{ userName, password, version }
                        );
    }
    /**
     * The int port becomes its decimal text, so port 8080 is sent as the string 8080.
     */
    public static String fetchServersUrl(String userName, String password, int port)
    {
        return buildQuery(FETCH_SERVER_PATH,
                        new String[]{ USER_NAME_PARAM, USER_PASSWORD_PARAM, VIRTUAL_PORT_PARAM },
                        new String[]{ userName, password, ""+port }
                    );

    }
    public static String getInfoUrl(String reqRes)
    {
        return buildQuery(GET_INFO_PATH,
                        new String[]{ REQ_RES_PARAM },
                        new String[]{ reqRes }
                    );
    }
    /**
     * The only builder in this class that returns a complete URL; it always uses the help service.
     */
    public static String dispatcherUrl(String host, String product, String productVersion, String helpId)
    {
        return buildFullUrl(host,
                            HELP, DISPATCHER_PATH,
                            new String[]{ PRODUCT_PARAM, PRODUCT_VERSION_PARAM, HELP_ID_PARAM },
                            new String[]{ product, productVersion, helpId }
                        );
    }
    private static String buildFullUrl(String host, String service,
                                       String path, String[] paramNameAry,
                                        String[] paramValueAry)
    {
        // If StringPadder.trimToNull gives null for the host, the default HOST is used instead.
        if(StringPadder.trimToNull(host)==null)
        {
            host = HOST;
        }
        String uri = "http://"+buildUrl(host, service);
        uri += buildQuery(path, paramNameAry, paramValueAry);
        return uri;
    }
    /**
     * Appends ? to the path, then joins name=value pairs with &. The ? is always added, so null
     * arrays or arrays of unequal length give just the path plus ?, with every parameter dropped.
     * For example, getInfoUrl("a b") gives /GetInfo?reqRes=a+b, because URLEncoder turns a space
     * into +.
     */
    private static String buildQuery(String path, String[] paramNameAry,
                                        String[] paramValueAry)
    {
        String query = path+"?";
        if((paramNameAry!=null)&&(paramValueAry!=null))
        {
            if(paramNameAry.length==paramValueAry.length)
            {
                for(int i=0; i<paramNameAry.length; i++)
                {
                    if(i>0)
                    {
                        query += "&";
                    }
                    String paramName = paramNameAry[i];
                    String paramValue = paramValueAry[i];
                    // String.valueOf turns a null value into the text null instead of throwing.
                    // Parameter names are appended without encoding.
                    query += paramName+"="+URLEncoder.encode(String.valueOf(paramValue), StandardCharsets.UTF_8);
                }
            }
        }
        return query;
    }
    public static void main(String[] args)
    {
    }
}
