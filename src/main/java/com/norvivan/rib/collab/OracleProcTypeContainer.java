package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Holds the proc name and the
// the Oracle Obj Type name
public class OracleProcTypeContainer
{
   /**
    * The RCS version string.
    * <p>
    * Format:<br>
    *  $Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleProcTypeContainer.java,v 1.4 2008/01/15 18:55:07 devuser2 Exp $
    */
   private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleProcTypeContainer.java,v 1.4 2008/01/15 18:55:07 devuser2 Exp $";
   private static final Logger LOG = LoggerFactory.getLogger( OracleProcTypeContainer.class );

   /**
    * This is the full JDBC call text passed to prepareCall. Together with the type, it forms the
    * statement cache key.
    */
   private String proc;
   /**
    * The Oracle object type name. Neither field is changed after construction.
    */
   private String type;

   static
   {
      LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleProcTypeContainer.java,v 1.4 2008/01/15 18:55:07 devuser2 Exp $");
   }

   /**
    * Creates a container for a proc call and its Oracle object type name.
    * @param proc
    * @param type
    */
   public OracleProcTypeContainer(String proc, String type)
   {
      this.proc = proc;
      this.type = type;
   }

   /**
    * Returns the Oracle object type name.
    * @return String
    */
   public String getType()
   {
      return type;
   }

   /**
    * Returns the proc call.
    * @return String
    */
   public String getProc()
   {
      return proc;
   }
}
