package com.norvivan.rib.collab;

import com.norvivan.rib.domain.oo.translate.OracleObjectDynamicXMLBuilder;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.util.LoadDistributionManager;
import com.norvivan.rib.util.RibMessageUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

/**
 * Calls the PUB_RETRY stored procedure of a publisher retry package and
 * builds the outgoing RibMessage from the data it returns.
 *
 */
public class OracleObjectRetryHelper extends OracleObjectSubscriberHelper {

   /**
    * The RCS version string.
    * <p>
    * Format:<br>
    *  $Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectRetryHelper.java,v 1.22 2008/05/21 16:02:27 devuser1 Exp $
    */
   private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectRetryHelper.java,v 1.22 2008/05/21 16:02:27 devuser1 Exp $";

   // Default prefix and suffix strings that wrap
   // our publisher retry package.
   public final static String RETRYPKG          = "RIB.RETRY.PUBRETRY_PKG";
   /**
    * The call text is built as PUBRETRY_PREFIX + package name + PUBRETRY_SUFFIX. For a package
    * "RIB.PKG_A" it becomes "{call RIB.PKG_A.PUB_RETRY(?,?,?,?,?,?,?)}". Its seven placeholders
    * must match indexes 1 to 7 used in registerKnownOutParameters and setKnownInParameters.
    */
   public final static String PUBRETRY_PREFIX = "{call ";
   public final static String PUBRETRY_SUFFIX = ".PUB_RETRY(?,?,?,?,?,?,?)}";
   public final static String XLATORCLASS       = "RIB.RETRY.XLATOR_CLASS";

   public final static String NO_DATA_AVAIL    = "NO DATA AVAILABLE";

   public final static String PUB_RETRY_DEPENDENCY = "pub_retry_dependency";
   public final static String PUB_RETRY_RIB_OBJ_NAME = "pub_retry_rib_obj_name";

   /**
    * Creates a retry helper from the retry routing info of the message.
    * @param msg
    * @return OracleObjectRetryHelper
    */
   public static OracleObjectRetryHelper createRetryHelper( RibMessage msg )
   {
      // Passes no timings logger.
      return createRetryHelper( msg, null );
   }

   /**
    * Creates a retry helper from the retry routing info of the message.
    * @param msg
    * @param tlog
    * @return OracleObjectRetryHelper
    */
   private static OracleObjectRetryHelper createRetryHelper( RibMessage msg,
                                                             TimingsLogger tlog )
   {
      RibMessageUtil rmu = new RibMessageUtil(msg);
      // The value of this routing info entry is used as the Oracle object type name of the
      // container. That name is part of the statement cache key in prepare.
      RibMessageRoutingInfo rInfo = rmu.getRoutingInfoObj(PUB_RETRY_RIB_OBJ_NAME);
      if ( rInfo == null )
      {
         throw new RuntimeException("Unable to find RoutingInfo Obj containing RETRY info");
      }
      String ribObjName = rInfo.getValue();
      OracleProcTypeContainer procTypeContainer = null;

      // Only the first detail is read. Its name must equal RETRYPKG and its value is taken as the
      // package name.
      RibMessageRoutingInfoDetail rInfoDtl = rInfo.getDetail(0);

      if ( rInfoDtl == null )
      {
         throw new RuntimeException("Unable to find RoutingInfoDetail Obj containing RETRY info");
      }

      String dtlName = rInfoDtl.getDtlName();
      // A null detail name throws NullPointerException here. Any name other than RETRYPKG leaves
      // the container null and fails below.
      if ( dtlName.equals(RETRYPKG) )
      { // PUB_RETRY using SAX Dynamic XML
         String pkgName = rInfoDtl.getDtlValue();
         // The package name is concatenated into the SQL call text, so it has to match
         // isPackageName before it is used.
         if ( !isPackageName(pkgName) )
         {
            throw new RuntimeException("Unable to create Retry Helper ... routing info contains an invalid Retry Pkg Name (" + pkgName + ")");
         }
         procTypeContainer = new OracleProcTypeContainer(
                                PUBRETRY_PREFIX + pkgName +
                                   PUBRETRY_SUFFIX, ribObjName);
      }
      if ( procTypeContainer == null )
      {
         throw new RuntimeException("Unable to create Retry Helper ... routing info doesn't contain the Retry Pkg Name");
      }

      Map<String, OracleProcTypeContainer> msgTypeMap =  new HashMap<>();

      // The key is upper-cased because prepare and doRetry look the type up with toUpperCase().
      msgTypeMap.put(msg.getType().toUpperCase(), procTypeContainer);

      return new OracleObjectRetryHelper( msg.getFamily(), msgTypeMap,
                                          msg.getRoutingInfo(), msg.getBusinessObjectId(),
                                          null, tlog);
   }

   /**
    * Checks that the name is a (possibly schema qualified) Oracle identifier.
    * @param name
    * @return boolean
    */
   private static boolean isPackageName( String name )
   {
      // The name must start with a letter, followed by letters, digits, '_', '$' or '#', with
      // optional dot-separated parts. "RIB.PKG_A" passes; "1PKG", "PKG;X", an empty string and
      // null all fail.
      return name != null
             && name.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)*");
   }

   // Keep track of error string returned from
   // API call.
   RibMessageRoutingInfo[] routingInfo;
   private String busObjIds;
   protected String status;
   protected String errorString;

   // a list of routing info names that should be excluded from the
   // creation of the Oracle ARRAY of Routing info
   protected final static List<String> excludeList = new ArrayList<>();
   /**
    * The retry object name entry is kept out of the routing info ARRAY sent to PUB_RETRY.
    */
   static
   {
      excludeList.add(PUB_RETRY_RIB_OBJ_NAME);
   }
    /**
     * Error message returned by the PUB_RETRY call.
     */

    private String errorMsgFromPubRetryCall;

   /**
    * returns the status code after a retry operation
    * @return String
    */
    public String getStatusCode()
    {
        return status;
    }

   /**
    * Returns the error message returned by the PUB_RETRY call.
    * @return String
    */
   public String getErrorMsgFromPubRetryCall()
   {
       return errorMsgFromPubRetryCall;
   }

   /**
    * Constructor for use by descended classes
    * @param messageFamily message family
    * @param msgTypeMap
    * @param rInfo
    * @param busObjIds
    * @param xlatorClass
    */
   public OracleObjectRetryHelper( String messageFamily,
                                   Map<String, OracleProcTypeContainer> msgTypeMap,
                                   RibMessageRoutingInfo[] rInfo,
                                   String busObjIds,
                                   String xlatorClass )
   {
      super( messageFamily, msgTypeMap );
      LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectRetryHelper.java,v 1.22 2008/05/21 16:02:27 devuser1 Exp $");
      this.busObjIds = busObjIds;
      routingInfo = rInfo;
   }

   /**
    * Constructor for use by descended classes
    * @param messageFamily message family
    * @param msgTypeMap
    * @param rInfo
    * @param busObjIds
    * @param xlatorClass
    * @param tlog
    */
   public OracleObjectRetryHelper( String messageFamily,
                                   Map<String, OracleProcTypeContainer> msgTypeMap,
                                   RibMessageRoutingInfo[] rInfo,
                                   String busObjIds,
                                   String xlatorClass,
                                   TimingsLogger tlog)
   {
      super( messageFamily, msgTypeMap, tlog );
      LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectRetryHelper.java,v 1.22 2008/05/21 16:02:27 devuser1 Exp $");
      this.busObjIds = busObjIds;
      routingInfo = rInfo;
   }

   /**
    * Calculate channel number
    * @param family RIB message family
    * @param businessObjectId
    * @return channel number
    */
   private int calculateChannelNumber(String family, String businessObjectId)
   {
      ManagedAdaptersFactory factory = ManagedAdaptersFactory.getInstance();
      // The maximum channel comes from the adaptor named "<family>_pub". For family "ORDER" that
      // is "ORDER_pub".
      AdaptorClassDef adaptorClassDef = new AdaptorClassDef(family + "_pub");
      int maxChannelNumber = factory.getMaxChannelNumber(adaptorClassDef);
      LoadDistributionManager loadDistributor = LoadDistributionManager.getInstance();
      // use family to figure out thread number to be returned
      return loadDistributor.calculateChannelNumber(family, businessObjectId, maxChannelNumber);
   }

   /**
    * On "S" or "I" we return a RibMessage (with data); on "N", meaning no
    * message is available, or on "H" we return null. Any other status,
    * including null, throws a RuntimeException.
    *
    * @param conn
    * @param msgType The type of message this was.
    * @param msgData The XML data of the message.
    * @return this returns a RibMessage or (if none is available), null.
    */
   public RibMessage doRetry(Connection conn, String msgType, String msgData) throws Exception
   {
      // prepare parses msgData and sets every in parameter. execute then runs this same statement,
      // which the base class holds as consumeStmt.
      CallableStatement stmt = prepare(conn, msgType, msgData);

      try
      {
         execute();
      }
      catch ( SQLException sqle )
      {
         // The container is known to exist here, because prepare already threw for an unknown
         // type.
         OracleProcTypeContainer container = msgTypeMap.get(msgType.toUpperCase());
         String query = container.getProc();
         String msg = "Got an exception while executing PUB_RETRY package (" +   query + ").";
         LOG.error(msg, sqle);
         throw new RuntimeException(msg, sqle);
      }

      // Keep the status and error code that we get back from
      // the call to PUB_RETRY
      status = stmt.getString(1);
      errorMsgFromPubRetryCall = stmt.getString(2);
      if ( LOG.isDebugEnabled() )
         LOG.debug("Status returned from the PUB_RETRY call (" + status + ").");

      if (status != null)
      {
         if(status.equals(MFM_SUCCESS) || status.equals(MFM_IN_PROGRESS))
         {
            OracleObjectPublisherTranslator ooXLator;
            ooXLator = new OracleObjectDynamicXMLBuilder();
            // PUB_RETRY can return a message type different from the one passed in. The outgoing
            // type comes from the translator result.
            String newMsgType = stmt.getString(3);
            STRUCT outStruct = (STRUCT)stmt.getObject(4);

            // Dump the outgoing STRUCT in the debug log if we have debugging on.
            if ( LOG.isDebugEnabled() )
            {
               try
               {
                  LOG.debug("New message type after call to PUB_RETRY package (" + newMsgType + ").");
                  OracleStructDumper osd = new OracleStructDumper(outStruct);
                  LOG.debug("PUB_RETRY output STRUCT dump " + osd.dumpit() );
               }
               catch (Exception ignore)
               {
                  ignore.printStackTrace();
               }
            }

            JavaPubStatus pubStatus = ooXLator.createXML(newMsgType, outStruct);
            if(pubStatus.isSuccess())
            {
               RibMessage outMsg = RibMessagesFactory.createRibMessage();
               outMsg.setMessageData(pubStatus.getOutMessage());
               outMsg.setFamily(getMessageFamily());
               outMsg.setType(pubStatus.getOutMessageType());
               RibMessageUtil ribMsgUtil = new RibMessageUtil(outMsg);
               ribMsgUtil.setPublishTime(new Date());
               outMsg.setCustomFlag("F");

               // copy the routing info returned by the stored proc onto the outgoing message
               RoutingInfoHelper routeHelper =  new RoutingInfoHelper((ARRAY)stmt.getArray(6));
               // Indexes 6 and 5 are sent to the procedure in setKnownInParameters and also read
               // back here, so the procedure returns its own routing info and ids.
               routeHelper.copyToRibMessage(outMsg);

               BusinessObjectIDHelper busObjHelper = new BusinessObjectIDHelper((ARRAY)stmt.getArray(5));
               busObjHelper.copyToRibMessage(outMsg);

               // The channel is derived from the family and the returned business object ids. It
               // is bounded by the adaptor's maximum channel number.
               outMsg.setThreadValue(new BigDecimal(calculateChannelNumber(getMessageFamily(), busObjHelper.getIdStr())));

               return outMsg;
            }
            else
            {
               throw new RuntimeException("Problem creating XML after PUB_RETRY success (" +
                                             pubStatus.getOutErrorMessage() + ")");
            }
         }
         else if ( status.equals( MFM_NO_MESSAGE ) )
         {
            // This is the only place errorString is set. It is not cleared by later calls, so
            // getFailureData keeps reporting it.
            errorString = NO_DATA_AVAIL;
            return null;
         }
         else if ( status.equals( "H" ) )
         {
            // H returns null without touching errorString.
            return null;
         }
         else if ( status.equals( "E" ) )
         {
            // Fatal error reported by the package; throw a
            // RuntimeException so the caller can clean up.
            String msg = "Unhandled error returned from call to the PUB_RETRY package.";
            LOG.error(msg);
            throw new RuntimeException(msg);
         }
         else
         {
            // Invalid status codes.
            String msg = "Invalid Status (" + status + ") returned from call to the PUB_RETRY package, valid status is 'S', 'I', 'N' ,'E' or 'H'" ;
            LOG.error(msg);
            throw new RuntimeException(msg);
         }
      }
      else
      {
         // Null status codes.
         String msg = "Null status returned from call to the PUB_RETRY package.";
         LOG.error(msg);
         throw new RuntimeException(msg);
      }
   }

   /**
    * Returns a failure holding the error string of the last retry.
    * @return RibMessageFailure
    */
   public RibMessageFailure getFailureData()
   {
      // The description is null unless an earlier doRetry on this helper got status N.
      RibMessageFailure failure =  RibMessagesFactory.createRibMessageFailure();
      failure.setDescription(errorString);
      return failure;
   }

   /**
    * Implementation method for OracleObjectSubscriberHelper
    * @param stmt statement
    * @throws java.sql.SQLException
    */
   @Override
   protected void registerKnownOutParameters(CallableStatement stmt)
             throws SQLException
   {
      // Parameter layout: 1 status, 2 error message, 3 message type (also set as input), 4 output
      // object, 5 ids, 6 routing info, 7 description object. Indexes 5, 6 and 7 are both set and
      // registered.
      stmt.registerOutParameter( 1, java.sql.Types.VARCHAR );// Status
      stmt.registerOutParameter( 2, java.sql.Types.VARCHAR );// Error message
      stmt.registerOutParameter( 3, java.sql.Types.VARCHAR );// Message type

      // registerOutParmOracleObj registers on consumeStmt, not on stmt. The two are the same
      // object because prepare assigns consumeStmt just before calling this.
      registerOutParmOracleObj( 4, java.sql.Types.STRUCT, "RIB_OBJECT");    // Out obj
      registerOutParmOracleObj( 5, java.sql.Types.ARRAY, "RIB_BUSOBJID_TBL");      // Business Object Id (outgoing array)

      registerOutParmOracleObj( 6, java.sql.Types.ARRAY, "RIB_ROUTINGINFO_TBL");      // Routing Info (outgoing array)

      registerOutParmOracleObj(7, java.sql.Types.STRUCT, "RIB_OBJECT");    // RIB_XXX_Desc
   }

   /**
    * Sets the message type, business object ids, routing info and message
    * object input parameters.
    * @param stmt statement
    *@param messageType messageType
    * @throws java.sql.SQLException
    */
   @Override
   protected void setKnownInParameters(CallableStatement stmt, String messageType) throws SQLException
   {
    // The same index 3 is registered as an out parameter, which yields the new message type after
    // the call.
    stmt.setString(3, messageType);   // Message type

    // The business object ids given to the constructor are converted into an ARRAY owned by the
    // handler's schema owner.
    BusinessObjectIDHelper busObjHelper = new BusinessObjectIDHelper(busObjIds);
    ARRAY busArray = busObjHelper.copyToARRAY(stmt.getConnection(), this.getSchemaOwner());
    Datum[] data = busArray.getOracleArray();
    if (LOG.isDebugEnabled())
       LOG.debug("Business Object Array is null?:"+ (data == null));
    stmt.setObject(5, busArray); // Business Object Id (incoming array)

    RoutingInfoHelper riHelper = new RoutingInfoHelper(routingInfo);
    ARRAY riArray = riHelper.copyToARRAY(stmt.getConnection(), getSchemaOwner(), excludeList);
    data = riArray.getOracleArray();
    if (LOG.isDebugEnabled())
       LOG.debug("OracleArray is null?:"+ (data == null));
    stmt.setObject(6, riArray); // Routing Info (incoming array)

    // This reads the struct that parseXML built in prepare, so it is only valid after parsing.
    stmt.setObject(7, handler.getStruct()); // RIB_XXX_Desc

   }
}
