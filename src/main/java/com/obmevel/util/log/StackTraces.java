/*
 * Returns the stack frame i levels above stackFrame itself, taken from a fresh Throwable's trace,
 * or null when the trace has no frame i; index 0 is stackFrame.
 */
package com.obmevel.util.log;

public class StackTraces
{

   static public synchronized StackTraceElement stackFrame(int i)
   {
      StackTraceElement ret = null;
      StackTraceElement[] elements = new Throwable().getStackTrace();
      if (i < elements.length)
      {
         ret = elements[i];
      }
      return ret;
   }

}
