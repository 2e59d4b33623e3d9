package com.norvivan.rib.collab;

import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.translate.ObjectCreationException;
import com.norvivan.rib.translate.OracleType;
import com.norvivan.rib.util.DummyEntityResolver;
import com.norvivan.rib.util.TimestampType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.sql.STRUCT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is primarily used as a base class for the OracleObjectSubscriber
 * class. It calls helper classes that in turn will set the input and output
 * parameters for the subscriber call and will exec the stored proc that will
 * pass the data to the database  for the subscribe.
 */
public class OracleObjectSubscriberHelper
{
   /**
    * The RCS version string.
    * <p>
    * Format:<br>
    *  $Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectSubscriberHelper.java,v 1.14 2008/05/20 20:40:17 devuser1 Exp $
    */
   private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectSubscriberHelper.java,v 1.14 2008/05/20 20:40:17 devuser1 Exp $";

   /**
    * The logger is named after the runtime class, so subclasses log under their own name.
    */
   protected final Logger LOG = LoggerFactory.getLogger( this.getClass() );

   /**
    * if TRUE, skip the execution of the sproc
    */
   private static final boolean NO_OP = false;

   /**
    * return value from API that indicates that the operation was successful
    */
   protected static final String MFM_SUCCESS = "S";

   /**
    * return value from API that indicates no message is in the
    * hold queue at the moment.
    */
   protected static final String MFM_NO_MESSAGE = "N";

   /**
    * return value from API that indicates for inQueue processing, we want to
    * keep retrying, but after we've processed the messages it is the incumbent
    * on us to make ANOTHER call to the base package to tell it that we're done
    * so that it can change the IN PROGRESS flag to COMPLETED.
    */
   protected static final String MFM_IN_PROGRESS = "I";

   private String messageFamily;

   // Keep the current query to throw into the RibAPIException if
   // a call fails.
   private String currentQuery;

   /**
    * Our static array sax Dynamic XML parser
    */
   protected OracleObjectDynamicParser handler;
   protected SAXParser saxParser;
   protected XMLReader xmlReader;

   /**
    * Keys are upper-case message types. Lookups upper-case the requested type.
    */
   protected Map<String, OracleProcTypeContainer> msgTypeMap;
   // used for gathering timing information
   private TimingsLogger tlog;

   private RibMessages outRibMessages;

   /**
    * This holds statements prepared on dbConn only. It is cleared whenever prepare gets a
    * different connection.
    */
   private Map<String, CallableStatement> callableStmtMap;
   private CallableStatement consumeStmt;
   private Connection dbConn;

   /**
    * Writes the given timestamp to the timings log.
    * @param type
    */
   public void writeSubTimingsLog(TimestampType type)
   {
      tlog.debug(type);
   }

   /**
    * Returns the timings logger.
    * @return TimingsLogger
    */
   public TimingsLogger getTimingsLog()
   {
      return tlog;
   }

   /**
    * Constructor - called from the descending class constructor.
    * @param messageFamily
    * @param msgTypeMap
    */
   public OracleObjectSubscriberHelper(String messageFamily, Map<String, OracleProcTypeContainer> msgTypeMap)
   {
      this(messageFamily, msgTypeMap, null);
   }

   /**
    * Returns the schema owner of the Oracle object descriptors.
    * @return String
    */
   protected String getSchemaOwner()
   {
     return this.handler.ooDesc.getSchemaOwner();
   }

   /**
    * Constructor - called from the descending class constructor.
    * @param messageFamily message family
    * @param msgTypeMap
    * @param tlog
    * @throws RuntimeException if unable to create the XML parser
    */
   public OracleObjectSubscriberHelper(String messageFamily,
                                       Map<String, OracleProcTypeContainer> msgTypeMap,
                                       TimingsLogger tlog)
   {
      LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectSubscriberHelper.java,v 1.14 2008/05/20 20:40:17 devuser1 Exp $");
      this.tlog = (tlog != null) ? tlog : TimingsLoggerFactory.getTimingsLogger(this.getClass());
      this.callableStmtMap = new HashMap<>();
      try
      {
         // Get a sax parser
         this.messageFamily = messageFamily;
         this.msgTypeMap =  msgTypeMap;
         LOG.debug("OracleObjectSubscriberHelper: constructor, class path :" + System.getProperty("java.class.path"));

         // The descriptors are not built here; they are built in prepare()
         // with the connection in use, since they are bound to db objects
         // that can change over time.
         handler = new OracleObjectDynamicParser(msgTypeMap);

         // Create a JAXP SAXParserFactory and configure it
         SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

         // Set namespaceAware to true to get a parser that corresponds to
         // the default SAX2 namespace feature setting.  This is necessary
         // because the default value from JAXP 1.0 was defined to be false
         // for the that setting, but we want it true.
         saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);
         saxParserFactory.setFeature("http://xml.org/sax/features/validation", false);
         // never load external entities
         saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // One parser and reader are reused for every parse, together with consumeStmt and dbConn.
         // An instance must not run two prepare/execute cycles at once.
         saxParser = saxParserFactory.newSAXParser();
         xmlReader = saxParser.getXMLReader();

         // Point the parser at the parser handler, to make it a little more
         // free form than the default parser.
         xmlReader.setContentHandler(handler);

         /* Register our dummy resolver.
          *   we ignore external entities. This allows us to comply with the
          *   no DTD constraint. We don't need to include DTD's in our payloads
          *   since they are simple streams of routing info and XML for inserts
          *   and the RIB_XXX_DESC objects for inserting into the Oracle API.
          */
         xmlReader.setEntityResolver(new DummyEntityResolver( null, null ));

         // Register the basic error handler. Warnings and recoverable
         // errors are ignored so processing continues.
         xmlReader.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      }
      catch ( ParserConfigurationException | SAXException ex)
      {
         // An unsupported feature or parser setup failure stops construction as a
         // RuntimeException.
         LOG.error( ex.getMessage(), ex );
         throw new RuntimeException( ex );
      }
   }

   /**
    * Gets the message family for the RibMessage object in use.
    * @return message family
    */
   public String getMessageFamily()
   {
      return messageFamily;
   }

   /**
    * Set the outbound RibMessages to use to hold the published messages.
    * @param rm
    */
   public void setOutboundRibMessages( RibMessages rm )
   {
      this.outRibMessages = rm;
   }

   /**
    * Register an output parameter
    *
    * @param index The parameter index number
    * @param oracleType such as 
    * {@link OracleTypes#STRUCT} or 
    * {@link OracleTypes#ARRAY}
    * @param oracleObjectName The name of the object. If a 
    * struct or array descriptor is needed, this will be used to 
    * look one up
    * @exception SQLException on JDBC error
    */
   public void registerOutParmOracleObj( int index,
                                         int oracleType,
                                         String oracleObjectName )
      throws SQLException
   {
      // The object type name is prefixed with the schema owner before registration. Registration
      // always goes to consumeStmt, so it must already be set.
      consumeStmt.registerOutParameter( index,
                             oracleType,
                             handler.ooDesc.prependSchemaOwner(oracleObjectName) );
   }

   /**
    * Prepare for accepting a callable statement for executing the database
    * operation.
    *
    *@param c The connection to use for creating the callable statement
    *@param messageType The type of message we are parsing.
    *@param data Data of the message
    *@return a callable statement for execution
    *@throws SQLException
    *@throws IOException
    */
   public CallableStatement prepare( Connection c, String messageType, String data)
            throws SQLException,
                   IOException,
                   ObjectCreationException
   {
      // An unknown type throws ObjectCreationException. A null type throws NullPointerException.
      OracleProcTypeContainer container = msgTypeMap.get(messageType.toUpperCase());
      if(container == null)
         throw new ObjectCreationException("Invalid or Unknown message type: " + messageType);
      String query = container.getProc();
      String ribObj = container.getType();
      // This is the cache key. The same proc with a different object type gets its own statement.
      String queryPlusRibObj = query+ribObj;

      // check if we need to clear map if connection is different
      if(dbConn != c)
      {
         // Connections are compared by identity. On a new connection, auto-commit is turned off
         // and the character set is read from that connection.
         dbConn = c;
         // in case we got a different connection reset auto commit to false and the callable stmt map
         dbConn.setAutoCommit(false);
         // Cached statements belong to the old connection and cannot be reused on the new one.
         for (CallableStatement oldStmt : callableStmtMap.values())
         {
            try
            {
               oldStmt.close();
            }
            catch ( SQLException closeEx )
            {
               LOG.debug("Unable to close cached statement", closeEx);
            }
         }
         callableStmtMap.clear();
         OracleType.setCharacterSet(dbConn);
      }

      // The order matters. The connection, the statement and the message type come before
      // parseXML, and parsing must finish before setKnownInParameters, which reads the parsed
      // struct.
      try
      {
         // the handler needs the connection in case of dynamic sql issues
         handler.setDBConnection( dbConn );
         // reuse the statement prepared for this query and object type,
         // or prepare and register a new one
         if (callableStmtMap.containsKey(queryPlusRibObj))
         {
            // A cached statement keeps the descriptors built earlier on this connection. Its
            // parameter values are cleared before new ones are set.
            consumeStmt = callableStmtMap.get(queryPlusRibObj);
            consumeStmt.clearParameters();
         }
         else
         {
            // build the descriptors for this connection
            handler.constructDescriptors( dbConn );
            // setup consumption call
            consumeStmt = c.prepareCall( query );
            // register out parameters
            registerKnownOutParameters(consumeStmt);
            // The statement is cached only after its out parameters are registered.
            callableStmtMap.put(queryPlusRibObj, consumeStmt);
         }
         // checkResult puts this query into the RibAPIException.
         currentQuery = query;

         // let the thread internals know what message type we are dealing with
         handler.setCurrentMessageType( messageType );
         // parser receives control at this point. The struct model is built, and
         // the descriptor is created.
         parseXML(data);
      }
      catch ( SQLException sqle )
      {
         sqle.printStackTrace();
         // Rethrow the exception instead of just eating it.
         throw sqle;
      }
      catch ( IOException ioe )
      {
         ioe.printStackTrace();
         // Rethrow the exception instead of just eating it.
         throw ioe;
      }
      catch ( SAXException e )
      {
         // Parse errors reach callers as ObjectCreationException carrying only the text of the
         // SAXException.
         e.printStackTrace();
         // Rethrow these as parse exceptions.
         throw new ObjectCreationException( e.toString() );
      }
      // debugging info
      if ( LOG.isDebugEnabled() )
      {
         // Dumping the STRUCT is somewhat of an expensive op, only dump it
         // if we are tracing.
         STRUCT rootStruct = handler.getStruct();
         try
         {
            // A failure while dumping is printed and never stops prepare.
            OracleStructDumper osd = new OracleStructDumper(rootStruct);
            LOG.debug(osd.dumpit());
         }
         catch ( Exception x )
         {
            x.printStackTrace();
         }
      }

      // set in parameters
      setKnownInParameters(consumeStmt, messageType);
      return consumeStmt;
   }

   /**
    * Registers the status and error message output parameters.
    * @param stmt statement
    * @throws java.sql.SQLException
    */
   protected void registerKnownOutParameters(CallableStatement stmt) throws SQLException
   {
    // Registration goes to consumeStmt rather than the stmt argument. prepare sets consumeStmt to
    // that same statement first.
    consumeStmt.registerOutParameter( 1, java.sql.Types.VARCHAR );// Status
    consumeStmt.registerOutParameter( 2, java.sql.Types.VARCHAR );// Error message
   }

   /**
    * Sets the message object and message type input parameters.
    * @param stmt statement
    *@param messageType messageType
    * @throws java.sql.SQLException
    */
   protected void setKnownInParameters(CallableStatement stmt, String messageType) throws SQLException
   {
      // set remaining input parameters
      stmt.setObject(3, handler.getStruct()); // Incoming object
      // Base layout: 1 status, 2 error message, 3 incoming object, 4 message type. Subclasses that
      // change the call text override both registration and input methods.
      stmt.setString(4, messageType);                   // Message type
   }

   /**
    * Execute the stored procedure
    * @exception java.sql.SQLException on JDBC error
    * @return always false
    */
   public boolean execute() throws SQLException
   {
      // dbConn is set only by prepare, so execute cannot run before the first prepare.
      if ( dbConn == null )
      {
         throw new java.sql.SQLException("prepare wasn't called before execute on this SubscriberHelper");
      }
      if ( NO_OP == false )
      {
         try
         {
           tlog.debug(TimestampType.B4CONSUME);
           // Any Throwable, including Errors, is logged with its stack trace here. The thrown
           // SQLException carries only the message text.
           consumeStmt.execute();
           tlog.debug(TimestampType.AFTCONSUME);
         }
         catch ( Throwable ex )
         {
            // map the error to the status and err message return var
            // back in the adapter
            String msg = "Error while calling stored procedure " +
                  consumeStmt;
            LOG.error(msg, ex);
            throw new SQLException(msg + " " + ex.getMessage());
         }
      }                  
      LOG.debug("execute returning false");
      // Callers must read the outcome with checkResult or the out parameters, not from this return
      // value.
      return false;
   }

   /**
    * Cleans up session specific data.
    *
    * @exception java.sql.SQLException on cleanup error
    */
   public void cleanup()
      throws SQLException
   {
      handler.cleanup();
   }

   /**
    * Called when we need to take care of our wrapup details. Writes the
    * end timestamp and cleans up.
    *
    * @param b Whether or not the subscribe succeeded.
    */
   public void end( boolean b )
   {
      TimestampType type = TimestampType.ENDSUBY;
      if( !b )
        type = TimestampType.ENDSUBN;
      // ENDSUBY is logged on success and ENDSUBN otherwise. Cleanup failures are printed and not
      // rethrown.
      writeSubTimingsLog( type );
      try
      {
         cleanup();
      }
      catch ( Exception x )
      {
         System.err.println("The following error occurred during cleanup...");
         x.printStackTrace();
      }
   }

   /**
    * Check result for success or exception
    *
    * @return true on success, false on no message or in progress
    * @throws SQLException on JDBC error
    * @throws RibAPIException
    */
   public boolean checkResult() throws SQLException, RibAPIException
   {
      String statusCode = null;
      String errorText = null;
      // These are the out parameters of the last executed consumeStmt, so execute must run first.
      statusCode = consumeStmt.getString(1);
      errorText = consumeStmt.getString(2);
      LOG.info("API result: [" + statusCode + "] " + (errorText==null ? "" : errorText)  );
      if (MFM_SUCCESS.equals(statusCode))
      {
         // S is for success - publish successful
         return true;
      }
      // the following statuses are not exception-causing
      // N is for no message - inQueue has nothing to process. pause ...
      // I is for in progress - i.e. base pkg wants to keep retrying
      else if (MFM_NO_MESSAGE.equals(statusCode)
         || MFM_IN_PROGRESS.equals(statusCode))
      {
         return false;
      }
      else
      {
         throw new RibAPIException(getMessageFamily(), currentQuery, statusCode, errorText);
      }
   }

   /**
    * This just serves to hide the parse call in an easily replaceable call.
    */
   protected void parseXML(String xml) throws IOException, SAXException
   {
      // A null xml throws NullPointerException here, before any parsing.
      BufferedReader reader = new BufferedReader( new StringReader( xml ) );
      LOG.debug("parseXML: data "+((xml==null)?"null":""+xml.length()));
      LOG.debug("parseXML: reader " + ((reader==null)?"null":"not null"));
      if ( LOG.isDebugEnabled() && !(xml==null) )
       LOG.debug("Data to parse: " + xml);
      // Parse events go to the handler, which builds the struct read later by
      // setKnownInParameters.
      xmlReader.parse( new InputSource( reader ) );
   }
}
