/*
 * Entry point that only sleeps 600,000 ms and then returns.
 */
package app.demo;

public class DelayMain
{
    public static void main(String[] args) throws Exception
    {
        Thread.sleep(10 * 60 * 1000); // sleep for 10 min
    }
}
