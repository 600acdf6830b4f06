/*
 * Exercises the capture library from start to finish. It lists adapters three ways: into a
 * caller-filled array, as a returned array, and after IpConfig.update. It then opens the first
 * adapter found, captures on a background thread, switches filters for about a minute, and closes
 * the adapter. Each listing step catches and prints its own exception, so the later steps still
 * run. The capture thread and the filter loop share one NetworkAdapterHook, and the capture loop
 * checks hook.isOpen() on every pass.
 */
package app.demo;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.timer.ControlledThread;

import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.NetworkAdapterHook;
import net.obmevel.xjpcap.ipconfig.IpConfig;
import net.sourceforge.jpcap.B.L;
import net.sourceforge.jpcap.CapturePacketException;
import net.sourceforge.jpcap.InvalidFilterException;

public class AdapterProbe
{
    public static void main(String[] args) throws Exception
    {
        (new AdapterProbe()).runAdapterTests();
    }
    public void runAdapterTests() throws Exception
    {
        System.out.println("Load NetworkAdapter (Raw)...");
        try
        {
            // This form needs a preallocated array with filled slots. The returned count says how
            // many leading slots were written, so only those are printed.
            NetworkAdapter[] networkAdapterAry = new NetworkAdapter[10];
            for(int i=0; i<networkAdapterAry.length; i++)
            {
                networkAdapterAry[i] = new NetworkAdapter();
            }
            int cnt = NetworkAdapterHook.getNetworkAdapters(networkAdapterAry);
            System.out.println(cnt+" NetworkAdapter found.");
            for(int i=0; i<cnt; i++)
            {
                NetworkAdapter item = networkAdapterAry[i];
                System.out.println(item.toString());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        System.out.println("");
        System.out.println("Load NetworkAdapter (Updated)...");
        try
        {
            // This form sizes the array itself, so its length is the adapter count.
            NetworkAdapter[] networkAdapterAry = NetworkAdapterHook.getNetworkAdapters();
            System.out.println(networkAdapterAry.length+" NetworkAdapter found.");
            for(int i=0; i<networkAdapterAry.length; i++)
            {
                NetworkAdapter item = networkAdapterAry[i];
                System.out.println(item.toString());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        System.out.println("");
        System.out.println("Load NetworkAdapter (Ipconfig)...");

        // Declared outside the try so the open step below can use the adapters from this pass. It
        // stays null if getNetworkAdapters throws.
        NetworkAdapter[] networkAdapterAry = null;
        try
        {
            networkAdapterAry = NetworkAdapterHook.getNetworkAdapters();
            IpConfig.update(networkAdapterAry);
            System.out.println(networkAdapterAry.length+" NetworkAdapter found.");
            for(int i=0; i<networkAdapterAry.length; i++)
            {
                NetworkAdapter item = networkAdapterAry[i];
                System.out.println(item.toString());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Stop when listing failed or found nothing, since every step below indexes element 0.
        if(networkAdapterAry==null || networkAdapterAry.length==0) return;

        NetworkAdapterHook hook = new NetworkAdapterHook();

        // The same beg is passed to logStart and logEnd so the pair can report how long the open
        // took. The close and each setFilter are timed the same way.
        long beg = System.currentTimeMillis();
        Diagnostics.logStart("Open Adapter: "+networkAdapterAry[0].getDescription(), beg);
        hook.open(networkAdapterAry[0].getName());
        Diagnostics.logEnd("Open Adapter: "+networkAdapterAry[0].getDescription(), beg);
        (new HookCapture(hook)).start();

        // The two 5000 ms sleeps let capture run without a new filter before and after the filter
        // loop.
        Diagnostics.sleep(5000);

        applyFilters(hook, 1000);

        Diagnostics.sleep(5000);

        beg = System.currentTimeMillis();
        Diagnostics.logStart("Close Adapter: "+networkAdapterAry[0].getDescription(), beg);
        // Closing happens while the capture thread may still be inside its loop, which checks
        // hook.isOpen() before each capture.
        hook.close();
        Diagnostics.logEnd("Close Adapter: "+networkAdapterAry[0].getDescription(), beg);
        Diagnostics.log("Adapter Closed: ID="+hook.getID());
    }
    private static final String[] FILTERS = {"tcp", "udp", "arp", "ip"};
    /**
     * Sets 60 filters in turn, picking FILTERS by index modulo 4 (i=5 gives udp) and sleeping
     * delay ms after each one. With delay 1000 the loop lasts at least a minute. A rejected filter
     * is logged and the loop moves on.
     */
    public void applyFilters(NetworkAdapterHook hook, int delay)
    {
        for(int i=0; i<60; i++)
        {
            String filter = FILTERS[i%(FILTERS.length)];
            long beg = System.currentTimeMillis();
            try
            {
                Diagnostics.logStart("SetFilter ("+filter+")", beg);
                hook.setFilter(filter, true);
                Diagnostics.logEnd("SetFilter ("+filter+")", beg);
            }
            catch(InvalidFilterException ex)
            {
                Diagnostics.log("SetFilter ("+filter+") Failed:"+ex.getMessage());
            }
            Diagnostics.sleep(delay);
        }
    }
    /**
     * Inner thread that captures packets from the shared hook and logs each one.
     */
    class HookCapture extends ControlledThread
    {
        private NetworkAdapterHook hook = null;
        public HookCapture(NetworkAdapterHook hook)
        {
            this.hook = hook;
        }
        @Override
        public void execute()
        {
            Diagnostics.log("Start Capture");
            try
            {
                // Both conditions are checked before every capture, so stopping the thread or
                // closing the hook ends the loop on the next pass.
                while(isRunning() && hook.isOpen())
                {
                    Diagnostics.logStart("Capture",System.currentTimeMillis());
                    L packet = hook.capturePacket();
                    Diagnostics.log("Packet Received: "+packet);
                }
            }
            catch(CapturePacketException ex)
            {
                // An exception raised after the thread was stopped is dropped; only failures while
                // still running are printed.
                if(isRunning())
                {
                    ex.printStackTrace();
                }
            }
            Diagnostics.log("Stop Capture");
        }
    }
}
