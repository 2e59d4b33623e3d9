package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;

import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Callers drive a component in this order: setRibContext, initCallableStatement,
 * registerOutParams, set the in parms, execute, processResult, then end and cleanup. The
 * configuration read in setRibContext is needed by initCallableStatement.
 */
public interface AdaptorComponent
{
  static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/AdaptorComponent.java,v 1.10 2010/04/30 21:02:59 cvsuser1 Exp $";

  public void cleanup() throws Exception ;

  public void end(boolean success);

  public void initCallableStatement(Connection c, String msgType)
        throws RibAPIException;


  public CallableStatement getCallableStatement();

  /**
   * Execute the callable statement set up in initCallableStatement(Connection c, String msgType)
   *
   * @throws com.norvivan.rib.collab.RibAPIException
   */
  public void execute() throws RibAPIException;

  public String getSchemaOwner();

  /**
   * @return boolean indicates if message was found or not
   * @throws RibAPIException
   */
  public boolean processResult() throws RibAPIException;

  public void registerOutParams() throws RibAPIException;

  public void setRibContext(RibContext ribContext);

  public RibContext getRibContext();
}
