/*
 * Entry point whose empty main returns at once.
 */
package app.demo;

public class NoOpMain
{
    public static void main(String[] args) throws Exception
    {
    }
}
