/*
 * PublishConfig request that carries device info and user permissions as nested profiles. Setters
 * store the given objects. Getters build fresh DeviceInfo or UserPermissions copies from what is
 * stored and return null when the key holds no profile.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.DeviceInfo;

public class PublishConfigRequest extends UserRequest
{
    public static final String PUBLISH_CONFIG_COMMAND = "PublishConfig";

    public static final String CONFIG_INFO_KEY = "CINFO";
    public static final String CONFIG_PERMISSIONS_KEY = "CPERMS";

    public PublishConfigRequest()
    {
        super();
        // Subclasses call this constructor first and then overwrite the account type, as
        // OpenAdminConnectionRequest does.
        setAccountType(PUBLISH_CONFIG_COMMAND);
    }
    public void setConfigInfo(DeviceInfo val)
    {
        putProfile(CONFIG_INFO_KEY, val);
    }
    public DeviceInfo getConfigInfo()
    {
        DeviceInfo info = null;
        AccountProfile accountProfile = getProfile(CONFIG_INFO_KEY);
        if(accountProfile!=null)
        {
            info = new DeviceInfo();
            info.copyFrom(accountProfile);
        }
        return info;
    }
    public void setConfigPermissions(UserPermissions val)
    {
        putProfile(CONFIG_PERMISSIONS_KEY, val);
    }
    public UserPermissions getConfigPermissions()
    {
        UserPermissions permissions = null;
        AccountProfile accountProfile = getProfile(CONFIG_PERMISSIONS_KEY);
        if(accountProfile!=null)
        {
            permissions = new UserPermissions();
            permissions.copyFrom(accountProfile);
        }
        return permissions;
    }

}
