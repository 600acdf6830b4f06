/*
 * Runs a thread that calls NetworkAdapterHook.getNetworkAdapters() over and over, printing each
 * exception and carrying on so the loop never stops on an error.
 */
package app.demo;

import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.NetworkAdapterHook;

public class AdapterLeakThread extends Thread
{
    @Override
    public void run()
    {
        System.out.println("LeakTest.run() BEG");

        NetworkAdapter[] networkAdapterAry = new NetworkAdapter[10];
        for(int i=0; i<networkAdapterAry.length; i++)
        {
            networkAdapterAry[i] = new NetworkAdapter();
        }

        // No exit condition, so the thread keeps calling until the process ends.
        for(;;)
        {
            try
            {
                NetworkAdapterHook.getNetworkAdapters();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    public static void main(String[] args) throws Exception
    {
        // The bound of 1 starts exactly one thread; raising it starts that many looping threads at
        // once.
        for(int i=0;i<1;i++)
        {
            (new AdapterLeakThread()).start();
        }
    }
}
