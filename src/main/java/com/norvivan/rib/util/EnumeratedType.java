/*
 * Abstract base for typesafe enumerations: each subclass makes its fixed constants by passing a
 * name to the protected constructor, and getName and toString both return that name. Equality is
 * not overridden, so constants compare by identity, and each name is expected to belong to exactly
 * one shared instance. The logger is built from getClass, so its entries carry the concrete
 * subclass name rather than this base class.
 */
package com.norvivan.rib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// ---------------------------------------------------------------------------
// Description:
//    Java typesafe enum pattern
//    Common abstract class
// ---------------------------------------------------------------------------
public abstract class EnumeratedType {
    //***********************************************************************
    // Private section
    //***********************************************************************
    private static final String VERSION_STR = 
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/EnumeratedType.java,v 1.4 2007/06/12 18:03:36 devuser2 Exp $";

    //***********************************************************************
    // Protected section
    //***********************************************************************
    /**
      * Logger for this class
      */
    protected final Logger LOG =
        LoggerFactory.getLogger(getClass());

   //***********************************************************************
   // Instance variables
   //***********************************************************************
   private final String name;

    //***********************************************************************
    // Constructor section
    //***********************************************************************

    protected EnumeratedType(String name) {
        // LOG is an instance field initialised before the constructor body runs, so it is ready
        // for this call.
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/EnumeratedType.java,v 1.4 2007/06/12 18:03:36 devuser2 Exp $");

        // The name is final and set only here, so a constant's name cannot change after
        // construction.
        this.name = name;
    }

    //***********************************************************************
    // Method section
    //***********************************************************************

    /**
    * Method to return string constant for name
    */
   public String getName() {
      return this.name;
   }

    /**
     * Method to return string constant for tracing  
     */
    public String toString() {
        // Delegates to getName, so a subclass that overrides getName also changes what tracing
        // prints.
        return getName();
    }
}
// ---------------------------------------------------------------------------
// - End EnumeratedType
// ---------------------------------------------------------------------------
