package com.norvivan.rib.collab;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.CLOB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base helper for adaptors that call an Oracle stored procedure.
 *
 */
public abstract class OracleStoredProcHelper extends AdaptorHelper {
   /**
    * The RCS version string.
    * <p>
    * Format:<br>
    *  $Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleStoredProcHelper.java,v 1.8 2007/12/04 17:56:28 devuser2 Exp $
    */
   private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleStoredProcHelper.java,v 1.8 2007/12/04 17:56:28 devuser2 Exp $";

   private static Logger logger =  LoggerFactory.getLogger(OracleStoredProcHelper.class );

   /**
    * This flag is static, so every instance and thread shares it, even though the setter is an
    * instance method.
    */
   private static boolean isNewMessageType = false;
   private CallableStatement statement;
    protected CLOB custDataClob;

   /**
    * Constructor
    * @param messageFamily messageFamily
    * @param ribContext context
    */
   public OracleStoredProcHelper(String messageFamily, RibContext ribContext)
   {
      super(messageFamily, ribContext);
      logger.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleStoredProcHelper.java,v 1.8 2007/12/04 17:56:28 devuser2 Exp $");
   }
   
   /**
    * Prepares the stored procedure call.
    * @param conn connection
    * @param messageType messageType
    * @param data data
    * @throws java.sql.SQLException
    */
   abstract public void prepare( Connection conn, String messageType, String data ) throws SQLException;
   
   /**
    * checks if the package name is valid - should probably be overriden by the implementation
    * (for now we just pass but if we see the need to change it then the implementation can just overload us ...)
    */
   protected static void validateCustomPackageName()
   {
      
   }
   
   /**
    * checks the result
    * @return boolean
    * @throws java.sql.SQLException
    * @throws RibAPIException
    */
   @Override
   public boolean checkResult() throws SQLException, RibAPIException {
       String statusCode = null;
       String errorText = null;
       // The statement must be set through setStatement and executed first. Otherwise getString
       // fails.
       statusCode = statement.getString(1);
       errorText = statement.getString(2);
       logger.info(
                   "API result: ["
                       + statusCode
                       + "] "
                       + (errorText == null ? "" : errorText));
       // S returns true and N returns false. Any other code, including null and I, throws
       // RibAPIException.
       if ("S".equals(statusCode))
       {
           // S is for success
           return true;
       }
       else if ("N".equals(statusCode))
       {
           // N is for no message - inQueue has nothing to process. pause ...
           return false;
       }
       else
       {
           throw new RibAPIException(
               messageFamily,
               packageName,
               statusCode,
               errorText);
       }
   }
   
   
    /**
     * Returns whether the message type is new.
     * @return boolean
     */
    public static boolean isNewMessageType() {
        return isNewMessageType;
    }

    /**
     * Sets whether the message type is new.
     * @param isNewMessage
     */
    public void setNewMessageType(boolean isNewMessage) {
        isNewMessageType = isNewMessage;
    }

    /**
     * Returns the statement in use.
     * @return CallableStatement
     */
    public CallableStatement getStatement() {
        return statement;
    }

    /**
     * called a the end of each mapping to clean up the resources
     * used during the mapping
     */
    @Override
    public void cleanup()
    {
        try
        {
            logger.debug("Cleaning up after mapping");
            // Only an open or temporary CLOB is freed. The field is nulled in finally, so a
            // repeated cleanup does nothing.
            if ( this.custDataClob != null )
            {
               if (custDataClob.isOpen() || custDataClob.isTemporary())
               {
                  custDataClob.freeTemporary();
               }
            }
        }
        catch( Exception ex )
        {
            // Errors are logged at debug level and printed, so cleanup never throws.
            logger.debug("Error, custDataClob.cleanup() threw Exception: /n" , ex);
            ex.printStackTrace(System.err);
        }
        finally
        {
            custDataClob = null;
        }
        
    }

   /**
 * find a statement method
 *
 * @return Method
 */   
    protected Method[] findStatementMethod(String methodName)
    {
        return null;
    }
    
    /**
 * subclassing classes use this function to set the statement object
 * created.
 * @param cst statement object
 */
protected void setStatement(CallableStatement cst)
{
	// checkResult and getStatement read this statement.
	this.statement = cst;
}

}
