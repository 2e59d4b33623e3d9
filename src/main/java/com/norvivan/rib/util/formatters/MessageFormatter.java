package com.norvivan.rib.util.formatters;

import java.util.Locale;
import java.text.MessageFormat;

/**
 * This class is a simple wrapper to Java's MessageFormat which provides Thread
 * access protection to the message formatting logic by keeping one formatter
 * per thread.
 * 
 */
public final class MessageFormatter {
   /**
    * The work horse.
    */
   private final ThreadLocal<MessageFormat> formatter = new ThreadLocal<MessageFormat>(){
      /**
       * Creates the formatter for the current thread.
       */
      protected MessageFormat initialValue()
      {
         return new MessageFormat(pattern, locale);
      }
   };

   /**
    * The MessageFormat pattern.
    */
   private String pattern;

   /**
    * The Locale for the formatting.
    */
   private Locale locale;

   /**
    * Incremented whenever the pattern or the locale changes.
    */
   private int version;

   /**
    * The version the current thread's formatter was built from.
    */
   private final ThreadLocal<Integer> formatterVersion = new ThreadLocal<Integer>();

   // ------------------------------------------------------
   // Constructors
   // ------------------------------------------------------

   /**
    * Constructor with the default Locale.
    * 
    * @param formatString
    *           The message format pattern.
    */
   public MessageFormatter(String formatString) {
      this(formatString, Locale.getDefault());
   }

   /**
    * Constructor with a specified Locale.
    * 
    * @param pattern
    *           The message format pattern.
    * @param locale
    *           The Locale to use.
    */
   public MessageFormatter(String pattern, Locale locale) {
      this.pattern = pattern;
      this.locale = locale;
   }

   // ------------------------------------------------------
   // Public methods
   // ------------------------------------------------------

   /**
    * Format a message.
    * 
    * @param args
    *           The message arguments.
    * @return The formated String.
    */
   public String format(Object[] args) {
      return currentFormatter().format(args);
   }

   private synchronized MessageFormat currentFormatter() {
      Integer v = formatterVersion.get();
      if (v != null && v.intValue() == version) {
         return formatter.get();
      }
      MessageFormat mf = new MessageFormat(pattern, locale);
      formatter.set(mf);
      formatterVersion.set(Integer.valueOf(version));
      return mf;
   }

   /**
    * Allow the formatting pattern to be modified.
    * 
    * @param pattern
    *           The message format pattern.
    */
   public synchronized void applyPattern(String pattern) {
      this.pattern = pattern;
      version++;
      (formatter.get()).applyPattern(pattern);
   }

   /**
    * Change the locale.
    * 
    * @param locale
    *           The Locale to use for the language to format.
    */
   public synchronized void setLocale(Locale locale) {
      this.locale = locale;
      version++;
      (formatter.get()).setLocale(locale);
   }

}
