/*
 * PublishConfigRequest sent under the OpenAdminConnection command instead.
 */
package com.obmevel.client.web.message;

public class OpenAdminConnectionRequest extends PublishConfigRequest
{
    public static final String OPEN_ADMIN_CONNECTION_COMMAND = "OpenAdminConnection";

    public OpenAdminConnectionRequest()
    {
        super();
        // Replaces the PublishConfig type that the parent constructor just set.
        setAccountType(OPEN_ADMIN_CONNECTION_COMMAND);
    }
}
