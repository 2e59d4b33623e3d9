/*
 * Subscribes an incoming RIB message by parsing its XML payload into an Oracle object and passing
 * it to a configured stored procedure, then acting on the status the procedure returns.
 * performSubscribe fixes the order of steps: setRibContext builds the per-family message type map,
 * the custom plugin and the parser handler; a connection is opened, the callable statement is
 * prepared and its out parameters registered; setInParams parses the XML into the handler's STRUCT
 * and binds it; execute runs the call; processResult reads the status. On success, records in a
 * returned RIB_ERROR_TBL out parameter are each rebuilt as XML and inserted into the hospital,
 * copying the input message's metadata. A finally block ends the unit of work, clears per-message
 * state and returns the connection, whether or not the call succeeded.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.HospitalController;
import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.OracleObjectDynamicParser;
import com.norvivan.rib.collab.OracleObjectPublisherTranslator;
import com.norvivan.rib.collab.OracleProcTypeContainer;
import com.norvivan.rib.collab.OracleStructDumper;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.oo.translate.OracleObjectDynamicXMLBuilder;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.MDBHospitalControllers;
import com.norvivan.rib.translate.OracleType;
import com.norvivan.rib.util.DummyEntityResolver;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("unchecked")
public class OracleObjectSubscriberComponentImpl
        extends DefaultAdaptorComponentImpl
        implements SubscriberComponent {

    /**
     * Uses the runtime class, so a subclass logs under its own name; subclasses share this
     * instance.
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/" +
        "src/com/norvivan/rib/collab/general/" +
        "OracleObjectSubscriberComponentImpl.java,v 1.20 2008/04/14 16:09:29 cvsuser Exp $";

    /**
     * Status codes read from out parameter 1: processResult returns true for S, false for N and I,
     * and throws RibAPIException for any other value, E included.
     */
    protected static final String MFM_SUCCESS="S";
    protected static final String MFM_NO_MESSAGE="N";
    protected static final String MFM_IN_PROGRESS="I";
    protected static final String MFM_ERROR="E";
    
    /**
     * Routing info name whose value is bound as parameter 6 when the family is configured to use
     * DC destination IDs.
     */
    protected static final String TO_PHYS_LOC="to_phys_loc";

    /**
     * Null until setRibContext builds it from msgTypeMap and installs it as the xmlReader content
     * handler; parsing fills its STRUCT, which setInParams then binds.
     */
    protected OracleObjectDynamicParser handler;
    protected SAXParser saxParser;

    /**
     * Keyed by upper-cased message type; each value pairs the stored procedure signature with the
     * Oracle object name configured for that type.
     */
    protected Map<String, OracleProcTypeContainer> msgTypeMap; 

    protected RibMessages outRibMessages;
    /**
     * Held from setInParams to processResult so hospital entries can copy its family, IDs, routing
     * and custom data; cleanup sets it back to null.
     */
    private RibMessage inputRibMessage;

    protected XMLReader xmlReader;

   /**
    * Starts as the base plugin, whose hooks do nothing and return false, and is replaced only when
    * populateCustomPlugin finds a configured class.
    */
   private OracleObjectSubscriberCustomPlugin oracleObjectSubscriberCustomPlugin;

    /**
     * The schema owner is used as part of the data object type name.
     *
     * @return the schema owner.
     */
    @Override
    public String getSchemaOwner() {
        // Delegates to the handler, so calling this before setRibContext throws
        // NullPointerException.
        return handler.getSchemaOwner();
    }

    public OracleObjectSubscriberComponentImpl() {

        LOG.debug(VERSION_STR);
        oracleObjectSubscriberCustomPlugin = new OracleObjectSubscriberCustomPlugin();

        try {

            if (LOG.isDebugEnabled()) {
                LOG.debug("OracleObjectSubscriberComponentImpl: " +
                       "constructor, class path :" +
                       System.getProperty("java.class.path"));
            }
            // The parser is namespace-aware and non-validating, with external general and
            // parameter entities turned off for incoming message data.
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setFeature("http://xml.org/sax/features/namespaces",
                                        true);
            saxParserFactory.setFeature("http://xml.org/sax/features/validation",
                                        false); 	 
            // external entities in incoming messages are not expanded
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities",
                                        false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities",
                                        false);
            saxParser = saxParserFactory.newSAXParser();

            xmlReader = saxParser.getXMLReader();
            xmlReader.setEntityResolver(new DummyEntityResolver(null, null));
            // DefaultHandler as error handler ignores warnings and recoverable errors and rethrows
            // fatal ones, so only fatal parse errors reach setInParams.
            xmlReader.setErrorHandler(new DefaultHandler());
        } catch (ParserConfigurationException ex) {
            LOG.error(ex.getMessage(), ex);
            // Parser setup failures become unchecked exceptions, so no component instance exists
            // without a working reader.
            throw new RuntimeException(ex);
        } catch (SAXException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    public String getMessageFamily() {
        return messageFamily;
    }

    /**
     * Registers an out parameter whose SQL type is a named Oracle object type; the handler
     * prefixes the schema owner, so this needs the statement from initCallableStatement and the
     * handler from setRibContext.
     */
    public void registerOutParmOracleObj( final int index, 
                                          final int oracleType, 
                                          final String oracleObjectName )
    throws RibAPIException {
        try {
            
            statement.registerOutParameter( index, oracleType, 
                            this.handler.prependSchemaOwner( oracleObjectName ) );
            
        } catch (SQLException sqle) {
            throw createRibAPIException("registerOutParm", sqle);
        }
    }

    protected void parseXML(String data) 
    throws IOException, SAXException {
        BufferedReader reader = new BufferedReader(new StringReader(data));
        LOG.debug("parseXML: data " + (data == null ? "null" : String.valueOf(data.length())));
        LOG.debug("parseXML: reader " + (reader == null ? "null" : "not null"));
        if ((LOG.isDebugEnabled()) && (data != null)) {
                LOG.debug("Data to parse: " + data);
        }       
        // Parsing runs the handler's callbacks synchronously; callers read the built STRUCT from
        // the handler once this returns.
        xmlReader.parse(new InputSource(reader));
    }

    @SuppressWarnings("unchecked")
    protected void createMessageTypeMap() {
          
        // A new map is built on every call, so each setRibContext picks up the current
        // configuration for the family.
        msgTypeMap = new HashMap<String, OracleProcTypeContainer>();
        
        List<String> msgTypes = compConfig.getMessageTypes( messageFamily );
        Iterator<String> msgTypeIter = msgTypes.iterator();
        while (msgTypeIter.hasNext()) {
            String msgType = (msgTypeIter.next());
            String query =  
                compConfig.getStoredProcSignature(messageFamily, msgType);
            // Keys are upper-cased; two configured types differing only in case share one key, and
            // the later one wins.
            msgTypeMap.put(msgType.toUpperCase(), 
                     new OracleProcTypeContainer( query, 
                          compConfig.getOracleObject( messageFamily, msgType )
                         ) );
        }        
    }

    /**
     * Order matters: the map must exist before the handler, which receives it, and the reader's
     * content handler is replaced so parsing feeds the new handler.
     */
    @Override
    public void setRibContext(final RibContext ribContext) {
        super.setRibContext(ribContext);
        createMessageTypeMap();
        populateCustomPlugin();
        handler = new OracleObjectDynamicParser(msgTypeMap);
        xmlReader.setContentHandler(handler);
    }
    
    private void populateCustomPlugin() {
        String customPluginClass = compConfig.getCustomPluginClass(messageFamily);
        
        // With no class configured for the family, the default plugin stays in place.
        if (customPluginClass != null) {
            Class pluginClass = null;
            try {
                pluginClass = Class.forName(customPluginClass);
                // The configured class must be OracleObjectSubscriberCustomPlugin or a subclass,
                // with an accessible no-argument constructor for newInstance.
                if (OracleObjectSubscriberCustomPlugin.class.isAssignableFrom(pluginClass)) {
                    oracleObjectSubscriberCustomPlugin = (OracleObjectSubscriberCustomPlugin) pluginClass.newInstance();
                } else {
                    // This IllegalArgumentException is not caught by the handlers below, so it
                    // leaves setRibContext unwrapped.
                    throw new IllegalArgumentException("custom class named(" + pluginClass + ") does not extend the " +
                                                       OracleObjectSubscriberCustomPlugin.class.getName());
                }
                LOG.debug("Custom oracle object plugin class(" + 
                          oracleObjectSubscriberCustomPlugin + ") will handle additional functionality.");
            } catch (ClassNotFoundException e) {
                String errorString = "Unable to find class name(" + customPluginClass + ").";
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            } catch (InstantiationException e) {
                String errorString = "Unable to instantiate class name(" + customPluginClass + ").";
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            } catch (IllegalAccessException e) {
                String errorString = "Invalid priviledges to access constructor of class name(" + customPluginClass + ").";
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            }
        }
    }

    @Override
    public void initCallableStatement(Connection connection, String msgType)
            throws RibAPIException {
        try {
            // conn holds the previously used connection; the character set is set again only when
            // a different connection arrives.
            if (conn != connection) {
                OracleType.setCharacterSet(connection);
            }
            handler.setDBConnection(connection);
            // Descriptors are built only while no statement exists yet; the handler gets the
            // connection before the superclass prepares the statement.
            if (this.statement == null) {
                 handler.constructDescriptors( connection );
            }
        } catch (SQLException sqle) {
            throw createRibAPIException("initStmt", sqle);
        }
        super.initCallableStatement(connection, msgType);
    }

    @Override
    public void registerOutParams()
            throws RibAPIException {
        try {
            // Parameters 1 and 2 carry the status code and error text that processResult reads;
            // configured extra out parameters are registered after them.
            this.statement.registerOutParameter( 1, Types.VARCHAR );
            this.statement.registerOutParameter( 2, Types.VARCHAR );   
            registerAdditionalOutParmsFromProperties();
        } catch (SQLException sqle) {
            throw createRibAPIException("regOutParm", sqle);
        }
    }

    /**
     * Parses the payload for its message type, then binds the STRUCT to parameter 3 and the type
     * to 4; it returns true whenever it does not throw.
     */
    @Override
    public boolean setInParams(RibMessage ribMesg)
            throws RibAPIException {
        inputRibMessage = ribMesg;
        String messageType = ribMesg.getType();
        String data = ribMesg.getMessageData();
        try {
            handler.setCurrentMessageType(messageType);
            parseXML(data);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw createRibAPIException("setInParms", ioe);
        } catch (SAXException e) {
            e.printStackTrace();
            throw createRibAPIException("setInParms", e);
        }

        // Trace-only dump of the built STRUCT; any failure while dumping is swallowed so tracing
        // cannot stop the message.
        if (LOG.isTraceEnabled()) {
            STRUCT rootStruct = handler.getStruct();
            try {
                OracleStructDumper osd = new OracleStructDumper(rootStruct);
                LOG.trace(osd.dumpit());
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        
        try {
            this.statement.setObject(3, handler.getStruct());
            this.statement.setString(4, messageType);
            // Parameters 5 and 6 are bound only when extra in parameters are enabled, each under
            // its own per-family flag.
            if (isAdditionalInParameters) {
                if (compConfig.getUseFacilityType(messageFamily)) {
                    LOG.debug("setInParms: Setting facility type to: " +
                          RibProperties.getInstance().getDefaultFacilityType());
                    statement.setString(5, RibProperties.getInstance().getDefaultFacilityType());                    
                }
                if (compConfig.getUseDCDestID(messageFamily)) {
                    RibMessageUtil ribMessageUtil = new RibMessageUtil(ribMesg);
                    RibMessageRoutingInfo locRoutingInfoObj = ribMessageUtil.getRoutingInfoObj(TO_PHYS_LOC);
                    // A message without to_phys_loc routing info is rejected before the procedure
                    // runs.
                    if (locRoutingInfoObj == null) {
                        throw new IllegalArgumentException("to_phys_loc routing info element tag not found in the input ribMessage xml. This is most likely data problem.");
                    }
                    String dcDestID = locRoutingInfoObj.getValue();
                    LOG.debug("setInParms: Setting DCDestID to: " + dcDestID);
                    statement.setString(6, dcDestID);
                }
            }
            
        } catch (SQLException sqle) {
            throw createRibAPIException("setInParms", sqle);
        } catch(IOException ioe){
            throw createRibAPIException("setInParms", ioe);
        }
        return true;
    }

    @Override
    public boolean processResult()
            throws RibAPIException {
        // Starts as "unknown" so the exception message still names a status if reading parameter 1
        // fails.
        String statusCode = "unknown";
        String errorText = null;
        try { 
            statusCode = statement.getString(1);
            errorText = statement.getString(2);
        } catch (SQLException sqle) {
            throw createRibAPIException("procRslt: " + statusCode, sqle);
        }

        LOG.info("CONSUME API returned(" + statusCode + ") errorString(" + 
                 (errorText == null?"":errorText) + ")");
        
        // The plugin sees the status before its custom logic runs, and that logic runs for every
        // status, errors included; an exception from it propagates out.
        oracleObjectSubscriberCustomPlugin.setConsumeApiStatusCode(statusCode);
        oracleObjectSubscriberCustomPlugin.handleCustomLogic(statement);
        
        // For example, S with a two-record error table sends two hospital entries and returns
        // true; E with text "bad item" throws RibAPIException carrying the family, call string,
        // "E" and "bad item".
        if (MFM_SUCCESS.equals(statusCode)) {
            if (!oracleObjectSubscriberCustomPlugin.replaceDefaultHandling()) {
                // Process errors returned if any.
                handlePlsqlApiReturnedErrorList();
            }
            return true;
        } else if (MFM_NO_MESSAGE.equals(statusCode) || MFM_IN_PROGRESS.equals(statusCode)) {
            return false;
        } else {
            throw new RibAPIException(getMessageFamily(), callStatementString, statusCode, 
                                      errorText);
        }
    }

  private void handlePlsqlApiReturnedErrorList() {
    int ribErrorTblTypeOutParameterIndex = -1;
    // -1 means no RIB_ERROR_TBL array out parameter is configured, so there is nothing to read.
    if ((ribErrorTblTypeOutParameterIndex = findRibErrorTblTypeOutParameter()) != -1) {
      try {
        ARRAY errArray = ((OracleCallableStatement)statement).getARRAY(ribErrorTblTypeOutParameterIndex);
        if (errArray != null && errArray.length() > 0) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Found error records to be put into the hospital.");
          }
          Datum[] errStructs = errArray.getOracleArray();
          for (int i = 0; i < errStructs.length; i++) {
            STRUCT ribErrorRec = (STRUCT)errStructs[i];
            // Any failure, including a hospital insert, is wrapped below as RuntimeException; the
            // loop stops there and performSubscribe ends with success false.
            sendMsgToHospital(ribErrorRec); // Throws exception
          }
        }
      } catch (Exception e) {
        String eMsg = "Unable to handle error list returned by consume api.";
        LOG.error(eMsg, e);
        throw new RuntimeException(eMsg, e);
      }
    }
  }

  /**
   * Returns the index of the first configured out parameter whose type name is RIB_ERROR_TBL and
   * type is ARRAY, or -1 if none matches.
   */
  private int findRibErrorTblTypeOutParameter() {
    int i = -1;
    for (Iterator iterator = java.util.Arrays.asList(outParms).iterator(); iterator.hasNext();) {
      AdditionalOutParameter oParm = (AdditionalOutParameter)iterator.next();
      if ("RIB_ERROR_TBL".equals(oParm.parmTypeName) && "ARRAY".equals(oParm.parmType)) {
        i = oParm.parmIdx;
        break;
      }
    }
    return i;
  }

  /**
   * Turns one error record into a hospital entry; returns false, inserting nothing, for a null
   * record or when XML building fails.
   */
  private boolean sendMsgToHospital(STRUCT ribErrorRecord)
  throws Exception {
    boolean didSomeWork = false;
    if (ribErrorRecord != null) {
      OracleObjectPublisherTranslator helper = new OracleObjectDynamicXMLBuilder();
      Datum[] ribErrorData = ribErrorRecord.getOracleAttributes();
      // Attributes at positions 2 and 3 hold the error description and the failing message object.
      String errorDescription = ribErrorData[2].stringValue();
      STRUCT ribErrorMessage = (STRUCT)ribErrorData[3];
      // The failing object is rebuilt as XML for the input message's type, so the hospital entry
      // carries only that record's data.
      JavaPubStatus pubStatus = helper.createXML(inputRibMessage.getType(), ribErrorMessage);
      if (pubStatus.isSuccess()) {
        RibMessage errMsg = RibMessagesFactory.createRibMessage();

        // All metadata is copied from the input message so the hospital entry keeps its identity,
        // routing and failure history; only the message data differs.
        errMsg.setFamily(inputRibMessage.getFamily());
        errMsg.setType(inputRibMessage.getType());
        errMsg.setBusinessObjectId(inputRibMessage.getBusinessObjectId());
        errMsg.setRibmessageID(inputRibMessage.getRibmessageID());
        errMsg.setPublishTime(inputRibMessage.getPublishTime());
        errMsg.setHospitalID(inputRibMessage.getHospitalID());
        errMsg.setThreadValue(inputRibMessage.getThreadValue());
        errMsg.setRibMessageFailures(inputRibMessage.getRibMessageFailures());
        errMsg.setMessageData(pubStatus.getOutMessage());
        errMsg.setCustomData(inputRibMessage.getCustomData());
        errMsg.setCustomFlag(inputRibMessage.getCustomFlag());

        errMsg.setRibMessageRoutingInfos(inputRibMessage.getRibMessageRoutingInfos());
        errMsg.setRibMessageHospitalRefs(inputRibMessage.getRibMessageHospitalRefs());
        // The controller is looked up by the context's submodule name.
        HospitalController hospital = MDBHospitalControllers.getInstance().getHospitalController(context.getSubModuleName());
        if (hospital == null) {
          String eMsg = "HospitalController is null in the current environment. " +
                        "This should never happen as " +
                        "HospitalController should always be set before we get here.";
          LOG.error(eMsg);
          throw new NullPointerException(eMsg);
        }
        // notOkToRemove is called only when the input message already carries a non-blank hospital
        // ID.
        if ((errMsg.getHospitalID() != null) && (errMsg.getHospitalID().trim().length() != 0)) {
          hospital.notOkToRemove();
        }
        hospital.insertRibMessageIntoHospital(errMsg, errorDescription, "SUB");
        didSomeWork = true;
      }
    }
    return didSomeWork;
  }

    /**
     * Clears per-message state. The handler is cleaned only once setRibContext has built it.
     */
    @Override
    public void cleanup() {
        LOG.debug("Cleaning up...");
        this.outRibMessages = null;
        if (this.handler != null) {
            this.handler.cleanup();
        }
        // Cleared so a later message cannot reuse this one's metadata.
        this.inputRibMessage = null;
        LOG.debug("DONE Cleaning up.");
    }
    
    /** 
     * Implements the method of interface SubscriberComponent.
     */
    @Override
    public void setRibMessagesOut(RibMessages outRibMsg) {
        this.outRibMessages = outRibMsg;
    }

    /**
     * Fixed call order: context, output messages, connection, statement, out parameters, in
     * parameters, execute, result; success becomes true only after processResult returns.
     */
    protected void performSubscribe(RibContext ribContext,  RibMessage inRibMessage, RibMessages outRibMsg)
            throws RibAPIException {        
        boolean success = false;
        Connection connection = null;
        try {
            this.setRibContext(ribContext);
            setRibMessagesOut(outRibMsg);
            connection = this.getNewConnection();
            // A null message type is passed to statement setup.
            this.initCallableStatement(connection, null);
            this.registerOutParams();

            if (this.setInParams(inRibMessage)) {
                this.execute();
                this.processResult();
                success = true;
            }
        } finally {
            // end runs before cleanup and before the connection is closed, so a subclass can still
            // commit or roll back on it.
            this.end(success);
            this.cleanup();                
            //  Return connection back to connection pool.
            super.closeConnection(connection);
        }
    }

    public void performSubscribe(RibContext ribContext, RibMessage inRibMessage)
            throws RibAPIException {               
        // Passes null for output messages.
        performSubscribe(ribContext, inRibMessage, null);
    }
    
    @Override
    public void subscribe(RibContext ribContext, RibMessage inRibMessage)
            throws RibAPIException {
        performSubscribe(ribContext, inRibMessage);
    }
    
    /**
     * Allows additional custom features to be offloaded from the subscriber
     * core component.
     * 
     * The method handleCustomLogic() is called after the consume api call
     * and before the "end". In failure conditions, an exception thrown from
     * handleCustomLogic triggers a rollback.
     */
    public static class OracleObjectSubscriberCustomPlugin {
         /**
          * Set just before handleCustomLogic so a subclass can branch on the consume status; the
          * setter is final.
          */
         protected String statusCode;
         
         protected final void setConsumeApiStatusCode(final String statusCode) {
            this.statusCode = statusCode;
         }
         
         /**
         * This method should return true if the plugin class wants to replace
         * the subscriber's default handling of any error list returned by 
         * the plsql consume api.
         * 
         * @return false by default.
         */               
         protected boolean replaceDefaultHandling() {
            return false;
         }   
         
         /**
          * This method is called after the statement is executed.
          * 
          * @param statement 
          * @throws RuntimeException 
          */
         protected void handleCustomLogic(CallableStatement statement)
              throws RuntimeException {
         }
    }
}
