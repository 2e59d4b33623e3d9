/*
 * Pulls one outbound message at a time from a database publishing stored procedure and turns its
 * results into a publish status, message data, business object IDs and routing info. The stored
 * procedure call has six output slots (1–6) followed by up to four inputs (7–10), and
 * getInParamIndex and getOutParamIndex map parameter names to those slots. The expected call order
 * is setRibContext, setMaxChannelNumber, initCallableStatement, registerOutParams, setInParams,
 * then processResult once the statement has run. After that, getMessageType, getMessageData,
 * getRoutingInfo, getBusObjID or createHospitalRoutingInfo read results, and cleanup ends the
 * cycle. The shared pubStatus field carries the outcome between these calls and is set back to
 * null at the start of each new cycle.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.BusinessObjectIDHelper;
import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.OracleObjectDescriptor;
import com.norvivan.rib.collab.OracleObjectPublisherTranslator;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibSettingsOutOfSyncException;
import com.norvivan.rib.collab.RoutingInfoHelper;
import com.norvivan.rib.domain.oo.translate.OracleObjectDynamicXMLBuilder;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public final class OracleObjectPublisherComponentImpl extends DefaultAdaptorComponentImpl
    implements PublisherComponent
{
    /**
     * Logged once by the constructor at debug level.
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/OracleObjectPublisherComponentImpl.java,v 1.32 2008/03/10 20:17:45 devuser Exp $";

    /* Stored Procedure Input Parameters */
    public static final String NUM_THREADS = "NumThreads";
    /**
     * Keys for the input slots, which getInParamIndex maps to 7 through 10; facility type and DC
     * destination are bound only when the configuration asks for them.
     */
    public static final String THREAD_VAL  = "ThreadVal";
    // these are facility type and dc destination ID
    public static final String FACILITY_TYPE = "FacilityType";
    public static final String DC_DEST_ID    = "DCDestID";

    /* Stored Procedure Output Parameters */
    public static final String ERROR_MSG          = "ERROR_MESSAGE";
    /**
     * Keys for the output slots, which getOutParamIndex maps to 1 through 6 in the order declared
     * here; the last three are also used as the database type names for the struct and array
     * outputs.
     */
    public static final String STATUS_CODE        = "STATUS_CODE";
    public static final String MESSAGE_TYPE       = "MESSAGE_TYPE";
    public static final String RIB_OBJECT         = "RIB_OBJECT";
    public static final String RIB_BUSOBJID_TBL   = "RIB_BUSOBJID_TBL";
    public static final String RIB_ROUTINGINFO_TBL= "RIB_ROUTINGINFO_TBL";

    /**
     * Holds the same string as DC_DEST_ID, so getInParamIndex resolves it to the same slot, 10.
     */
    public static final String DC_DESC_ID   = "DCDestID";

    /**
     * Set by processResult after a successful XML build, or filled lazily by getBusObjID from
     * output slot 5.
     */
    protected BusinessObjectIDHelper busObjHelper;

    /** Name of Translator Class */
    protected String translatorClassName;

    /**
     * The outcome of the latest processResult call; it stays null until processResult sets it, and
     * initCallableStatement, registerOutParams, setInParams and cleanup reset it to null.
     */
    protected JavaPubStatus pubStatus;
    /** the translator that will be used while publishing messages */
    protected OracleObjectPublisherTranslator ooPubTrans;
    /**
     * Holds the thread count passed as the NumThreads input and compared against the database
     * settings; it stays 0 until setMaxChannelNumber is called.
     */
    protected String threadValue;
    protected int totalInstanceNumber;

    /** sub module name taken from the RibContext */
    protected String subModuleName;

    /**
     * Schema owner of the stored procedure package. Storing it here allows all
     * OracleObjects to have access to this field.
     */
    protected String schemaOwner;
    /**
     * Stays true until the first successful initCallableStatement, so the settings check and
     * schema lookup run once per instance; if they fail, the flag stays set and the next call
     * tries again.
     */
    boolean firstTimeInPrepare;

    public OracleObjectPublisherComponentImpl()
    {
        super();
        LOG.debug(VERSION_STR);
        translatorClassName = null;
        firstTimeInPrepare = true;
    }

    public void setRibContext(RibContext ribContext)
    {
        super.setRibContext(ribContext);
        try
        {
            LOG.debug("Trying to load implementation for  com.norvivan.rib.collab." +
                "OracleObjectPublisherTranslator");
            // Always builds the dynamic XML builder directly; its class name is kept so hospital
            // routing info can name the translator for a retry.
            ooPubTrans = new OracleObjectDynamicXMLBuilder();
            translatorClassName = ooPubTrans.getClass().getName();
            // With a null context the translator is still created, but subModuleName keeps its
            // earlier value.
            if(ribContext != null)
            {
                subModuleName = ribContext.getSubModuleName();
            }
        }
        catch(Exception ioe)
        {
            String eMsg = "Unable to load OracleObjectDynamicXMLBuilder.";
            LOG.error(eMsg, ioe);
            /* Convert this to a RuntimeException and bubble it up. */
            throw new RuntimeException(eMsg, ioe);
        }
    }

    public void initCallableStatement(Connection c, String msgType)
        throws RibAPIException
    {
        pubStatus=null;

        // The inherited setup has to run first, because the block below relies on the connection,
        // configuration and message family it provides.
        super.initCallableStatement(c, msgType);
        if(firstTimeInPrepare)
        {
            try
            {
                // Runs before the schema lookup, so a thread-count mismatch stops setup before any
                // output type is resolved.
                checkRIBSettings(conn);
                LOG.debug("Stored  Proc Signature from rib-<app>-plsql-api.xml " +
                            compConfig.getStoredProcSignature(messageFamily));
                // The package name is cut from the configured signature (see
                // getPackageNameFromStoredProcString), and the owner found here qualifies the
                // object type names in registerOutParams.
                schemaOwner =
                    OracleObjectDescriptor.getSchemaOwner(conn,
                    getPackageNameFromStoredProcString(compConfig.getStoredProcSignature
                                                      (messageFamily)));
            }
            catch(Exception e)
            {
                throw createRibAPIException("initStmt", e);
            }
            firstTimeInPrepare = false;
        }
    }

    public String getSchemaOwner()
    {
        return schemaOwner;
    }

    public void registerOutParams()
        throws RibAPIException
    {
        pubStatus=null;

        try
        {
            // Registers the six fixed outputs first; then the inherited call adds any extra
            // outputs named in properties.
            registerOutParams(statement);
            registerAdditionalOutParmsFromProperties();
        }
        catch(SQLException sqle)
        {
            throw createRibAPIException("regOutParm", sqle);
        }
    }

    /**
     * Needs schemaOwner from initCallableStatement: with owner APPOWNER, slot 4 is typed
     * APPOWNER.RIB_OBJECT and slots 5 and 6 are typed APPOWNER.RIB_BUSOBJID_TBL and
     * APPOWNER.RIB_ROUTINGINFO_TBL. If the owner is still null, the names become null.RIB_OBJECT
     * and so on.
     */
    public void registerOutParams(CallableStatement cs) throws SQLException
    {
        cs.registerOutParameter( getOutParamIndex(STATUS_CODE),         OracleTypes.VARCHAR   );
        cs.registerOutParameter( getOutParamIndex(ERROR_MSG),           OracleTypes.VARCHAR   );
        cs.registerOutParameter( getOutParamIndex(MESSAGE_TYPE),        OracleTypes.VARCHAR   );
        cs.registerOutParameter( getOutParamIndex(RIB_OBJECT),          OracleTypes.STRUCT,      
             schemaOwner + "." + RIB_OBJECT );
        cs.registerOutParameter( getOutParamIndex(RIB_BUSOBJID_TBL),    OracleTypes.ARRAY,
            schemaOwner + "."  +RIB_BUSOBJID_TBL );
        cs.registerOutParameter( getOutParamIndex(RIB_ROUTINGINFO_TBL), OracleTypes.ARRAY,
            schemaOwner + "."  + RIB_ROUTINGINFO_TBL );

    }

    public void setInParams()
        throws RibAPIException
    {
        pubStatus=null;
        try
        {
            // totalInstanceNumber comes from setMaxChannelNumber, while THREAD_VAL is this adaptor
            // instance's number, so the procedure can split work across instances.
            statement.setInt( getInParamIndex(NUM_THREADS), totalInstanceNumber);

            int instanceNumber = super.getRibContext().getJmsLocation()
                .getAdaptorInstance().getInstanceNumber();

            statement.setInt( getInParamIndex(THREAD_VAL), instanceNumber);
            // The inherited flag gates the optional inputs 9 and 10; each is then bound only if
            // the configuration enables it for this message family, with its value read from
            // RibProperties.
            if ( isAdditionalInParameters )
            {
                if ( compConfig.getUseFacilityType( messageFamily ) )
                {
                    String facilityType = null;
                    facilityType = RibProperties.getInstance().getDefaultFacilityType();
                    if(LOG.isDebugEnabled())
                    {
                        LOG.debug("Setting facility ID to: " + facilityType);
                    }
                    statement.setString(getInParamIndex(FACILITY_TYPE),facilityType);
                }
                if ( compConfig.getUseDCDestID(messageFamily) )
                {
                    String dcDestID = null;
                    dcDestID = RibProperties.getInstance().getDCDestID();
                    if(LOG.isDebugEnabled())
                    {
                        LOG.debug("Setting DCDestID to: " + dcDestID);
                    }

                    statement.setString(getInParamIndex(DC_DEST_ID),dcDestID);
                }

            }
        }
        catch(SQLException sqle)
        {
            throw createRibAPIException("SQL Exception encountered while setting"+
                                    " in parameters to the Stored Procedure ", sqle);
        }
        catch(IOException ioe)
        {
            throw createRibAPIException("IO Exception encountered while creating"+
                                     " an instance of RibProperties ", ioe);
        }

    }

    /**
     * Does nothing; processResult calls it for S and H statuses before reading the message type.
     */
    public void processOutParams(CallableStatement cs) throws SQLException
    {
    }

    /**
     * Reads the status output after execution: N gives a no-message status and returns false. S or
     * H build XML through the translator and return whether that build succeeded. Any other status
     * records an error and returns false. A null status throws NullPointerException at the first
     * equals, which the outer catch turns into a RibAPIException tagged with the status, after
     * recording an error status.
     */
    public boolean processResult()
        throws RibAPIException
    {
        // S=success, N=no message, H=hospital
        String outStatus = "unknown";

        try
        {
            outStatus   = statement.getString( getOutParamIndex(STATUS_CODE) );
            LOG.info("API result: " + outStatus);

            if ( outStatus.equals("N") )
            {
                pubStatus = JavaPubStatus.noMessage();
                return false;
            }
            else if ( outStatus.equals("S") || outStatus.equals("H") )
            {
                processOutParams(statement);
                String msgType = statement.getString( getOutParamIndex(MESSAGE_TYPE) );

                // A hospital status, or a missing or empty message type, always uses the pubError
                // type when building the XML.
                if(msgType == null || msgType.length() < 1 || outStatus.equals("H"))
                {
                    msgType = "pubError";
                }
                pubStatus = ooPubTrans.createXML(msgType, statement);

                if ( pubStatus.isSuccess() )
                {
                    // The ID helper is built only after a successful build, so getBusObjID can
                    // reuse it rather than read slot 5 again.
                    busObjHelper = new BusinessObjectIDHelper( ((OracleCallableStatement)statement).
                           getARRAY( getOutParamIndex(RIB_BUSOBJID_TBL) ) );
                    if ( outStatus.equals("H") )
                    {
                        // For H the built message is wrapped as a hospital status, carrying the
                        // business object ID string and the procedure's error text, and the call
                        // still returns true.
                        pubStatus = JavaPubStatus.hospital(pubStatus.getOutMessage(),
                            msgType, busObjHelper.getIdStr(),
                            statement.getString( getOutParamIndex(ERROR_MSG) ), false);
                    }
                    return true;
                }
                else
                {
                    LOG.info("Creating XML failed"+pubStatus.getOutErrorMessage());
                }
                return pubStatus.isSuccess();
            }
            else
            {
                String errorMessage = "Error calling stored procedure";
                // Failing to read the error text is only logged; the status then falls back to the
                // default text set just above.
                try
                {
                    errorMessage = statement.getString( getOutParamIndex(ERROR_MSG) );
                    if ( errorMessage == null )
                    {
                        LOG.warn("No error string provided by app so defaulting.");
                        errorMessage = "No error string provided by app so defaulting.";
                    }
                }
                catch(Exception e)
                {
                    LOG.error("Error from call to GETNXT: " + errorMessage + ". " +
                                                                "Stack trace follows:", e);
                }
                String eMessage = "Error from call to GETNXT: " + errorMessage;
                LOG.warn(eMessage);
                pubStatus = JavaPubStatus.error(eMessage);
                return false;
            }
        }
        catch(Exception e)
        {
            LOG.error("Exception occurred processing results of execute.", e);
            // Records the error status before rethrowing, so getPubStatus still shows what went
            // wrong.
            pubStatus = JavaPubStatus.error("Error from call to GETNXT: " + e.toString());
            throw createRibAPIException("procResult: " + outStatus, e);
        }

    }

    public String getMessageType()
        throws RibAPIException
    {
        // Both getters read pubStatus, so they work only after processResult has set it in this
        // cycle.
        return pubStatus.getOutMessageType();
    }

    public String getMessageData()
        throws RibAPIException
    {
        return pubStatus.getOutMessage();
    }

    public void cleanup()
        throws Exception
    {
        // Only parameters are cleared; the statement object is kept while the connection reference
        // is dropped, and a failure in clearParameters leaves conn set before wrapping the
        // SQLException.
        pubStatus=null;
        try
        {
            if(statement != null)
            {
                statement.clearParameters();
            }
            conn=null;
        }
        catch(SQLException sqle)
        {
            LOG.error("error trying to clear parameters on cleanup",sqle);
            throw new Exception("Exception during cleanup", sqle);
        }
    }


    /**
     * With a dependency the routing info is a fixed retry-dependency marker. Otherwise its value
     * is the database type name of the RIB_OBJECT struct in output slot 4. Both cases then get two
     * details: the procedure package name and the translator class name, which a retry needs to
     * repeat the publish.
     */
    public RibMessageRoutingInfo createHospitalRoutingInfo(JavaPubStatus pubStat)
        throws RibAPIException
    {
        RibMessageRoutingInfo rInfo = RibMessagesFactory.createRibMessageRoutingInfo();

        if( pubStat.hasDependency() )
        {
            rInfo.setName("pub_retry_dependency".toString());
            rInfo.setValue("PUB_RETRY_DEPENDENCY");
        }
        else
        {
            rInfo.setName("pub_retry_rib_obj_name".toString());

            try
            {
                rInfo.setValue(((OracleCallableStatement)statement).
                               getSTRUCT(getOutParamIndex(RIB_OBJECT)).getDescriptor().getName());
            }
            catch(SQLException sqle)
            {
                throw createRibAPIException("createHospRI", sqle);
            }
        }

        //create details with details containing the package name and xlator class name
        RibMessageRoutingInfoDetail rid = RibMessagesFactory.createRibMessageRoutingInfoDetail();
        rid.setDtlName("RIB.RETRY.PUBRETRY_PKG");

        String  stmtString = compConfig.getStoredProcSignature(messageFamily);
        rid.setDtlValue(getPackageNameFromStoredProcString(stmtString));
        rInfo.addDetail(rid);

        rid = RibMessagesFactory.createRibMessageRoutingInfoDetail();
        rid.setDtlName("RIB.RETRY.XLATOR_CLASS");
        rid.setDtlValue(translatorClassName);
        rInfo.addDetail(rid);

        return rInfo;
    }

    /**
     * With {call APP_PKG.GETNXT(?,...)}, "call" is at index 1, so startIdx is 5, the first dot
     * after it is at 12, and the trimmed substring is APP_PKG. If there is no dot after "call",
     * indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String getPackageNameFromStoredProcString(String stmtString)
    {
        //Get Everything after "call" and before the next "."
        int startIdx = stmtString.indexOf("call") + 4;
        int endIdx = stmtString.indexOf(".", startIdx);
        return stmtString.substring(startIdx, endIdx).trim();
    }

    //Check that the thread number settings on the database match
    //the number of threads used - if it exists there.
    private void checkRIBSettings(Connection conn) throws  SQLException,
                                            RibSettingsOutOfSyncException
    {
        // Only the thread count is compared; max details and time lag are read and logged.
        Integer maxDetailsInt = null, numThreadsInt = null, minTimeLagInt = null;
        CallableStatement prepStmt = null;

        //Check for the existence of the API_LIBRARY package
        LOG.debug("Checking for GET_RIB_SETTINGS proc on database...");
        Statement     stmt = conn.createStatement();
        try
        {
        // Looks for API_LIBRARY as a package or synonym owned by the connected user; if there is
        // none, the check is skipped and setup goes on.
        ResultSet rset = stmt.executeQuery
            ("select 1 from user_objects where object_name = 'API_LIBRARY' " +
             "AND object_type IN ('PACKAGE', 'SYNONYM')");


        if( !rset.next() )
        {
            LOG.debug("This Database doesn't contain the stored proc: "
                      + "API_LIBRARY.GET_RIB_SETTINGS, so there is no way to check num threads value for consistency.");
            return;
        }


        LOG.debug("Checking thread number settings on database...");

        //Retrieve the RIB_SETTINGS data
        prepStmt = conn.prepareCall("{call API_LIBRARY.GET_RIB_SETTINGS(?,?,?,?,?,?) }");
        prepStmt.registerOutParameter(1, OracleTypes.VARCHAR);
        prepStmt.registerOutParameter(2, OracleTypes.VARCHAR);
        prepStmt.registerOutParameter(3, OracleTypes.NUMERIC);
        prepStmt.registerOutParameter(4, OracleTypes.NUMERIC);
        prepStmt.registerOutParameter(5, OracleTypes.NUMERIC);

        prepStmt.setString(6, messageFamily);

        prepStmt.execute();

        String outStatus = prepStmt.getString(1);

        try
        {
            // Any status other than S, compared ignoring case and including null, is treated as a
            // settings failure.
            if ( outStatus==null || !outStatus.equalsIgnoreCase("S") )
            {
                String errorMsg = prepStmt.getString(2);
                throw new RibSettingsOutOfSyncException
                    ("Unable to retrieve data from GET_RIB_SETTINGS stored Proc. " +
                     "Got Status_Code : " + outStatus + " error message: " + errorMsg);
            }

            //Initialize the RIBSettings value for this message
            maxDetailsInt = new Integer(prepStmt.getInt(3));
            numThreadsInt = new Integer(prepStmt.getInt(4));
            minTimeLagInt = new Integer(prepStmt.getInt(5));

            LOG.debug("RibSetting Data:  Max Details To Publish = " +
                        maxDetailsInt.intValue());
            LOG.debug("RibSetting Data:  Number of Threads = " +
                        numThreadsInt.intValue());
            LOG.debug("RibSetting Data:  Minutes Time Lag = " +
                        minTimeLagInt.intValue());

            //Throw Exception if thread numbers are different
            if( numThreadsInt.intValue() != totalInstanceNumber )
            {
                throw new RibSettingsOutOfSyncException
                    ("Thread Num for RIB: " + totalInstanceNumber + " doesn't match" +
                     " thread num from RIB_SETTINGS table: " + numThreadsInt.intValue());
            }
        }
        catch(RibSettingsOutOfSyncException rsoose)
        {
            rsoose.printStackTrace();
            LOG.error("Error with RIB Settings: " + rsoose.toString());
            LOG.error("Shutting Down the " + "Adapter... this " +
                      "inconsistency/problem must be fixed before restarting");
            // Rethrown after logging, so initCallableStatement wraps it in a RibAPIException.
            throw rsoose;
        }
        }
        finally
        {
            // The nested finally closes the plain statement even when closing the prepared call
            // throws.
            try
            {
                if(prepStmt != null)
                {
                    prepStmt.close();
                }
            }
            finally
            {
                stmt.close();
            }
        }
    }


    public RibMessageRoutingInfo[] getRoutingInfo()
    {
        try
        {
            // Reads output slot 6, so this is valid only after the statement has run.
            RoutingInfoHelper routeHelper = new RoutingInfoHelper
                ( ((OracleCallableStatement)statement).getARRAY( getOutParamIndex(RIB_ROUTINGINFO_TBL) ) );

            RibMessageRoutingInfo[] ris = routeHelper.getRoutingInfos();
            // Entries are logged one by one only at debug level; a null array is returned as is.
            if(LOG.isDebugEnabled() && ris != null)
            {
                LOG.debug("Number of RoutingInfo entries: " + ris.length);
                for(int i = 0; i < ris.length; i++)
                {
                    if(ris[i] != null)
                    {
                        LOG.debug("RoutingInfo idx " + i + " contains: " + ris[i].getName() + " = " + ris[i].getValue());
                    }
                    else
                    {
                        LOG.debug("RoutingInfo idx " + i + " contains: null");
                    }
                }
            }

            return ris;
        }
        catch(SQLException e)
        {
            String unable = "Unable to create Hospital RoutingInfo";
            LOG.error(unable,e);
            // The SQLException is wrapped unchecked because this method declares no checked
            // exceptions.
            throw new RuntimeException(unable,e);

        }
    }

    /** Return the JavaPubStatus object*/
    public JavaPubStatus getPubStatus()
    {
        return pubStatus;
    }

    public String getBusObjID()
    {
       // Reuses the helper from processResult when it exists; otherwise builds it from output slot
       // 5.
       if(busObjHelper == null)
        {
            try
            {
                busObjHelper = new BusinessObjectIDHelper
                    ( ((OracleCallableStatement)statement).
                      getARRAY( getOutParamIndex(RIB_BUSOBJID_TBL) ) );
            }
            catch(SQLException e)
            {
                String unable = "Unable to Retrieve data from BUSOBJID_TBL";
                LOG.error(unable,e);
                throw new RuntimeException(unable,e);
            }
        }
        return busObjHelper.getIdArray();
    }

    /**
     * Return messageFamily
     * @return String
     */
    public String getMessageFamily(){
          return this.messageFamily;
    }

    /**
     * Must be called before initCallableStatement, since the settings check there compares against
     * this value, and before setInParams.
     */
    public void setMaxChannelNumber(int maxChannelNumber){
        this.totalInstanceNumber=maxChannelNumber;
    }

    /**
     * Returns -1 for an unknown name, which is not a valid JDBC parameter index, since those start
     * at 1.
     */
    public int getInParamIndex(String inParam)
    {
        int idx = -1;

        if ( inParam.equals(NUM_THREADS) )
        {
            idx = 7;
        }
        else if ( inParam.equals(THREAD_VAL) )
        {
            idx = 8;
        }
        else if ( inParam.equals(FACILITY_TYPE) )
        {
            idx = 9;
        }
        else if ( inParam.equals(DC_DEST_ID) )
        {
            idx = 10;
        }

        return idx;
    }

    /**
     * Output slots 1–6 must stay in line with the procedure signature and with registerOutParams;
     * an unknown name gives -1.
     */
    public int getOutParamIndex(String outParam)
    {
        int idx = -1;

        if ( outParam.equals(STATUS_CODE) )
        {
            idx = 1;
        }
        else if ( outParam.equals(ERROR_MSG) )
        {
            idx = 2;
        }
        else if ( outParam.equals(MESSAGE_TYPE) )
        {
            idx =3;
        }
        else if ( outParam.equals(RIB_OBJECT) )
        {
            idx = 4;
        }
        else if ( outParam.equals(RIB_BUSOBJID_TBL) )
        {
            idx = 5;
        }
        else if ( outParam.equals(RIB_ROUTINGINFO_TBL) )
        {
            idx = 6;
        }

        return idx;
    }
}
