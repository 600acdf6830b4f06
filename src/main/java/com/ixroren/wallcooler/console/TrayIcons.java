/*
 * Derives the console's status text and tray icon from the account state and the session's
 * connections. getTrayIcon picks an icon path from the agent connection and the status code; only
 * status 4 with at least one connection uses computeBandwidth and getRunIconPath to choose one of
 * eight run icons by the share of the maximum bandwidth in use.
 */
package com.ixroren.wallcooler.console;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.ByteFormatter;
import com.obmevel.util.Diagnostics;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.core.connection.ConnectionRegistry;
import com.ixroren.wallcooler.console.account.AccountDisplay;

import javax.swing.ImageIcon;

/**
 * Handles tray icons for the console.
 *
 */
public class TrayIcons {	
	
    /**
     * Both the summed bandwidth and the maximum are multiplied by this factor, so their ratio is
     * unchanged; only the 1024*1024 cap in getRunIconPath sees the scaled maximum.
     */
    private static final int BYTE_SCALE = 8;  
	/**
	 * Retrieves the current status text
	 * 
	 * @return Current status
	 */
	public static String getStatusText() {
	    return AccountDisplay.getStatusText(WallCoolerConsoleManager.getServiceState().getStatus());    
	}
	    
    public static int computeBandwidth() {  
        ConnectionRegistry model = WallCoolerConsoleManager.getSessionModel();
        int nCount = model.getConnectionCount();
        int bdth = 0;
        // Adds the values at indices 0 and 1 of each connection's stats; the loop stops at the
        // first null connection, and connections without stats add nothing.
        for (int i = 0; i < nCount; i++) {
            Connection conn = model.getConnection(i);
            if (conn == null) {
                break;
            }
            HeartbeatStats stats = conn.getStats();
            if (stats != null) {
                bdth += stats.getBandwidth(0) * TrayIcons.BYTE_SCALE;
                bdth += stats.getBandwidth(1) * TrayIcons.BYTE_SCALE;
            }
        }
        return bdth;
    }
    
    
    /********************************************************************
     * Gets the total # of items to be reported
     * 
     * @return Total # of items
     ********************************************************************/
    public static int getItemCount() {
        ConnectionRegistry model = WallCoolerConsoleManager.getSessionModel();
        return model.getConnectionCount();   
    }
	
	/**
	 * Get the correct icon to be displayed, based on the state of the application
	 * 
	 * @return Tray icon
	 */
	public static ImageIcon getTrayIcon() {  
        AccountManager service = WallCoolerConsoleManager.getInstance().getRpcClient().getAccount();
        String path = "icons/wallcooler/tray_signedout";
        int serviceState = 0;
        // A disconnected agent gets its own icon; connected status codes 0 and 1 show the
        // signed-out icon, 3 signed-in and 2 signed-in with error, and any code other than these
        // and 4 keeps the signed-out default.
        if (!service.isAgentConnected()) {
            path = "icons/wallcooler/tray_jmxout";
        }
        else {
            serviceState = service.getStatus();
            if (serviceState == 0) {
                path = "icons/wallcooler/tray_signedout";
            }
            else if (serviceState == 1) {
                path = "icons/wallcooler/tray_signedout";
            }
            else if (serviceState == 3) {
                path = "icons/wallcooler/tray_signedin";
            }
            else if (serviceState == 2) {
                path = "icons/wallcooler/tray_signedin_error";
            }
            else if (serviceState == 4) {
                int bdth = TrayIcons.computeBandwidth();                        
                int items = TrayIcons.getItemCount();                
                // With no connections the plain signed-in icon is used, so bandwidth is turned
                // into a run icon only when there are connections.
                if (items <= 0) {
                    path = "icons/wallcooler/tray_signedin";
                }
                else {
                    path = getRunIconPath(bdth, service.getMaxBandwidth() * TrayIcons.BYTE_SCALE);
                }
                
            }
        }
        
        return Icons.getIcon(path, "small");
    }
	
	private static String getRunIconPath(int bdth, int maxBdth) {
	    
	    // A maximum outside 1..1048576 is set to 1048576. Example: bdth 614400 gives denom 174762
	    // and 614400/174762 ≈ 3.52, rounded up to tray_run_4; zero gives tray_run_0, and bdth
	    // equal to the maximum gives just over 6 because denom is truncated, so tray_run_7, the
	    // cap.
	    if ((maxBdth <= 0) || (maxBdth > 1024 * 1024)) {
	        maxBdth = 1024 * 1024;
	    }
	    
	    int iconCount = 8;
	    int denom = maxBdth / 6;
	    int iconNo = (int)Math.ceil(((double)bdth/(double)denom));
	    if (iconNo >= iconCount) {
	        iconNo = iconCount - 1;
	    }
	    
	    return "icons/wallcooler/tray_run_" + iconNo;

	}
	
	// Logs the run icon chosen for a sample bandwidth
	public static void main(String[] args) {	    
	    // Traces the example above: 600 KiB of a 1 MiB maximum logs tray_run_4.
	    int bdth = 600 * 1024;
	    int maxBdth = 1024 * 1024;	    
	    ByteFormatter format = new ByteFormatter();
	    Diagnostics.log("Icon for Bdth=" + format.format(bdth) + " MaxBdth=" + format.format(maxBdth) + " is:" + getRunIconPath(bdth, maxBdth));
	}	
}
