/*
 * Passes one inbound message to a configured PL/SQL procedure as a CLOB. subscribe runs the whole
 * sequence on a fresh connection: it prepares the call for the message family with no message type
 * and registers the status and error out parameters. It then copies the message text into a
 * session-duration temporary CLOB bound as input, executes the call and interprets the status
 * code. The CLOB and connection fields are shared by setInParams, cleanup and subscribe, so
 * cleanup has to run after execution and before the connection is closed.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

import java.sql.SQLException;

import oracle.sql.CLOB;

public class CLOBSubscriberComponentImpl extends DefaultAdaptorComponentImpl implements SubscriberComponent
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/CLOBSubscriberComponentImpl.java,v 1.12 2008/06/30 17:35:47 cvsuser3 Exp $";

	/**
	 * Holds the temporary CLOB created in setInParams until cleanup frees it and sets it back to
	 * null.
	 */
	oracle.sql.CLOB mesgDataClob;

  public CLOBSubscriberComponentImpl()
  {
    super();
		LOG.debug(VERSION_STR);
  }

  /**
   * @param rContext RibContext
   */
  public void setRibContext(RibContext rContext)
  {
    super.setRibContext(rContext);
  } //setRibContext

  public boolean processResult() throws RibAPIException
  {
    // Keeps the value "unknown" if reading the status fails, so the exception built in the catch
    // block still carries a code.
    String statusCode = "unknown";
    String errorText;

    try
    {
      statusCode = statement.getString(IDX_STATUS_CODE);
      errorText = statement.getString(IDX_ERROR_MSG);

      LOG.info("API result: [" + statusCode + "] " + (errorText==null?"":errorText));

      // "S" returns true and "N" returns false. Any other code, including null, throws with the
      // procedure's own error text. subscribe ignores the boolean.
      if ("S".equals(statusCode))
      {
        return true;
      }
      else if ("N".equals(statusCode))
      {
        return false;
      }
      else
      {
        throw new RibAPIException(context.getSubModuleName(),callStatementString,statusCode,errorText);
      }
    }
    catch (SQLException sqle)
    {
      throw createRibAPIException("procResult: " + statusCode, sqle);
    }
  }

  /**
   * Register Out Parms for stored procedure (CLOB impl)
   * @throws RibAPIException
   */
  public void registerOutParams() throws RibAPIException
  {
    try
    {
      statement.registerOutParameter(IDX_STATUS_CODE, VARCHAR);
      statement.registerOutParameter(IDX_ERROR_MSG, VARCHAR);
      registerAdditionalOutParmsFromProperties();
    }
    catch (SQLException sqle)
    {
       throw createRibAPIException("regOutParm", sqle);
    }
  } //registerOutParams

  /**
   * Use the passed ribMesg to
   * set the In Parms in the PLSQL CallableStatement.
   * @param ribMesg the input RibMessage
   * @return true if successful in setting In Parms
   * @throws RibAPIException
   * @see com.norvivan.rib.collab.general.SubscriberComponent#setInParams()
   */
  public boolean setInParams(RibMessage ribMesg) throws RibAPIException
  {
    LOG.debug("Mapping from RIB message: " + ribMesg);
    String mesgData = ribMesg.getMessageData();
    LOG.debug("RIB message data:\n\n" + mesgData + "\n\n");

    try
    {
      // The temporary CLOB lasts for the database session, which is why cleanup frees it
      // explicitly.
      mesgDataClob  = oracle.sql.CLOB.createTemporary(conn, true, oracle.sql.CLOB.DURATION_SESSION);

      // setString returns the number of characters written. A short write, for example 10 of 12
      // characters, aborts instead of binding truncated data.
      if (mesgDataClob.setString(1,mesgData) != mesgData.length())
      {
        throw createRibAPIException("setInParms", "Error populating message data CLOB: not all characters written to CLOB");
      }
      else
      {
        statement.setClob(IDX_MESSAGE_DATA,mesgDataClob);
      }
    }
    catch (java.sql.SQLException sqle)
    {
			throw createRibAPIException("setInParms", sqle);
    }
    return true;
  }


	public void cleanup()
	{
	  try
	  {
			LOG.debug("Cleaning up after mapping");
	    // Frees the CLOB only if one was created. Errors are logged rather than rethrown, so the
	    // connection close in subscribe still runs. The finally block clears both fields even when
	    // freeing fails.
	    if ( mesgDataClob != null
	        && (mesgDataClob.isOpen() || mesgDataClob.isTemporary()) )
			{
	      mesgDataClob.freeTemporary();
			}

	  }
	  catch( Exception ex)
	  {
			ex.printStackTrace();
	    LOG.debug("Error, mesgDataClob.cleanup() threw Exception: ", ex);
	  }
	  finally
	  {
	    mesgDataClob = null;
	    conn = null;
	  }
	}

  /**
   * No-op in this component.
   * @param outRibMsg RibMessages built from parsing the inRibMsg
   */
  public void setRibMessagesOut(RibMessages outRibMsg)
  {
    //NO-OP
  }

  /**
   * @param ribContext
   * @param inRibMessage
   * @throws RibAPIException
   */
	public void subscribe(RibContext ribContext, RibMessage inRibMessage) throws RibAPIException
  {
    // Stays false if any step throws or setInParams returns false, so end reports failure in those
    // cases.
    boolean success = false;
    try
    {
      setRibContext(ribContext);
      setRibMessagesOut(null);
      conn = getNewConnection();
      // A null message type makes the signature lookup and the out-parameter cache key use the
      // family alone.
      initCallableStatement(conn,null);
      registerOutParams();

      if (setInParams(inRibMessage))
      {
        execute();
        processResult();
        success = true;
      }
    }
    finally
    {
      end(success);
      // Captures the connection before cleanup sets conn to null, so closeConnection still
      // receives the real connection.
      java.sql.Connection usedConn = conn;
      cleanup();
      closeConnection(usedConn);
    } //finally
  } //subscribe
} //CLOBSubscriberComponent
