/*
 * Offers an instance run method that ignores its arguments and returns.
 */
package app.demo;

public class NoOpRunner
{
    public void run(String[] args)
    {
    }
}
