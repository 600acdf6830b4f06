/*
 * Wraps a java.util.logging Logger to emit one-line activity records. Each record holds a message
 * followed by " | name=value" pairs, and carries the tag, the simple logger name and the source's
 * hash code as record parameters. Level-named methods (enter, exit, debug, trace, verbose, info,
 * warn) check the level and go through doLog. The log overloads call writeRecord directly. Both
 * paths end in writeRecord, which builds and logs the record and may echo an exception to
 * System.err. Static helpers format numbers, bytes, addresses, memory and elapsed time for use as
 * pair values. After deserialization the Logger is looked up again by name.
 */
package com.obmevel.util.log;

import com.obmevel.util.NumberUtil;
import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * IMPORTANT NOTE: THIS CLASS IS NOT THREAD SAFE
 */
public class ActivityLogger implements Serializable
{


   public static final String TIME_MS = "Time(ms)";
   public static final String STATUS = "Status";
   public static final String CONNECTION_ID = "ConnectionID";
   public static final String SOCKET_ID = "SocketID";
   public static final String DISPATCHER_ID = "DispatcherID";
   public static final String SOCKET_TYPE = "SocketType";
   public static final String USER = "User";
   public static final String ADMIN = "Admin";
   public static final String RECONNECT = "Reconnect";
   public static final String MEM_USED_MB = "MemUsed(MB)";
   public static final String QUEUE_SIZE = "QueueSize";
   public static final String VIRTUAL_PORT = "VirtualPort";
   public static final String TYPE = "Type";
   public static final String PARAM = "Param";
   public static final String INFO = "Info";

   // Not serializable: the logger's name is written instead (writeObject/readObject)
   private transient Logger logger = null;
   /**
    * The hash code of this object becomes each record's objectID, and null gives 0. The field is
    * not transient, so it is written during serialization and must be Serializable when set.
    */
   private Object source = null;
   /**
    * Shared by all instances. The pattern gives at least four integer digits and two decimals in
    * the default locale, so 3.14159 becomes 0003.14.
    */
   private static MessageFormat numberFormat = new MessageFormat("{0,number,0000.00}");


   public ActivityLogger()
   {
      // Frame 0 is StackTraces.stackFrame and frame 1 is this constructor, so frame 2 is the code
      // that ran new ActivityLogger(). The logger is named after that code's class.
      this(StackTraces.stackFrame(2).getClassName());
   }


   public ActivityLogger(Class c)
   {
      // The canonical name writes a nested class as a.Outer.Inner, unlike the a.Outer$Inner form
      // that the no-argument constructor gets from the stack.
      this(c.getCanonicalName());
   }

   public ActivityLogger(Object source)
   {
      this(source.getClass().getCanonicalName());
      // source is assigned after delegating, so only this constructor gives records an objectID
      // from a hash code instead of 0.
      this.source = source;
   }


   public ActivityLogger(String source)
   {
      // Logger.getLogger returns the logger already registered under this name if one exists, so
      // instances built with the same name share its level and handlers.
      logger = Logger.getLogger(source);
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.defaultWriteObject();
      // The name is written after the default fields; readObject reads it in the same order.
      out.writeObject(logger.getName());
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
      logger = Logger.getLogger((String) in.readObject());
   }


   private String formatMessage(String msg, String[] names, Object[] values)
   {
      // The message goes through StringPadder.pad with width 30 before any pairs are added.
      String ret = StringPadder.pad(msg, 30, false);

      if (names != null)
      {
         ret += formatPairs(names, values);
      }

      return ret;
   }


   private String formatPairs(String[] names, Object[] values)
   {
      String ret = "";
      // Pairs are dropped entirely unless both arrays exist and have equal length. A null name
      // prints only the value, and a null value prints only "name=". For example, names {"A",
      // null} with values {1, "x"} give " | A=1 | x".
      if (names != null && values != null && names.length == values.length)
      {
         for (int i = 0; i < names.length; i++)
         {
            ret += " | ";
            if (names[i] != null)
            {
               ret += names[i];
               ret += "=";
            }
            if (values[i] != null)
            {
               ret += values[i];
            }
         }
      }
      return ret;
   }

   static public String formatNumber(double num)
   {
      return numberFormat.format(new Object[]{num});
   }

   static public String formatBytes(byte[] b, int start, int end)
   {
      String ret = "[";

      for (int i = start; i < end; i++)
      {
         if (i > start) ret += "|";
         // & 0xff turns the signed byte into 0..255, so -1 becomes 255. Indexes run from start
         // inclusive to end exclusive.
         ret += NumberUtil.formatPadded(b[i] & 0xff, 2, false);
      }
      return ret + "]";
   }


   static public String formatAddress(InetAddress addr)
   {
      long iaddr = 0;
      // A null address is formatted as the long value 0.
      if (addr != null)
      {
         iaddr = IpAddress.bytesToLong(addr.getAddress());
      }
      return formatAddressLong(iaddr);
   }

   static public String formatAddressLong(long iaddr)
   {
      return StringPadder.pad(IpAddress.longToIp(iaddr), 15, false);
   }


   public static String formatInt(int i)
   {
      return formatIntDefault(i);
   }


   public static String formatIntWidth3(int i)
   {
      return NumberUtil.pad(i, 3);
   }


   public static String formatIntWidth6(int i)
   {
      return NumberUtil.pad(i, 6);
   }

   public static String formatIntWidth9(int i)
   {
      return NumberUtil.pad(i, 9);
   }


   public static String formatLongWidth10(long l)
   {
      return NumberUtil.pad(l, 10);
   }


   public static String formatIntDefault(int i)
   {
      return NumberUtil.format(i, true);
   }


   public static String formatIntWidth2(int i)
   {
      return NumberUtil.formatPadded(i, 2, true);
   }



   public static String formatIntWidth(int i, int width)
   {
      return NumberUtil.formatPadded(i, width, true);
   }



   public static String formatBoolean(boolean value)
   {
      // The trailing space makes both results five characters wide.
      return value ? "true " : "false";
   }


   public static String formatString(String value)
   {
      return value;
   }



   public static String formatMemUsed()
   {
      // Used heap is total minus free memory, divided by 1048576 with truncation, so 200.9 MB
      // shows as 200.
      return formatIntWidth3((int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576));
   }


   public static String formatThreadCount()
   {
      return formatIntWidth6(Thread.activeCount());
   }

   static public String formatElapsed(long start)
   {
      // start is a System.currentTimeMillis value. The difference is cast to int, so it wraps past
      // Integer.MAX_VALUE ms, which is about 24.8 days.
      return NumberUtil.pad((int) (System.currentTimeMillis() - start), 5);
   }


   private static String callerLocation()
   {
      // Frame 0 is stackFrame, 1 is this method, 2 is enter or exit, and 3 is the method that
      // called them; that method's name and line are reported.
      StackTraceElement ste = StackTraces.stackFrame(3);
      return ste.getMethodName() + "(Line " + ste.getLineNumber() + ")";
   }


   public static String simpleName(String name)
   {
      String ret = null;

      if (name != null)
      {
         int pos = name.lastIndexOf('.');
         // "a.b.C" gives "C", a name with no dot is returned whole, and null gives null.
         ret = name.substring(pos > -1 ? pos + 1 : 0);
      }

      return ret;
   }


   public static String packageName(String name)
   {
      String ret = null;

      if (name != null)
      {
         int pos = name.lastIndexOf('.');
         // "a.b.C" gives "a.b". With no dot, or a dot only at index 0 as in ".C", the whole name
         // is returned.
         if (pos > 0)
         {
            ret = name.substring(0, pos);
         } else ret = name;
      }

      return ret;
   }


   //
   // STATIC METHODS
   //


   static public void setLevel(String name, Level level)
   {
      // The level goes on the Logger registered under that name, so every ActivityLogger with that
      // name is affected.
      Logger lg = Logger.getLogger(name);
      lg.setLevel(level);
   }


   public boolean isLoggable(Level level)
   {
      return logger.isLoggable(level);
   }

   public void enter()
   {
      // Checking the level first avoids building arrays and walking the stack when FINER is off;
      // writeRecord checks the level again.
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, "Enter", callerLocation(), null, null);
      }
   }

   public void enter(String[] names, Object[] paramValues)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, "Enter", callerLocation(), names, paramValues);
      }
   }

   public void enter(String name, Object paramValue)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, "Enter", callerLocation(), new String[]{name}, new Object[]{paramValue});
      }
   }



   public void exit()
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, "Exit", callerLocation(), null, null);
      }
   }

   public void exit(long start)
   {
      if ( isLoggable(Level.FINER) )
      {
         // A String[] is accepted where Object[] is expected, and the elapsed time is logged as
         // text.
         doLog(Level.FINER, "Exit", callerLocation(), new String[]{"Time"}, new String[]{formatElapsed(start)});
      }
   }

   public void exit(Object rval)
   {
      if ( isLoggable(Level.FINER) )
      {
         // Concatenation turns a null result into "null".
         doLog(Level.FINER, "Exit", callerLocation(), new String[]{"Result"}, new String[]{rval + ""});
      }
   }

   public void exit(Object rval, long start)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, "Exit", callerLocation(), new String[]{"Time", "Result"}, new String[]{formatElapsed(start), rval +""});
      }
   }

   public void debug(String tag, String message)
   {
      if ( isLoggable(Level.FINE) )
      {
         // debug logs at FINE, trace at FINER and verbose at FINEST; none of them can attach an
         // exception.
         doLog(Level.FINE, tag, message, null, null);
      }

   }

   public void debug(String tag, String message, String name, Object value)
   {
      if ( isLoggable(Level.FINE) )
      {
         doLog(Level.FINE, tag, message, new String[]{name}, new Object[]{value});
      }
   }


   public void debug(String tag, String message, String[] names, Object[] values)
   {
      if ( isLoggable(Level.FINE) )
      {
         doLog(Level.FINE, tag, message, names, values);
      }
   }

   public void trace(String tag, String message)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, tag, message, null, null);
      }
   }



   public void trace(String tag, String message, String[] names, Object[] values)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, tag, message, names, values);
      }
   }


   public void trace(String tag, String message, String name, Object value)
   {
      if ( isLoggable(Level.FINER) )
      {
         doLog(Level.FINER, tag, message, new String[]{name}, new Object[]{value});
      }
   }

   public void verbose(String tag, String message)
   {
      if ( isLoggable(Level.FINEST) )
      {
         doLog(Level.FINEST, tag, message, null, null);
      }
   }


   public void verbose(String tag, String message, String name, Object value)
   {
      if ( isLoggable(Level.FINEST) )
      {
         doLog(Level.FINEST, tag, message, new String[]{name}, new Object[]{value});
      }
   }


   public void verbose(String tag, String message, String[] names, Object[] values)
   {
      if ( isLoggable(Level.FINEST) )
      {
         doLog(Level.FINEST, tag, message, names, values);
      }
   }

   public void info(String tag, String message)
   {
      if ( isLoggable(Level.INFO) )
      {
         doLog(Level.INFO, tag, message, null, null);
      }
   }


   public void info(String tag, String message, String name, Object value)
   {
      if ( isLoggable(Level.INFO) )
      {
         doLog(Level.INFO, tag, message, new String[]{name}, new Object[]{value});
      }
   }


   public void info(String tag, String message, String[] names, Object[] values)
   {
      if ( isLoggable(Level.INFO) )
      {
         doLog(Level.INFO, tag, message, names, values);
      }
   }

   public void warn(String tag, String message)
   {
      if ( isLoggable(Level.WARNING) )
      {
         doLog(Level.WARNING, tag, message, null, null);
      }
   }


   public void warn(String tag, String message, String name, Object value)
   {
      if ( isLoggable(Level.WARNING) )
      {
         doLog(Level.WARNING, tag, message, new String[]{name}, new Object[]{value});
      }
   }


   public void warn(String tag, String message, String[] names, Object[] values)
   {
      if ( isLoggable(Level.WARNING) )
      {
         doLog(Level.WARNING, tag, message, names, values);
      }
   }

   public void log(Level level, String tag, String message, Object[][] params)
   {
      if ( isLoggable(level) )
      {
         // Each row must hold at least two entries, a String name at [0] and a value at [1]; for
         // example {{"User","x"},{"QueueSize",3}}.
         String[] names = new String[params.length];
         Object[] values = new Object[params.length];

         for (int i = 0; i < params.length; i++)
         {
            names[i] = (String) params[i][0];
            values[i] = params[i][1];
         }

         log(level, tag, message, names, values);
      }
   }


   public void log(Level level, String tag, String message)
   {
      if ( isLoggable(level) )
      {
         // The log overloads pass isStackTraceEnabled=true unless a flag is given, except
         // log(level, tag, message, ex), which passes false.
         writeRecord(level, tag, message, null, null, null, true, 3);
      }
   }


   public void log(Level level, String tag, String message, String paramName, Object paramValue)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, new String[]{paramName}, new Object[]{paramValue}, null, true, 3);
      }
   }


   public void log(Level level, String tag, String message, Throwable ex)
   {
      if ( isLoggable(level) )
      {
         // With false, the exception is still echoed to System.err when it is a RuntimeException.
         writeRecord(level, tag, message, null, null, ex, false, 3);
      }
   }


   public void log(Level level, String tag, String message, Throwable ex, boolean isStackTraceEnabled)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, null, null, ex, isStackTraceEnabled, 3);
      }
   }


   public void log(Level level, String tag, String message, String paramName, Object paramValue, Throwable ex)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, new String[]{paramName}, new Object[]{paramValue}, ex, true, 3);
      }
   }

   public void log(Level level, String tag, String message, String paramName, Object paramValue, Throwable ex, boolean isStackTraceEnabled)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, new String[]{paramName}, new Object[]{paramValue}, ex, isStackTraceEnabled, 3);
      }
   }


   public void log(Level level, String tag, String message, String[] paramNames, Object[] paramValues)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, paramNames, paramValues, null, true, 3);
      }
   }


   public void log(Level level, String tag, String message, String[] paramNames, Object[] paramValues, Throwable ex)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, paramNames, paramValues, ex, true, 3);
      }
   }


   public void log(Level level, String tag, String message, String[] paramNames, Object[] paramValues, Throwable ex, boolean isStackTraceEnabled)
   {
      if ( isLoggable(level) )
      {
         writeRecord(level, tag, message, paramNames, paramValues, ex, isStackTraceEnabled, 3);
      }
   }


   //
   // UTILITY METHODS
   //


   private void doLog(Level level, String tag, String message, String[] paramNames, Object[] paramValues)
   {
      // doLog never passes an exception, so the stack trace flag has no effect on this path.
      writeRecord(level, tag, message, paramNames, paramValues, null, true, 4);
   }


   private void writeRecord(Level level, String tag, String message, String[] paramNames, Object[] paramValues, Throwable ex, boolean isStackTraceEnabled, int depth)
   {
      if ( isLoggable(level) )
      {
         long now = System.currentTimeMillis();
         // The record's text is the formatted message with its pairs, and its time is stamped once
         // so the record and any stderr echo match.
         LogRecord rec = new LogRecord(level, formatMessage(message, paramNames, paramValues));
         rec.setMillis(now);

         String className = simpleName(logger.getName());
         int objectID = source != null ? source.hashCode() : 0;

         // The tag, simple logger name and objectID are stored as parameters, not in the message
         // text, so a formatter can place them.
         rec.setParameters(new Object[]{tag, className, objectID});
         rec.setLoggerName(logger.getName());
         rec.setThrown(ex);

         logger.log(rec);

         // For example, a checked IOException passed with the flag false is not echoed, but an
         // IllegalStateException is echoed either way.
         if ( ex != null && (isStackTraceEnabled || ex instanceof RuntimeException))
         {
            System.err.println(ex.getMessage()+ " [" + new Date(now) + "]");
            ex.printStackTrace(System.err);
         }
      }
   }

}
