/*
 * Declares an empty public class with no members.
 */
package app.demo;

public class Placeholder
{
}
