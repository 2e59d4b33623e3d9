/*
 * Serves a stateless SOAP endpoint that fetches the next outbound message for an adapter instance
 * by running a PL/SQL publisher component over a pooled Oracle connection. The SOAP operation and
 * a Java-only overload both funnel into getNextRecordFromPlsqlApi, which returns its six results
 * as a string map keyed by the PLSQL_OUT_* constants. Each call builds a fresh
 * J2eeCollabController and OracleObjectPublisherComponentImpl, so no publishing state survives
 * between requests. Logging context for the adapter instance is bound to the calling thread before
 * the PL/SQL call and released in a finally block. Any failure is logged and surfaced to the
 * caller as a RuntimeException.
 */
package com.norvivan.rib.collab.general.slave;

import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.general.OracleObjectPublisherComponentImpl;
import com.norvivan.rib.collab.general.PublisherComponent;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.j2ee.J2eeCollabController;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.audit.AuditLogger;
import com.norvivan.rib.log.audit.AuditLoggerFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.OracleConnectionUtil;
import com.norvivan.rib.util.RibProperties;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.sql.DataSource;
import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService")
@Stateless(mappedName = "RemotePlsqlPublisherComponentServiceBean")
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class RemotePlsqlPublisherComponentServiceBean {

    /**
     * Class logger shared by all requests. getSafeLog binds the adapter instance name to the
     * current thread instead of replacing this field.
     */
    private static Logger LOG = LoggerFactory.getLogger(RemotePlsqlPublisherComponentServiceBean.class);

    /**
     * Audit logger created for the current request's adapter instance; getSafeAuditLogger replaces
     * it on every request.
     */
    private AuditLogger auditLogger;

    /**
     * Timings logger for the current request's adapter instance; getSafeTimingsLogger replaces it
     * on every request.
     */
    private TimingsLogger timingsLogger;

    /**
     * These six names are the keys of the map built by getNextRecordFromPlsqlApi; the SOAP
     * operation reads each one back to fill the out-parameter of the same meaning.
     */
    public final static String PLSQL_OUT_STATUS_CODE = "PLSQL_OUT_STATUS_CODE";
    public final static String PLSQL_OUT_STATUS_MESSAGE = "PLSQL_OUT_STATUS_MESSAGE";
    public final static String PLSQL_OUT_MESSAGE_TYPE = "PLSQL_OUT_MESSAGE_TYPE";
    public final static String PLSQL_OUT_PAYLOAD_STRING = "PLSQL_OUT_PAYLOAD_STRING";
    public final static String PLSQL_OUT_ROUTING_INFO_STRING = "PLSQL_OUT_ROUTING_INFO_STRING";
    public final static String PLSQL_OUT_BUSINESS_OBJ_ID = "PLSQL_OUT_BUSINESS_OBJ_ID";

    /**
     * Returns a message that embeds the caller's text and logs it at info level, so a client can
     * check that the endpoint answers without touching the database.
     */
    @WebResult(name = "result")
    public String ping(@WebParam(name = "parameters") String pingString) {
        String msg = "Service("+RemotePlsqlPublisherComponentServiceBean.class.getName()+") pinged with data("+pingString+").";
        LOG.info(msg);
        return msg;
    }

    /**
     * SOAP operation with RPC/literal wrapped binding; it returns nothing directly, and the
     * results reach the client through the six Holder out-parameters.
     */
    public void getNextDataFromPlsqlApi(@WebParam(name = "appName") java.lang.String appName, //Might not get used, for now will assume it will be this appName
                                    @WebParam(name = "adapterInstance") java.lang.String adapterInstance,
                                    @WebParam(name = "maxChannelNumber") int maxChannelNumber,
                                    @WebParam(name = "statusCode", mode = WebParam.Mode.OUT) Holder<String> statusCode,
                                    @WebParam(name = "statusMessage", mode = WebParam.Mode.OUT) Holder<String> statusMessage,
                                    @WebParam(name = "messageType", mode = WebParam.Mode.OUT) Holder<String> messageType,
                                    @WebParam(name = "payloadString", mode = WebParam.Mode.OUT) Holder<String> payloadString,
                                    @WebParam(name = "routingInfo", mode = WebParam.Mode.OUT) Holder<String> routingInfo,
                                    @WebParam(name = "businessObjectId", mode = WebParam.Mode.OUT) Holder<String> businessObjectId) {

        // The appName sent by the caller is discarded and replaced by the configured RIB
        // application name, so the log line and the lookup always use the local value.
        appName = RibProperties.instance().getRibAppName();
        String msg = "Service("+RemotePlsqlPublisherComponentServiceBean.class.getName()+") getNextDataFromPlsqlApi() called with appName("+appName+") adapterInstance("+adapterInstance+") maxChannelNumber("+maxChannelNumber+").";
        LOG.info(msg);

        Map<String, String> getNextDataMap = getNextRecordFromPlsqlApi(appName, adapterInstance, maxChannelNumber);

        // Every key is put by getNextRecordFromPlsqlApi, and it maps nulls to empty strings, so
        // none of these holders receives null; routingInfo is "" when there are no routing
        // entries.
        statusCode.value = getNextDataMap.get(PLSQL_OUT_STATUS_CODE);
        statusMessage.value = getNextDataMap.get(PLSQL_OUT_STATUS_MESSAGE);
        messageType.value = getNextDataMap.get(PLSQL_OUT_MESSAGE_TYPE);
        payloadString.value = getNextDataMap.get(PLSQL_OUT_PAYLOAD_STRING);
        routingInfo.value = getNextDataMap.get(PLSQL_OUT_ROUTING_INFO_STRING);
        businessObjectId.value = getNextDataMap.get(PLSQL_OUT_BUSINESS_OBJ_ID);
    }

    /**
     * Excluded from the WSDL, so only in-process Java callers can reach this overload; it behaves
     * like the SOAP operation but hands back the result map unchanged.
     */
    @WebMethod(exclude = true)
    public Map<String, String> getNextDataFromPlsqlApi(String appName, //Might not get used, for now will assume it will be this appName
                                       String adapterInstance,
                                       int maxChannelNumber) {

        appName = RibProperties.instance().getRibAppName();
        String msg = "Service("+RemotePlsqlPublisherComponentServiceBean.class.getName()+") getNextDataFromPlsqlApi() called with appName("+appName+") adapterInstance("+adapterInstance+") maxChannelNumber("+maxChannelNumber+").";
        LOG.info(msg);

        Map<String, String> getNextDataMap = getNextRecordFromPlsqlApi(appName, adapterInstance, maxChannelNumber);

        return getNextDataMap;
    }

    /**
     * The connection is opened before the arguments are checked and is closed by
     * try-with-resources on every path. A null appName or adapterInstance raises
     * IllegalArgumentException, which the catch block below wraps in a RuntimeException like any
     * other failure.
     */
    private Map<String, String> getNextRecordFromPlsqlApi(String appName, //usually expecting it to be this appName
                                                          String adapterInstance,
                                                          int maxChannelNumber) {

        Map<String, String> retValueMap = new HashMap<>();
        try (Connection jdbcConn = getConnection())
        {
            verifyNotNull(appName, "appName");
            verifyNotNull(adapterInstance, "adapterInstance");
            verifyNotNull(maxChannelNumber, "maxChannelNumber");
            // Loggers are bound only after validation succeeds, but releaseAllLoggers in finally
            // runs even when validation fails first.
            acquireAllLoggers(adapterInstance);

            String statusCode = "N";
            String statusMessage = "";
            String messageType = "";
            String payloadString = "";
            String businessObjectId = "";

            // A new controller and publisher component are built on every call, so
            // maxChannelNumber and the RIB context apply to this request only.
            J2eeCollabController ribContext = new J2eeCollabController(appName, adapterInstance);
            PublisherComponent pubComponent = new OracleObjectPublisherComponentImpl();
            pubComponent.setRibContext(ribContext);
            pubComponent.setMaxChannelNumber(maxChannelNumber);

            // These calls must run in this order: prepare the statement on the open connection,
            // register the out parameters, bind the inputs, execute, then process the result
            // before any getter is read.
            pubComponent.initCallableStatement(jdbcConn, null);
            pubComponent.registerOutParams();
            pubComponent.setInParams();
            pubComponent.execute();
            pubComponent.processResult();

            JavaPubStatus status = pubComponent.getPubStatus();
            statusCode = status.getOutStatus();
            statusMessage = status.getOutErrorMessage();
            messageType = pubComponent.getMessageType();
            payloadString = pubComponent.getMessageData();
            // Routing infos are serialised to a single XML string here, because the map and the
            // SOAP holders carry only strings.
            String routingInfos = buildXmlStringFromRoutingInfo(pubComponent.getRoutingInfo());
            businessObjectId = pubComponent.getBusObjID();

            // Nulls returned by the component are turned into empty strings, so the map never
            // holds null for these keys.
            statusCode = (statusCode == null) ? "":statusCode;
            statusMessage = (statusMessage == null) ? "":statusMessage;
            messageType = (messageType == null) ? "":messageType;
            payloadString = (payloadString == null) ? "":payloadString;
            businessObjectId = (businessObjectId == null) ? "":businessObjectId;

            // Cleanup runs only after every value has been copied out of the component.
            pubComponent.cleanup();

            retValueMap.put(PLSQL_OUT_STATUS_CODE, statusCode);
            retValueMap.put(PLSQL_OUT_STATUS_MESSAGE, statusMessage);
            retValueMap.put(PLSQL_OUT_MESSAGE_TYPE, messageType);
            retValueMap.put(PLSQL_OUT_PAYLOAD_STRING, payloadString);
            retValueMap.put(PLSQL_OUT_ROUTING_INFO_STRING, routingInfos);
            retValueMap.put(PLSQL_OUT_BUSINESS_OBJ_ID, businessObjectId);

            LOG.debug("getNextDataFromPlsqlApi() called successful. Values statusCode("+statusCode+") statusMessage("+statusMessage+") messageType("+messageType+") businessObjectId("+businessObjectId+").");
            LOG.debug("payloadString("+payloadString+").");
        }
        catch(Exception re) {
            // Checked and runtime failures alike, including the IllegalArgumentException from
            // verifyNotNull, reach the caller as a RuntimeException with the original as its
            // cause.
            String eMsg = "Exception calling getNextDataFromPlsqlApi().";
            LOG.error("Exception calling getNextDataFromPlsqlApi().", re );
            throw new RuntimeException(eMsg, re);
        }
        finally {
            // Runs on success and on failure, so the thread-bound logger state for this adapter
            // instance does not leak into the next request served by the same thread.
            releaseAllLoggers();
        }

        return retValueMap;
    }

    /**
     * Concatenates each entry's toStringXML inside one RoutingInfos element. For two entries A and
     * B the result is "<RoutingInfos>" + A + B + "</RoutingInfos>". A null or empty array yields
     * "", never an empty element.
     */
    private String buildXmlStringFromRoutingInfo(RibMessageRoutingInfo[] ris) {
        List<String> xmls = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        if(ris != null) {
            boolean firstTime = true;
            for (RibMessageRoutingInfo ri : ris) {
                if (firstTime) {
                    sb.append("<RoutingInfos>").append(ri.toStringXML());
                    firstTime = false;
                } else {
                    sb.append(ri.toStringXML());
                }
            }

            // The closing tag is added only when the loop has run and the opening tag was written,
            // which keeps the tags paired.
            if (ris.length > 0) sb.append("</RoutingInfos>");
        }

        return sb.toString();
    }

    /**
     * Looks up the jdbc/OracleRibDs DataSource through JNDI on every call, takes a pooled
     * connection from it and returns whatever OracleConnectionUtil.getOracleConnection produces
     * from that connection.
     */
    private Connection getConnection() throws Exception {
        return OracleConnectionUtil.getOracleConnection(
                ((DataSource)EjbUtil.getInstance().getContext().lookup("jdbc/OracleRibDs")).getConnection());
    }

    /**
     * Throws IllegalArgumentException naming the field, for example "adapterInstance cannot be
     * null.", after logging it at error level.
     */
    private void verifyNotNull(Object field, String fieldName) {
        if (field == null) {
            String eMsg = fieldName + " cannot be null.";
            LOG.error(eMsg);
            throw new IllegalArgumentException(eMsg);
        }
    }



    //=========== LOGGING HELP =============
    private void releaseAllLoggers() {
        closeAuditLogger();
        closeTimingsLogger();
        releaseSafeLog();
    }

    /**
     * Called once per request after validation, so adapterInstance is non-null here; it binds the
     * SLF4J, timings and audit loggers to this adapter instance for the current thread.
     */
    private void acquireAllLoggers(String adapterInstance) {
        getSafeLog(adapterInstance);
        getSafeTimingsLogger(adapterInstance);
        getSafeAuditLogger(adapterInstance);
    }

    private Logger getSafeLog(String adapterInstance) {
        final String PREFIX_PUBLISHER = "publisher";
        // The thread-aware manager is what routes later log calls on this thread to the adapter
        // instance's logger; releaseSafeLog clears it again.
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(adapterInstance);

        return LoggerFactory.getLogger(adapterInstance);
    }

    private TimingsLogger getSafeTimingsLogger(String adapterInstance) {
        // Releases any timings logger still bound from an earlier request before creating one for
        // this adapter instance.
        TimingsLoggerFactory.releaseTimingsLogger();
        timingsLogger = TimingsLoggerFactory.createTimingsLogger(""+adapterInstance);
        return timingsLogger;
    }

    private AuditLogger getSafeAuditLogger(String adapterInstance) {
        // Releases any audit logger still bound from an earlier request before creating one for
        // this adapter instance.
        AuditLoggerFactory.releaseAuditLogger();
        auditLogger = AuditLoggerFactory.createAuditLogger("" +adapterInstance);
        return auditLogger;
    }

    private void closeTimingsLogger() {
        TimingsLoggerFactory.releaseTimingsLogger();
    }

    private void closeAuditLogger() {
        AuditLoggerFactory.releaseAuditLogger();
    }

    private void releaseSafeLog() {
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }
}
