/*
 * Base for components that call a configured PL/SQL procedure through JDBC. setRibContext has to
 * come first, because it loads the component configuration and picks the message family.
 * initCallableStatement then reads the procedure signature, builds or reuses the additional
 * out-parameter descriptors, and reuses or prepares a CallableStatement cached per connection and
 * per signature. Subclasses then register outputs through
 * registerAdditionalOutParmsFromProperties, call execute and read results. statement, conn,
 * outParms and additionalParmCount are instance fields that reflect the most recent
 * initCallableStatement call.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.util.ComponentConfig;
import com.norvivan.rib.util.OracleConnectionUtil;
import com.norvivan.rib.util.PlsqlConfigApiFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultAdaptorComponentImpl implements AdaptorComponent
{
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/DefaultAdaptorComponentImpl.java,v 1.21 2010/05/20 22:21:42 cvsuser1 Exp $";
  /**
   * Configuration type names, matched case-insensitively in AdditionalOutParameter to pick a JDBC
   * type code.
   */
  private static final String VARCHARTYPE = "VARCHAR";
  private static final String VARCHAR2    = "VARCHAR2";
  private static final String INT         = "INT";
  private static final String INTEGER     = "INTEGER";
  private static final String BIGINT      = "BIGINT";
  private static final String NUMERIC      = "NUMERIC";
  private static final String STRUCTTYPE  = "STRUCT";
  private static final String ARRAYTYPE   = "ARRAY";
  /**
   * These equal the java.sql.Types codes of the same names.
   * registerAdditionalOutParmsFromProperties compares each parameter's type code against STRUCT
   * and ARRAY.
   */
  public static final int VARCHAR         = 12;
  public static final int ARRAY           = 2003;
  public static final int STRUCT          = 2002;

  /**
   * A usage entry such as "ROUTING_INFO.dest" marks a routing-info out parameter, and "dest"
   * becomes its routing name.
   */
  private static final String ROUTING_INFO_PREFIX = "ROUTING_INFO.";
  private static final String ID = "ID";


  protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

  protected String callStatementString;

  protected RibContext context;
  protected CallableStatement statement;

  protected Connection conn;

  /**
   * This is a 2 level map. For each connection there will be multiple statements.
   */
  private WeakHashMap<Connection, Map<String, CallableStatement>> stmtMap;

  protected ComponentConfig compConfig;
  protected String messageFamily;

  /**
   * Key is the messageFamily plus optional (appended with '.') message type.
   *
   * Value are the out parms.
   */
  protected Map<String, AdditionalOutParameter[]> outParmCache;

  /**
   * Set from outParms.length during registration. The publisher's routing-info and ID loops
   * iterate this many entries.
   */
  protected int additionalParmCount;
  protected AdditionalOutParameter[] outParms;	//defined out parms from configation

  /**
   * Only additionalInParamters sets this, and only ever to true. Within this code nothing resets
   * it to false.
   */
  protected boolean isAdditionalInParameters;

  public DefaultAdaptorComponentImpl()
  {
    super();
    LOG.debug(VERSION_STR);
    // Weak keys let a connection's entry drop out once nothing else references that connection.
    stmtMap = new WeakHashMap() ;

    // Filled lazily by initAdditionalParms and never cleared, so each family and message-type key
    // is built only once per instance.
    outParmCache = new HashMap();
    isAdditionalInParameters = false;
  }

  public void setRibContext(RibContext rContext)
  {
    context = rContext;
    String appName = rContext.getJmsLocation().getAppName();

    // The configuration is looked up by application name plus the adaptor class definition string.
    compConfig = PlsqlConfigApiFactory.getInstance().
          getComponentConfig(appName, rContext.getJmsLocation().getAdaptorInstance().getAdaptorClassDef().toString() );
    List familyList = compConfig.getMessageFamilies();
    // An empty family list fails fast here, before messageFamily is used by any later call.
    if (familyList.size() < 1)
    {
      LOG.error("No Family found in config file for : " + rContext.getSubModuleName());
      throw new IllegalArgumentException("No MessageFamily specified in rib-*.properties for " + context.getSubModuleName());
    }
    // only the first family is used
    messageFamily = (String) familyList.get(0);

  }

  public RibContext getRibContext() {return context; }

  /**
   * Get the stored procedure signature from compConfig, set up the additional
   * out parms and reuse or prepare the CallableStatement for the given Connection
   * (kept for future executes)
   */
  public void initCallableStatement(Connection c, String msgType ) throws RibAPIException
  {
    LOG.debug("messageFamily = " + messageFamily);
    LOG.debug("msgType = " + msgType);
    // Both the signature and the out parameters depend on family and msgType. initAdditionalParms
    // must run before registerAdditionalOutParmsFromProperties reads outParms.
    callStatementString = compConfig.getStoredProcSignature(messageFamily, msgType);
    initAdditionalParms(msgType);

    // Reset so a statement from an earlier call on another connection is not carried over.
    statement = null;
    LOG.info("Preparing to call GETNXT procedure " + callStatementString);
    // Two-level lookup: first by connection, then by the exact signature text. For example, two
    // different signatures on one connection get two statements in the same inner map.
    Map stmtMapPerCon = (Map)stmtMap.get(c);
    if(stmtMapPerCon != null)
    {
      statement = (CallableStatement)stmtMapPerCon.get(callStatementString);
    }
    else
    {
      stmtMapPerCon = new HashMap();
      stmtMap.put(c,stmtMapPerCon);
      if(LOG.isDebugEnabled())
      {
        LOG.debug("Creating new statementMap: stmtMapSize = " + stmtMap.size());
      }
    }

    if (statement == null)
    {
      LOG.debug("Creating new CallableStatement");
      try
      {
        statement = c.prepareCall(callStatementString);
      }
      catch (SQLException e)
      {
        throw createRibAPIException("InitError",e);
      }
      // Cached only after a successful prepare, so a failure leaves the inner map unchanged.
      stmtMapPerCon.put(callStatementString,statement);
    }
    // Recorded for subclasses, which use it to bind CLOBs and to clean up.
    conn = c;
  }

  public CallableStatement getCallableStatement() { return statement; }

  public void execute() throws RibAPIException
  {
    try
    {
      // Out parameters must be registered and inputs bound before this call, since the statement
      // is executed as prepared.
      statement.execute();
    }
    catch (SQLException sqle)
    {
			throw createRibAPIException("E", sqle);
    }
  }

  /**
   * Utility method to create a RibAPIException for the current PL/SQL procedure with the
   * given statusCode and error Text.
   *
   * @param statusCode String, not null
   * @param errorMsg String, may be null
   * @return RibAPIException
   */
  protected RibAPIException createRibAPIException(String statusCode, String errorMsg)
  {
    return new RibAPIException(messageFamily, callStatementString, statusCode, errorMsg);
  }

  /**
   * Utility method to create a RibAPIException for the current PL/SQL procedure with the
   * given statusCode and error root cause exception.
   *
   * @param statusCode String, not null
   * @param throwable Throwable, not null
   *
   * @return RibAPIException
   */
  protected RibAPIException createRibAPIException(String statusCode, Throwable throwable)
  {
    return new RibAPIException(messageFamily, callStatementString, statusCode, throwable);
  }


  /**
   * The base version closes the current statement and connection if they are set. Subclasses
   * replace this with their own cleanup.
   */
  public void cleanup() throws Exception
  {
    if(statement != null)
    {
      statement.close();
    }
    if(conn != null)
    {
      conn.close();
    }
  }

  /**
   * Setup an AdditionaOutParameter - processes Type to get Oracle type int.
   *
   * If the type isn't in VARCHAR/VARCHAR2/INT/INTEGER/BIGINT/NUMERIC/STRUCT/ARRAY - will throw an UOE.
   *
   */
  protected class AdditionalOutParameter
  {
    int parmIdx;
    int oracleType;
    String parmType;
    String parmTypeName;
    String routingInfoName;
    List<String> pubUsages;
    boolean forID = false;
    boolean forRoutingInfo = false;


    /**
     * Scans the usage list: "ID" marks the parameter as part of the business-object ID, and the
     * routing prefix sets the routing name. With several routing entries the last one wins, and
     * other entries are ignored.
     */
    AdditionalOutParameter(int index, String type, String typeName, List<String> usages)
    {
      this.parmIdx  = index;
      this.parmType = type;
      this.parmTypeName = typeName;
      this.pubUsages = usages;

      for (Iterator iter = pubUsages.iterator(); iter.hasNext(); )
      {
        String val = (String) iter.next();
        if (val.equals(ID))
        {
          forID = true;
        }
        else if (val.startsWith(ROUTING_INFO_PREFIX))
        {
          forRoutingInfo = true;
          routingInfoName = val.substring(ROUTING_INFO_PREFIX.length() );
        }
      }

      // Matching is case-insensitive, so "varchar2" maps to VARCHAR. An unknown type throws before
      // the descriptor array reaches the cache.
      if(parmType.equalsIgnoreCase( VARCHARTYPE)
      || parmType.equalsIgnoreCase( VARCHAR2 ) )
      {
        oracleType = oracle.jdbc.OracleTypes.VARCHAR;
      }
      else if (parmType.equalsIgnoreCase( INT )
              || parmType.equalsIgnoreCase( INTEGER ) )
      {
        oracleType = Types.INTEGER;
      }
      else if (parmType.equalsIgnoreCase(BIGINT))
      {
        oracleType = Types.BIGINT;
      }
      else if (parmType.equalsIgnoreCase(NUMERIC))
      {
        oracleType = Types.NUMERIC;
      }
      else if (parmType.equalsIgnoreCase(STRUCTTYPE))
      {
        oracleType = oracle.jdbc.OracleTypes.STRUCT;
      }
      else if (parmType.equalsIgnoreCase(ARRAYTYPE))
      {
        oracleType = oracle.jdbc.OracleTypes.ARRAY;
      }
      else
      {
        throw new UnsupportedOperationException("Do not recognize type: " + parmType + " found in component.properties");
      }
    } //AdditionaOutParamete

    public int getOracleType() { return oracleType; }
    public String getParmTypeName() { return parmTypeName; }
    public int getIndex() { return this.parmIdx; }
    public boolean isID() { return forID; }
    public boolean isRoutingInfo() { return forRoutingInfo; }
    public String getRoutingInfoName() { return this.routingInfoName; }


  } //AdditionalOutParamter


  /**
   * Build the out parms from the indices returned by compConfig.getOutParameterIndicies,
   * unless they are already in outParmCache for this family and message type.
   */
  protected void initAdditionalParms(String msgType )
  {
    additionalInParamters();
    String cacheLookupString =  messageFamily;
    // For example, family "FAM" with type "T1" gives the key "FAM.T1", and a null type gives just
    // "FAM".
    if (msgType != null)
    {
      cacheLookupString += ("." + msgType);
    }
    // Cleared first so that a missing or null cache entry falls through to building a fresh array.
    outParms = null;

    if (outParmCache.containsKey(cacheLookupString) )
    {
      outParms = outParmCache.get(cacheLookupString);
    }

    if (outParms == null)
    {
      LOG.debug("in initAdditionalParms");
      int[] paramIndicies = compConfig.getOutParameterIndicies(messageFamily,msgType);
      outParms = new AdditionalOutParameter[paramIndicies.length];
      for (int i = 0;i <  paramIndicies.length;i++ )
      {

        int idx = paramIndicies[i];
        LOG.debug("Adding outParms[" + i + "]");
        String outType = compConfig.getOutParameterType(messageFamily, msgType, idx );
        String outTypeName = null;
        // A missing type is a configuration error and aborts the build, so nothing is cached for
        // this key.
        if (outType == null)
        {
          throw new IllegalStateException("Out Parameters must be declared with a valid type:  The outParm index " + idx + " doesn't contain a type");
        }
        // This comparison is case-sensitive, so only uppercase STRUCT or ARRAY fetch a type name.
        // Every other spelling leaves the name null.
        if(outType.equals(STRUCTTYPE) || outType.equals(ARRAYTYPE))
        {
          outTypeName = compConfig.getOutParameterTypeName(messageFamily, msgType, idx );
        }
        outParms[i] = new AdditionalOutParameter(idx, outType, outTypeName, compConfig.getOutParameterToJavaFields(messageFamily,msgType,idx) );
      } //for i

      // Stored only after every descriptor has been built, so a failure part-way leaves no entry
      // for the key.
      outParmCache.put(cacheLookupString, outParms);
    }
  }

  protected void additionalInParamters()
  {
    // Either the facility-type flag or the DC destination flag for the family turns the flag on.
    if(compConfig.getUseFacilityType(messageFamily) || compConfig.getUseDCDestID(messageFamily))
    {
      isAdditionalInParameters = true;
    }
  }

  /**
   * Registers an Out Parm for each configured additional out parameter.
   *
   * @throws SQLException
   */
  protected void registerAdditionalOutParmsFromProperties() throws SQLException
  {
    // Derived from outParms, so initCallableStatement must have run on this instance first.
    additionalParmCount = outParms.length;
    LOG.debug("additionalParmCount =  " + additionalParmCount);
    for (int i = 0;i <  outParms.length;i++ )
    {
      LOG.debug("outParms[" + i + "] == null? " + (outParms[i] == null) );
      int oracleType  = outParms[i].getOracleType();
      if (oracleType == STRUCT || oracleType == ARRAY)
      {
        String schemaOwner = getSchemaOwner();
        String oracleObjName = null;
        // Object types are qualified with a non-empty schema owner, for example owner "S" and type
        // "OBJ_T" give "S.OBJ_T". The base getSchemaOwner returns "", so it uses the bare name and
        // logs a warning.
        if (schemaOwner == null || schemaOwner.length()< 1)
        {
          LOG.warn("OracleObject has no schema Owner");
          oracleObjName = outParms[i].getParmTypeName();
        }
        else
        {
          oracleObjName = getSchemaOwner() + "." + outParms[i].getParmTypeName();
        }
        statement.registerOutParameter(outParms[i].getIndex(), oracleType,oracleObjName );
      }
      else
      {
        statement.registerOutParameter(outParms[i].getIndex(), oracleType );
      }
    }
  }


  /**
   * Default impl -only logs if succuess or not
   * Subclasses can override to do constraint/system
   * checking etc
   *
   * @param success boolean
   */
  public void end(boolean success)
  {
    LOG.debug("end success? " + success);
  }


  /**
   * Subclasses need to override this to return a schema owner for Oracle Objects.
   * @return String schemaOwner of any Oracle real object.
   */
  public String getSchemaOwner() {return ""; }

  protected final Connection getNewConnection()
                   throws RetailConfigurationException
  {
    try
    {
      // Looks up the pool by the JNDI name "jdbc/OracleRibDs" and unwraps the pooled connection to
      // the Oracle connection. Any failure is wrapped in a RuntimeException.
      DataSource pool = (DataSource) EjbUtil.getInstance().getContext().lookup( "jdbc/OracleRibDs" );
      Connection connection = pool.getConnection();
      return OracleConnectionUtil.getOracleConnection(connection);
    }
    catch (Exception e)
    {
      String errorString = "Unable to get JDBC connection.";
      LOG.error(errorString, e);
      throw new RuntimeException(errorString, e);
    }

  }

  protected final void closeConnection(Connection conn)
  {
    String msg;

    try
    {
      // A null or already closed connection is skipped. A failure while closing is logged and
      // rethrown unchecked.
      if(conn != null && !conn.isClosed())
      {
        LOG.debug("Trying to close JDBC connection(" + conn + ").");
        conn.close();
        LOG.debug("Closed JDBC connection.");
      }
    }
    catch (SQLException e)
    {
      msg = "Unable to close database connection.";
      LOG.error("Unable to close database connection.", e);
      throw new RuntimeException(msg, e);
    }
  }
} //DefaultAdaptorComponentImpl
