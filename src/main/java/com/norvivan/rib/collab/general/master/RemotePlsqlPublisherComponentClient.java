/*
 * Implements PublisherComponent without any local database call: execute asks a remote service for
 * the next message, using SOAP or REST depending on a property. The six returned values are stored
 * in the serviceCallData map. processResult then reads the status code from that map and sets
 * pubStatus and the business object ID. getMessageType, getMessageData, getRoutingInfo and
 * getBusObjID all read what those two steps left behind. The expected order is therefore
 * setRibContext and setMaxChannelNumber, then execute, then processResult, then the getters. The
 * statement-oriented methods do nothing or throw UnsupportedOperationException.
 */
package com.norvivan.rib.collab.general.master;

import com.oracle.retail.integration.common.restservice.provider.ErrorResponseFilter;
import com.oracle.retail.integration.common.restservice.provider.ThrowableMapper;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.integration.oauth2.consumer.OAuth2RestServiceConsumerTokenAppender;
import com.oracle.retail.integration.rib.remoteplsqlapplicationmessages.v1.RemotePlsqlApplicationMessage;
import com.norvivan.rib.binding.subscriber.impl.RestPolicyAConfig;
import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.general.PublisherComponent;
import com.norvivan.rib.collab.general.slave.client.RemotePlsqlPublisherComponentServiceBean;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RoutingInfosUnmarshaller;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.ToStringBuilder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePlsqlPublisherComponentClient implements PublisherComponent {

    /**
     * Sent to the remote service with every execute as the maxChannelNumber parameter.
     */
    int maxChannelNumber;
    RibContext ribContext;
    /**
     * Stays null until processResult runs; getMessageType and getMessageData dereference it.
     */
    JavaPubStatus pubStatus;
    /**
     * Set only when the status is "S" or "H" and the status object reports success.
     */
    private String businessObjectId;
    /**
     * Filled only by getMessageFamily, yet createRibAPIException reads it, so it can still be null
     * when an exception is built.
     */
    private String messageFamily;
    /**
     * Keys into serviceCallData, one for each value the remote call returns.
     */
    private final String PLSQL_OUT_STATUS_CODE = "PLSQL_OUT_STATUS_CODE";
    private final String PLSQL_OUT_STATUS_MESSAGE = "PLSQL_OUT_STATUS_MESSAGE";
    private final String PLSQL_OUT_MESSAGE_TYPE = "PLSQL_OUT_MESSAGE_TYPE";
    private final String PLSQL_OUT_PAYLOAD_STRING = "PLSQL_OUT_PAYLOAD_STRING";
    private final String PLSQL_OUT_ROUTING_INFO_STRING = "PLSQL_OUT_ROUTING_INFO_STRING";
    private final String PLSQL_OUT_BUSINESS_OBJ_ID = "PLSQL_OUT_BUSINESS_OBJ_ID";
    /**
     * Replaced by a new map on every execute and null before the first one.
     */
    private Map<String, String> serviceCallData;
    /**
     * Created lazily on the first REST call and reused after that.
     */
    RestPolicyAConfig policyAConfig;
    private Logger LOG = LoggerFactory.getLogger(RemotePlsqlPublisherComponentClient.class);
    
    /**
     * Nothing to bind, because the inputs go to the remote service as call parameters in execute.
     */
    public void setInParams() throws RibAPIException {
        //Do nothing
    }
    
    public String getMessageType() throws RibAPIException {
        return pubStatus.getOutMessageType();
    }

    public String getMessageFamily() {
        // Recomputed on every call from the adaptor class definition's family name, which also
        // sets the field used by createRibAPIException.
        messageFamily = ribContext.getJmsLocation().getAdaptorInstance().getAdaptorClassDef().getFamilyName();
        return messageFamily;
    }
    
    public String getMessageData() throws RibAPIException {
        return pubStatus.getOutMessage();
    }

    /** This method expects a string array xml in the following format.
     * <RibMessageRoutingInfoNodes>
     *   <RibMessageRoutingInfo adapterClassDef="xxxx" message="Adapter has a message to publish"  messageFamily="xxxxxx"  status="xxxxx"  time="xxxxx"/>
     *   <RibMessageRoutingInfo adapterClassDef="xxxx" message="Adapter has a message to publish"  messageFamily="xxxxxx"  status="xxxxx"  time="xxxxx"/>
     * </RibMessageRoutingInfoNodes>
     */
    public RibMessageRoutingInfo[] getRoutingInfo() {
        // Stays null when the service returned no usable routing XML.
        RibMessageRoutingInfo[] routingInfoArray = null;
        String routingInfoXml = serviceCallData.get(PLSQL_OUT_ROUTING_INFO_STRING);
        try
        {
            //validate
            if(routingInfoXml!=null && routingInfoXml.trim().startsWith("<"))
            {
                List<RibMessageRoutingInfo> routingInfoList = RoutingInfosUnmarshaller
                        .unmarshallRoutingInfos(routingInfoXml);
                if (routingInfoList != null) {
                    routingInfoArray = routingInfoList
                            .toArray(new RibMessageRoutingInfo[0]);
                }
            }
        } catch( Exception e)
        {
            // Any parse failure becomes an unchecked exception that carries the raw routing
            // string.
            throw new RuntimeException("Unable to parse rounting info string("+routingInfoXml+").", e);
        }
        return routingInfoArray;
    }

    public JavaPubStatus getPubStatus() {
        return pubStatus;
    }

    public String getBusObjID() {
        return businessObjectId;
    }

    public RibMessageRoutingInfo createHospitalRoutingInfo(JavaPubStatus pubStatus) throws RibAPIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setMaxChannelNumber(int maxChannelNumber) {
        this.maxChannelNumber = maxChannelNumber;
    }

    public void cleanup() throws Exception {
        //do nothing
    }

    public void end(boolean successful) {
        //do nothing
    }

    public void initCallableStatement(Connection conn, String msgType) throws RibAPIException {
        //do nothing
    }

    /**
     * No callable statement exists in this remote variant.
     */
    public CallableStatement getCallableStatement() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void execute() throws RibAPIException {
            // The application name and the adaptor instance's string form identify the caller to
            // the remote service.
            String appName = ribContext.getJmsLocation().getAppName();
            String adapterInstance = ribContext.getJmsLocation().getAdaptorInstance().toString();
            // The property picks the transport: false means SOAP, true means REST.
            boolean restCall = RibProperties.instance().isInjectorServiceRestType();
            if (!restCall) {
                /* Soap Service call starts */
                LOG.debug("Trying to call soap getnext service.");
                RemotePlsqlPublisherComponentServiceBean serviceClientSideProxy = WebServiceConsumerFactory.
                    getServicePort(RemotePlsqlPublisherComponentServiceBean.class);
                // The SOAP operation returns its six outputs through these holders, which are
                // copied into the map once the call returns.
                Holder<String> statusCodeHolder = new Holder<String>();
                Holder<String> statusMessageHolder = new Holder<String>();
                Holder<String> messageTypeHolder = new Holder<String>();
                Holder<String> payloadStringHolder = new Holder<String>();
                Holder<String> routingInfoHolder = new Holder<String>();
                Holder<String> businessObjectIdHolder = new Holder<String>();
                serviceClientSideProxy.getNextDataFromPlsqlApi(appName, adapterInstance, maxChannelNumber, statusCodeHolder, statusMessageHolder,
                        messageTypeHolder, payloadStringHolder, routingInfoHolder,
                        businessObjectIdHolder);
                // A fresh map for each call means nothing from an earlier call is carried into
                // processResult.
                serviceCallData = new HashMap<String, String>();
                serviceCallData.put(PLSQL_OUT_STATUS_CODE, statusCodeHolder.value);
                serviceCallData.put(PLSQL_OUT_STATUS_MESSAGE, statusMessageHolder.value);
                serviceCallData.put(PLSQL_OUT_MESSAGE_TYPE, messageTypeHolder.value);
                serviceCallData.put(PLSQL_OUT_PAYLOAD_STRING, payloadStringHolder.value);
                serviceCallData.put(PLSQL_OUT_ROUTING_INFO_STRING, routingInfoHolder.value);
                serviceCallData.put(PLSQL_OUT_BUSINESS_OBJ_ID, businessObjectIdHolder.value);
                /* Soap Service call ends */
            } else {
                /* Rest Service client starts */
                String restEndpointUrl = RibProperties.instance().getRemotePlsqlPublisherServiceEndPointUrl();
                if (policyAConfig == null) {
                    // The config is built from RibProperties on first use, so the null check that
                    // follows always passes.
                    RestPolicyAConfig localPolicyAConfig = new RestPolicyAConfig(RibProperties.instance());
                    policyAConfig = localPolicyAConfig;
                }
                // If the config yields no value, this empty string is what gets sent as the
                // Authorization header.
                String authorizationHeaderValue = "";
                if (policyAConfig != null) {
                    authorizationHeaderValue = policyAConfig.getBasicAuthAuthorizationHeaderValue();
                }
                LOG.debug("Trying to call rest getnext service. restEndpointUrl(" + restEndpointUrl + ") with query parameter appName("+appName+") adapterInstance(" + adapterInstance + ") maxChannelNumber(" + maxChannelNumber + ").");
                // The two registered providers handle error responses and exceptions on this
                // client; the client is closed in the finally block even if the call fails.
                Client client = ClientBuilder.newClient()
                                             .register(ErrorResponseFilter.class)
                        .register(ThrowableMapper.class);
                try {
                OAuth2RestServiceConsumerTokenAppender oAuth2RestServiceConsumerTokenAppender = policyAConfig
                        .getOAuth2RestServiceConsumerTokenAppender();
                // When an OAuth2 token appender is available, it is registered on the client;
                // otherwise the request falls back to the basic-auth header.
                if (oAuth2RestServiceConsumerTokenAppender != null) {
                    LOG.debug("Invoking the service using OAuth2 Token");
                    client.register(oAuth2RestServiceConsumerTokenAppender);
                } else {
                    LOG.debug("Invoking the service using Basic Auth as OAuth2 Token not not found.");
                }
                WebTarget webTarget = client.target(restEndpointUrl);
                Invocation.Builder invocationBuilder;
                // The explicit Authorization header is added only on the basic-auth path, so the
                // two schemes are never sent together.
                if (oAuth2RestServiceConsumerTokenAppender != null) {
                    invocationBuilder = webTarget.queryParam("appName",appName).queryParam("adapterInstance",adapterInstance).queryParam("maxChannelNumber",maxChannelNumber).request();
                } else {
                    invocationBuilder = webTarget.
                          queryParam("appName",appName)
                          .queryParam("adapterInstance",adapterInstance)
                          .queryParam("maxChannelNumber",maxChannelNumber)
                          .request()
                          .header("Authorization",authorizationHeaderValue);
                }
                // The inputs travel as query parameters; the POST body is just an empty JSON
                // object.
                RemotePlsqlApplicationMessage remotePlsqlApplicationMessage = invocationBuilder.post(Entity.json("{}"), RemotePlsqlApplicationMessage.class);
                if(LOG.isDebugEnabled()) 
                {
                    // The readable dump of the response is built only when debug logging is on.
                    String toString = new ToStringBuilder().toString(remotePlsqlApplicationMessage);
                    LOG.debug("Received data from remote service("+toString+").");
                }
                serviceCallData = new HashMap<String, String>();
                serviceCallData.put(PLSQL_OUT_STATUS_CODE, remotePlsqlApplicationMessage.getStatusCode());
                serviceCallData.put(PLSQL_OUT_STATUS_MESSAGE, remotePlsqlApplicationMessage.getStatusMessage());
                serviceCallData.put(PLSQL_OUT_MESSAGE_TYPE, remotePlsqlApplicationMessage.getType());
                serviceCallData.put(PLSQL_OUT_PAYLOAD_STRING, remotePlsqlApplicationMessage.getPayloadXml());
                serviceCallData.put(PLSQL_OUT_ROUTING_INFO_STRING, remotePlsqlApplicationMessage.getRoutingInfoXml());
                serviceCallData.put(PLSQL_OUT_BUSINESS_OBJ_ID, remotePlsqlApplicationMessage.getBusinessObjectId());
                /* Rest Service client ends */
                } finally {
                    client.close();
                }
            }
    }

    public String getSchemaOwner() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Maps the status code to an outcome: "N" sets a no-message status and returns false; "S" and
     * "H" build a success status from the payload; any other code records an error status and
     * returns false. A missing status code makes equals throw, and the outer catch turns that into
     * a RibAPIException tagged "procResult: null".
     */
    public boolean processResult() throws RibAPIException {
        // "unknown" stays in the exception tag only if reading the map fails, for example when
        // execute never ran.
        String outStatus = "unknown"; // to hold the result of the procedure
        try {
            outStatus = serviceCallData.get(PLSQL_OUT_STATUS_CODE);
            LOG.info("API result: " + outStatus);
            if (outStatus.equals("N")) {
                pubStatus = JavaPubStatus.noMessage();
                return false;
            } else if (outStatus.equals("S") ||
                       outStatus.equals("H")) {
                //there was a successful publish.
                String msgType = serviceCallData.get(PLSQL_OUT_MESSAGE_TYPE);
                // Hospital results always get the type "pubError"; for example, status "H" with
                // type "ItemCre" becomes "pubError", and so does status "S" with an empty type.
                if (msgType == null || msgType.length() < 1 || outStatus.equals("H")) {
                    msgType = "pubError";
                }
                // Create the pubStatus object
                pubStatus =
                    JavaPubStatus.success(serviceCallData.get(PLSQL_OUT_PAYLOAD_STRING),
                                          msgType);
                if (pubStatus.isSuccess()) {
                    // The business object ID is saved on the component so it can be copied to the
                    // message if the message is sent.
                    businessObjectId = serviceCallData.get(PLSQL_OUT_BUSINESS_OBJ_ID);
                    if (outStatus.equals("H")) {
                        // The adapter has already created the XML for this message but it is bad and needs to be hospitalized.
                        return true;
                    }
                    // Save the business object id on the component to be copied to the message if it is sent.
                    return true;
                } else {
                    // There was an exception creating the messsage data
                    LOG.debug("Creating XML failed" +
                                pubStatus.getOutErrorMessage());
                    // This branch is reached only when isSuccess is false, so it always returns
                    // false.
                    return pubStatus.isSuccess();
                }
            } else {
                // There was an error stop the transaction
                String errorMessage = "Error calling stored procedure";
                try {
                        //retrieve error from the service call serviceCallData
                        errorMessage = serviceCallData.get(PLSQL_OUT_STATUS_MESSAGE);
                        // A missing status message is replaced by a fixed default text, so the
                        // error status never carries "null".
                        if (errorMessage == null) {
                            LOG.warn("No error string provided by app so defaulting.");
                            errorMessage = "No error string provided by app so defaulting.";
                        }
                } catch (Exception e) {
                    LOG.error("Error from call to GETNXT: " + errorMessage +". Stack trace follows:", e);
                }

                String eMessage = "Error from call to GETNXT: " + errorMessage;
                LOG.warn(eMessage);
                // The error is recorded in pubStatus for the caller and returned as false rather
                // than thrown.
                pubStatus = JavaPubStatus.error(eMessage);
                return false;
            }
            
        } catch (Exception e) {
            LOG.error("Exception occurred processing results of execute.", e);
            pubStatus = JavaPubStatus.error("Error from call to GETNXT: " + e.toString());
            // The status code read so far goes into the exception tag, after pubStatus has been
            // set to an error.
            throw createRibAPIException("procResult: " + outStatus, e);
        }
    }

    private RibAPIException createRibAPIException(String statusCode, Throwable throwable)  {
        // The family comes from the field, which only getMessageFamily sets.
        return new RibAPIException(messageFamily, "",statusCode, throwable);
    }

    public void registerOutParams() throws RibAPIException {
        //will not do anything
    }
    
    public void setRibContext(RibContext rContext) {
        // The stored context supplies the JMS location read by execute and getMessageFamily.
        ribContext = rContext;
    }
    
    public RibContext getRibContext() {
        return ribContext;
    }
}
