/*
 * Extends the Oracle-object subscriber so that, after the stored procedure call succeeds, an
 * Oracle STRUCT returned in out-parameter slot 5 is turned into XML and queued as a new outbound
 * RibMessage. setRibContext must run before registerOutParams, because it loads the re-publish
 * message type and Oracle object type for the family, and registerOutParams binds slot 5 with that
 * object type. processResult reads the STRUCT back, translates it and adds the message to
 * outRibMessages. cleanup then publishes everything queued to the family's out topic with a
 * "subscriberRepublished" property, and clears the container before handing over to the parent's
 * cleanup.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.OracleObjectPublisherTranslator;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.oo.translate.OracleObjectDynamicXMLBuilder;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.util.LoadDistributionManager;
import com.norvivan.rib.util.RibMessageUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import oracle.jdbc.OracleCallableStatement;
import oracle.retail.rib.common.exception.RetailConfigurationException;
import oracle.sql.STRUCT;

/**
 *          This class is for implementing a basic OracleObjectSubscriberComponent
 *          with functionality to publish the updated struct.
 */
public class OracleObjectSubscriberRePublisherComponentImpl extends OracleObjectSubscriberComponentImpl {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/OracleObjectSubscriberRePublisherComponentImpl.java,v 1.13 2010/05/20 22:21:42 asmith Exp $";
    /**
     * Out-parameter slot for the returned STRUCT; registerOutParams and processResult both use it,
     * so the two always refer to the same position.
     */
    private static final int STRUCT_IDX = 5;

    /**
     * Message type passed to the XML translator; loaded per family in setRibContext.
     */
    private String rePubMsgType;
    /**
     * Oracle object type name used when binding slot 5; a null here would reach
     * registerOutParmOracleObj unchanged.
     */
    private String rePubOracleObjectType;
    private OracleObjectPublisherTranslator xLator;

    public OracleObjectSubscriberRePublisherComponentImpl() {
        LOG.debug(VERSION_STR);
        // One translator is built per component and reused for every result it processes.
        xLator = new OracleObjectDynamicXMLBuilder();
      }

    public boolean processResult() throws RibAPIException {
        // Re-publishing is attempted only when the parent reports success; otherwise the parent's
        // false is returned unchanged.
        boolean successfulResult = super.processResult();
        if (successfulResult) {
            // The flag becomes true again only once the STRUCT step finishes without throwing.
            successfulResult = false;
            // Get the returned STRUCT
            STRUCT struct;
            try {
                struct = ((OracleCallableStatement)this.statement).getSTRUCT(STRUCT_IDX);
            } catch (SQLException sqle) {
                throw createRibAPIException("procRslt", sqle);
            }
            // A null STRUCT means there is nothing to re-publish, but the result still counts as
            // successful.
            if (struct != null) {
                //Translate output Oracle type to XML
                JavaPubStatus pubStatus = xLator.createXML(rePubMsgType, struct);
                // A failed translation aborts the whole result with a RibAPIException instead of
                // returning false.
                if (!pubStatus.isSuccess()) {
                    throw createRibAPIException("procRslt", "Unable to create XML output from struct");
                }
                //Populate outbound
                RibMessage msg = RibMessagesFactory.createRibMessage();
                // The ID is generated from the adaptor instance of the current JMS location.
                msg.setRibmessageID(RibMessageUtil.generateRibmessageID(this.context.getJmsLocation().getAdaptorInstance()));
                msg.setMessageData(pubStatus.getOutMessage());
                msg.setFamily(this.getMessageFamily());
                msg.setType(pubStatus.getOutMessageType());
                msg.setCustomFlag("F");

                // The channel comes from the load distribution manager and is stored as the
                // message's thread value.
                int channelNumber = calculateChannelNumber(msg);
                msg.setThreadValue(BigDecimal.valueOf(channelNumber));

                RibMessageUtil ribMsgUtil = new RibMessageUtil(msg);
                ribMsgUtil.setPublishTime(new Date());
                
                // The message is only queued here; sending happens later in cleanup.
                this.outRibMessages.addRibMessage(msg);     
            } 
            successfulResult = true;
        }
        return successfulResult;
    }

    /**
     * Asks the load distribution manager for a channel, using this adaptor's class definition and
     * whatever business object ID the message holds at this point.
     */
    private int calculateChannelNumber(RibMessage msg) {
        AdaptorClassDef adapterClassDef = this.context.getJmsLocation().getAdaptorInstance().getAdaptorClassDef();
        int channelNumber = LoadDistributionManager.getInstance().calculateChannelNumber(adapterClassDef, msg.getBusinessObjectId());
        return channelNumber;
    }

    public void setRibContext(RibContext rContext) {    
        super.setRibContext(rContext);
        // Both lookups are keyed by messageFamily and run after the parent call, so they see
        // whatever state the parent sets from the context.
        this.rePubMsgType = compConfig.getRePubMessageType(messageFamily);
        this.rePubOracleObjectType = compConfig.getRePubOracleObjectType(messageFamily);
    }

    public void cleanup() {
        // Publishing happens only when there are queued messages, so an empty or null container
        // goes straight to the parent's cleanup.
        if ((this.outRibMessages != null) && (this.outRibMessages.countRibMessage() > 0)) {
            String topicName = getOutTopic(this.context.getJmsLocation());
            if ( (topicName == null) || (topicName.equals("")) ) {
                String errorString = "Unable to locate publish Topic from rib-integration-flows.xml for message family: " + this.messageFamily;
                // A missing or empty topic throws before publishing and before super.cleanup, so
                // the queued messages are neither sent nor cleared.
                throw new RetailConfigurationException(errorString, new PublishException(errorString));
            }
            this.outRibMessages.writeProperty("subscriberRepublished", "true");
            LOG.debug("This message was re-published by a subscriber so setting the JMS header property(subscriberRepublished) with value(true)  for ribMessage().");
            this.outRibMessages.publish(topicName,this.context);
            // Clearing after publishing keeps a later cleanup from sending the same messages
            // again.
            this.outRibMessages.clearRibMessage();
        }
        super.cleanup();
    }

    public void registerOutParams() throws RibAPIException{
        // The parent's parameters are registered first, then slot 5 is bound as a STRUCT of the
        // re-publish object type.
        super.registerOutParams();      
        LOG.debug("Binding STRUCT of type :" + this.rePubOracleObjectType);
        this.registerOutParmOracleObj(STRUCT_IDX,java.sql.Types.STRUCT, this.rePubOracleObjectType);
    }

    /**
     * Subscribes using a fresh container for the outbound messages.
     */
    public void performSubscribe(RibContext ribContext, RibMessage inRibMessage) throws RibAPIException {
      RibMessages outRibMessages = RibMessagesFactory.createRibMessages();
      performSubscribe(ribContext, inRibMessage, outRibMessages);
    }

    private String getOutTopic(JmsLocation jmsLocation) {
        // The out topic is taken from the integration-flow node whose ID getNodeID builds for this
        // location.
        return RibIntegrationFlowsFactory.getRibIntegrationFlows().getNodeForNodeID(getNodeID(jmsLocation)).getOutTopic();
    }

    private String getNodeID(JmsLocation jmsLocation) {
        String appName = jmsLocation.getAppName();
        String adapterClassDef = jmsLocation.getAdaptorInstance().getAdaptorClassDef().toString();
        // Node IDs have the form appName.classDef; for example, app "appA" with class def
        // "ItemSub" gives "appA.ItemSub".
        return appName + "." + adapterClassDef;
    }

}
