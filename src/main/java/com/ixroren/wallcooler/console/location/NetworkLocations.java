/*
 * Maps the three integer location codes (HOME, OFFICE, LAPTOP) to display names and icons, and
 * turns a code into a ListEntry whose key is the code's decimal string and whose value is the code
 * itself. getLocationIconWithLock overlays a password or empty marker on a location icon, and
 * getNetworkLabel joins a device's two names into one label. A code other than the three gives a
 * null icon and an empty name.
 */
package com.ixroren.wallcooler.console.location;

import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.remote.list.ListEntry;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class NetworkLocations {
    public static final int HOME = 0;
    public static final int OFFICE = 1;
    public static final int LAPTOP = 2;


    public static ListEntry createLocationItem(final int location) {
        return createLocationItem(location, "small");
    }

    public static ListEntry createLocationItem(final int location, final String size) {
        // The key is the code as text, so OFFICE gives "1"; NetworkSettingsPanel selects entries
        // with the same "" + type form.
        ListEntry item = new ListEntry("" + location);
        item.setIcon(getLocationIcon(location, size));
        item.setTitle(getLocationName(location));
        // Stored as an autoboxed Integer, which NetworkSettingsPanel casts back when applying
        // settings.
        item.setValue(location);

        return item;
    }

    public static ImageIcon getLocationIcon(final int location, final String size) {
        ImageIcon locationIcon = null;

        if(location == HOME)
            locationIcon = Icons.getIcon("icons/vpn/location_home", size);

        else if(location == LAPTOP)
            locationIcon = Icons.getIcon("icons/vpn/location_mobile", size);

        else if(location == OFFICE)
            locationIcon = Icons.getIcon("icons/vpn/location_office", size);

        return locationIcon;
    }

    public static ImageIcon getLocationIconWithLock(final int location,
                                                    final boolean isPasswordSet,
                                                    final String size) {
        ImageIcon result = null;

        ImageIcon locationIcon = getLocationIcon(location, size);
        // The lock marker is always fetched at "small", whatever size was asked for the location
        // icon.
        ImageIcon lockIcon = Icons.getIcon(isPasswordSet?"icons/vpn/password":"icons/vpn/empty", "small");

        // Returns null when either icon is missing, as for an unknown location code.
        if(locationIcon != null && lockIcon != null) {
            result = Icons.getOverlayIcon(locationIcon, lockIcon, SwingConstants.SOUTH_EAST);
        }
        return result;
    }

    public static String getLocationName(final int location) {
        String locationName = "";
        if(location == HOME)
            locationName = "Home Network";

        else if(location == LAPTOP)
            locationName = "Laptop";

        else if(location == OFFICE)
            locationName = "Office Network";

        return locationName;
    }

    public static String getNetworkLabel(final DeviceInfo network) {
        String networkLabel = "";

        // The device must be non-null; only its two names are read.
        String primaryName = network.getName();
        String secondaryName = network.getPcName();

        // Both names give "Name (PcName)"; only one gives that name alone; neither leaves the
        // empty string.
        if(primaryName != null) {
            if(secondaryName != null)
                networkLabel = primaryName + " (" + secondaryName + ")";
            else
                networkLabel = primaryName;
        } else if(secondaryName != null) {
            networkLabel += secondaryName;
        }

        return networkLabel;
    }

}
