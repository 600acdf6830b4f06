package com.obmevel.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{

   private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


   public String formatMillis(long ts)
   {
      return format(new Date(ts));
   }


   public String format(Date date)
   {
      if (date == null) return null;
      return formatter.format(date);
   }

}
