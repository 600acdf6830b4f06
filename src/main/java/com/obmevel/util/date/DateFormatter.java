/*
 * Formats dates, times, timestamps and millisecond durations as text with fixed patterns. Each
 * instance holds its own SimpleDateFormat objects, which use the default time zone and locale.
 * These objects keep mutable state, so callers sharing one instance across threads must
 * synchronize. Every Date method returns null for a null date.
 */
package com.obmevel.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{

   private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
   private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
   private SimpleDateFormat timeMillisFormatter = new SimpleDateFormat("HH:mm:ss.SSS");


   /**
    * ts is milliseconds since the epoch and is shown to whole seconds.
    */
   public String formatMillis(long ts)
   {
      return format(new Date(ts));
   }


   public String format(Date date)
   {
      if (date == null) return null;
      return formatter.format(date);
   }


   public String formatTimestamp(Date date)
   {
      if (date == null) return null;
      return timestampFormatter.format(date);
   }


   public String formatDate(Date date)
   {
      if (date == null) return null;
      return dateFormatter.format(date);
   }


   public String formatTime(Date date, boolean withMillis)
   {
      if (date == null) return null;
      // withMillis picks the pattern that ends in .SSS.
      return (withMillis ? timeMillisFormatter : timeFormatter).format(date);
   }


   public String formatDuration(long ms)
   {
      return formatDuration(ms, false);
   }


   /**
    * "[Nd ]HH:mm:ss", with ".SSS" when withMillis is set; a negative duration counts as 0.
    */
   public String formatDuration(long ms, boolean withMillis)
   {
      if (ms < 0) ms = 0;
      // Each unit is taken from the total and then reduced modulo the next larger unit. For
      // ms=90061001: days=1, hours=25%24=1, minutes=1501%60=1, seconds=90061%60=1, millis=1, so
      // the result is "1d 01:01:01.001".
      long days = ms / 86400000L;
      long hours = (ms / 3600000L) % 24;
      long minutes = (ms / 60000L) % 60;
      long seconds = (ms / 1000L) % 60;
      String ret = (days > 0) ? days + "d " : "";
      ret += String.format("%02d:%02d:%02d", hours, minutes, seconds);
      if (withMillis) ret += String.format(".%03d", ms % 1000);
      return ret;
   }

}
