package com.norvivan.rib.util.formatters;

import java.text.DecimalFormat;

/**
 * This class is a simple wrapper to Java's DecimalFormat which provides Thread
 * access protection to the decimal formatting logic by keeping one formatter
 * per thread.
 * 
 */
public final class DecimalFormatter {
   /**
    * The work horse.
    */
   private final ThreadLocal<DecimalFormat> formatter = new ThreadLocal<DecimalFormat>(){
      /**
       * Creates the formatter for the current thread.
       */
      protected DecimalFormat initialValue() {
         return new DecimalFormat(pattern);
      }
   };

   /**
    * The number format pattern.
    */
   private volatile String pattern;

   /**
    * The pattern last applied to the current thread's formatter.
    */
   private final ThreadLocal<String> appliedPattern = new ThreadLocal<String>();

   /**
    * Returns the current thread's formatter, updated to the current pattern.
    * 
    * @return The formatter for the current thread.
    */
   private DecimalFormat getFormatter() {
      DecimalFormat df = formatter.get();
      String p = pattern;
      if (!p.equals(appliedPattern.get())) {
         df.applyPattern(p);
         appliedPattern.set(p);
      }
      return df;
   }

   /**
    * Constructor with number format pattern.
    * 
    * @param pattern
    *           The formatting pattern for numbers.
    */
   public DecimalFormatter(String pattern) {
      this.pattern = pattern;
   }

   /**
    * Format a number.
    * 
    * @param theNumber
    *           The number to format.
    * @return The formatted number.
    */
   public String format(double theNumber) {
      return getFormatter().format(theNumber);
   }

   /**
    * Format a number.
    * 
    * @param theNumber
    *           The number to format.
    * @return The formatted number.
    */
   public String format(long theNumber) {
      return getFormatter().format(theNumber);
   }

   /**
    * Allow the formatting pattern to be modified.
    * 
    * @param pattern
    *           The String pattern for DecimalFormat.
    */
   public synchronized void applyPattern(String pattern) {
      this.pattern = pattern;
      formatter.get().applyPattern(pattern);
   }
}
