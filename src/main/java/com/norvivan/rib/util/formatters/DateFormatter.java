package com.norvivan.rib.util.formatters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is a simple wrapper to Java's SimpleDateFormat which provides
 * Thread access protection to the date formatting logic by keeping one
 * formatter per thread.
 * 
 */
public final class DateFormatter
       {
   /**
    * The date pattern.
    */
   private String pattern;

   /**
    * Indicator if a date should be leniently parsed.
    */
   private boolean lenient;

   /**
    * The work horse.
    */
   private final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
      /*
       * (non-Javadoc)
       * 
       * @see java.lang.ThreadLocal#initialValue()
       */
      protected DateFormat initialValue() {
         DateFormat sdf = new SimpleDateFormat(pattern);

         // Store the lenient setting in the new formatter.
         sdf.setLenient(lenient);

         return sdf;
      }
   };

   /**
    * Incremented whenever the pattern or the lenient setting changes.
    */
   private volatile int version;

   /**
    * The settings version each thread's formatter was last aligned with.
    */
   private final ThreadLocal<Integer> formatterVersion = new ThreadLocal<Integer>() {
      protected Integer initialValue() {
         return Integer.valueOf(-1);
      }
   };

   /**
    * Constructor with default parsing format.
    * 
    * @param pattern
    *           The date pattern.
    */
   public DateFormatter(String pattern) {
      this(pattern, true);
   }

   /**
    * Constructor with assignable parsing format.
    * 
    * @param pattern
    *           The date pattern.
    * @param lenient
    *           indicator.
    */
   public DateFormatter(String pattern,
                        boolean lenient) {
      this.pattern = pattern;
      this.lenient = lenient;
   }

   /**
    * Support the static factory constructors.
    * 
    * @param df
    *           The JDK's DateFormat.
    * @param lenient
    *           indicator.
    */
   private DateFormatter(DateFormat df,
                         boolean lenient) {
      this.lenient = lenient;

      // Store the lenient setting in the new formatter.
      df.setLenient(lenient);

      formatter.set(df);
      formatterVersion.set(Integer.valueOf(version));

      if (df instanceof SimpleDateFormat) {
         pattern = ((SimpleDateFormat) df).toLocalizedPattern();
      }
   }

   /**
    * Returns this thread's formatter, aligned with the current settings.
    */
   private DateFormat getFormatter() {
      DateFormat df = formatter.get();
      if (formatterVersion.get().intValue() != version) {
         synchronized (this) {
            if (df instanceof SimpleDateFormat) {
               ((SimpleDateFormat) df).applyPattern(pattern);
            }
            df.setLenient(lenient);
            formatterVersion.set(Integer.valueOf(version));
         }
      }
      return df;
   }

   /**
    * Format a date.
    * 
    * @param theDate
    *           The date to format.
    * @return The formatted date.
    */
   public String format(Date theDate) {
      return getFormatter().format(theDate);
   }

   /**
    * Format an object.
    * 
    * @param obj
    *           The object to format.
    * @return The formatted object.
    */
   public String format(Object obj) {
      return getFormatter().format(obj);
   }

   /**
    * Parse a date.
    * 
    * @param theDate
    *           The date to parse.
    * @return The parsed date.
    * @throws ParseException
    */
   public Date parse(String theDate) throws ParseException {
      return getFormatter().parse(theDate);
   }

   /**
    * Allow the parsing pattern to be modified.
    * 
    * @param pattern
    *           The String pattern for SimpleDateFormat.
    */
   public synchronized void applyPattern(String pattern) {
      this.pattern = pattern;
      version++;
      DateFormat df = formatter.get();

      if (df instanceof SimpleDateFormat) {
         ((SimpleDateFormat) df).applyPattern(pattern);
      } else {
         DateFormat newDf = new SimpleDateFormat(pattern);

         newDf.setLenient(df.isLenient());
         newDf.setCalendar(df.getCalendar());
         newDf.setNumberFormat(df.getNumberFormat());
         newDf.setTimeZone(df.getTimeZone());

         formatter.set(newDf);
      }
   }

   /**
    * Sets the lenient setting used for parsing the date/time string.
    * 
    * @param lenient
    *           The lenient setting to use.
    */
   public synchronized void setLenient(boolean lenient) {
      this.lenient = lenient;
      version++;
      formatter.get().setLenient(lenient);
   }

   /**
    * Returns a default date formatter with lenient enabled.
    * 
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getDateInstance() {
      return new DateFormatter(DateFormat.getDateInstance(), true);
   }

   /**
    * Returns a date formatter.
    * 
    * @param lenient
    *           The setting for whether lenient parsing is turned on or off.
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getDateInstance(boolean lenient) {
      return new DateFormatter(DateFormat.getDateInstance(), lenient);
   }

   /**
    * Returns a default date/time formatter with lenient enabled.
    * 
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getDateTimeInstance() {
      return new DateFormatter(DateFormat.getDateTimeInstance(), true);
   }

   /**
    * Returns a date/time formatter.
    * 
    * @param lenient
    *           The setting for whether lenient parsing is turned on or off.
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getDateTimeInstance(boolean lenient) {
      return new DateFormatter(DateFormat.getDateTimeInstance(), lenient);
   }

   /**
    * Returns a default date/time formatter with lenient enabled.
    * 
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getInstance() {
      return new DateFormatter(DateFormat.getInstance(), true);
   }

   /**
    * Returns a date/time formatter.
    * 
    * @param lenient
    *           The setting for whether lenient parsing is turned on or off.
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getInstance(boolean lenient) {
      return new DateFormatter(DateFormat.getInstance(), lenient);
   }

   /**
    * Returns a default time formatter with lenient enabled.
    * 
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getTimeInstance() {
      return new DateFormatter(DateFormat.getTimeInstance(), true);
   }

   /**
    * Returns a time formatter.
    * 
    * @param lenient
    *           The setting for whether lenient parsing is turned on or off.
    * @return A DateFormatter with a default native date parsing.
    */
   public static DateFormatter getTimeInstance(boolean lenient) {
      return new DateFormatter(DateFormat.getTimeInstance(), lenient);
   }

}
