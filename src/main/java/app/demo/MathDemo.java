/*
 * Prints 47, 47/4.0 = 11.75, and its ceiling cast to int, 12.
 */
package app.demo;

public class MathDemo
{
    public static void main(String[] args)
    {
        int i1 = 47;
        double i2 = i1/4.0;
        int i3 = (int)Math.ceil(i1/4.0);
        System.out.println("i="+i1+", i2="+i2+", i3="+i3);
    }
}
