/*
 * Buffers outgoing RibMessages per topic, stamping each one with the current time and an ID
 * generated from the current RibContext's adaptor instance. sendRibMessagesForAllTopics hands the
 * whole buffer to PublishingService unless setNoPub was called. It then empties the buffer and
 * replaces the contents of the given RibMessages with every buffered message.
 * addMessageForDefaultTopic routes to defaultTopic, which the constructor takes from its argument.
 * cleanup drops buffered messages without publishing.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.collab.tafr.MessageRouterIface;
import com.norvivan.rib.domain.publish.service.PublishingService;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.util.RibMessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SUMMARY
 * 
 * Collects outgoing RibMessages per topic and publishes them through
 * the PublishingService.
 */
public class J2eeMessageRouter implements MessageRouterIface {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/J2eeMessageRouter.java,v 1.13 2010/05/06 01:37:11 devuser3 Exp $";
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	private boolean publish;
	private PublishingService psc;
	public static final String DEFAULT_TOPIC = "DEFAULT_TOPIC_NOT_REAL_NAME";
	public String defaultTopic;
	// Topic name mapped to List of RibMessage (to publish)
	private Map<String, List<RibMessage>> messagesPerTopic;
	/**
	 * Constructor for J2eeMessageRouter.
	 */
	public J2eeMessageRouter(String defaultTopic) {
		super();
		LOG.debug(VERSION_STR);
		
		publish = true;
		// PublishingService is looked up once per router and reused for every send.
		psc =
			(PublishingService)RetailServiceFactory.getService(
				PublishingService.class);
		
		this.defaultTopic = DEFAULT_TOPIC;
		messagesPerTopic = new HashMap<String, List<RibMessage>>();
		this.defaultTopic = defaultTopic;
	}
	

	/**
	 * Example: topic A with 2 messages and topic B with 3 give msgsCount 2, which counts topics,
	 * msgCount 5 and five entries in allMesgs, grouped by topic in the map's iteration order.
	 */
	public void sendRibMessagesForAllTopics(RibMessages ribMessagesOut, boolean needOnePayloadPerRibMessages)
			throws Exception {
		List<RibMessage> allMesgs = new ArrayList<RibMessage>();
		int msgCount = 0;
		int msgsCount = 0;
		String topicName;
		Iterator<String> msgsIter = messagesPerTopic.keySet().iterator();
		while (msgsIter.hasNext()) {
			topicName = msgsIter.next();
			List<RibMessage> msgsList = messagesPerTopic.get(topicName);
			int currMsgCount = msgsList.size();
			msgCount += currMsgCount;
			allMesgs.addAll(msgsList);
			msgsCount++;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("sendRibMessagesForAllTopics()...Total Number of outgoing RibMessages: " +
					msgsCount+ " which contain a total of " + msgCount + " RibMessage objects");
		}
		
		if (publish) {
			RibContext ribContext =
				RibContextFactory.getCurrentRibContext();
			// If publishing throws, the clearing steps below are skipped and the messages stay
			// buffered.
			psc.publishMultipleMessages(messagesPerTopic, ribContext.getLocationName(), needOnePayloadPerRibMessages);
		}
		
		// The buffer is emptied even when publishing is off, so after setNoPub the messages leave
		// the router but are still returned in ribMessagesOut.
		messagesPerTopic.clear();
		// Clear RibMessage child elements
		if (ribMessagesOut.countRibMessage() != 0)
			ribMessagesOut.clearRibMessage();
		
		ribMessagesOut.setRibMessage(allMesgs.toArray(new RibMessage[0]));
	}

    /**
     * Nothing in this class sets publish back to true, so this lasts for the router's lifetime.
     */
    public void setNoPub() {
        publish = false;
    }
	
    public void addMessageForTopic(String topic, RibMessage msgToAdd) {
		LOG.debug("Adding msg to topic: " + topic);
		//Set current timestamp in the publishDate of outgoing RibMessage
		msgToAdd.setPublishDate(new Date());
		RibContext ribContext =
			RibContextFactory.getCurrentRibContext();
		msgToAdd.setRibmessageID(RibMessageUtil.generateRibmessageID(ribContext.getJmsLocation().getAdaptorInstance()));
		List<RibMessage> msgsList = null;
		// A topic's list is created the first time that topic is used, and messages keep their
		// insertion order within a topic.
		if (messagesPerTopic.containsKey(topic)) {
			msgsList = messagesPerTopic.get(topic);
		} else {
			LOG.debug("Creating new entry for this topic: " + topic);
			msgsList = new ArrayList<RibMessage>();
			messagesPerTopic.put(topic, msgsList);
		}
		msgsList.add(msgToAdd);
		// Logs the number of topics, not the number of messages.
		LOG.debug("Number of messages in Map: " + messagesPerTopic.size());
	}    
    
    public void cleanup() {
		LOG.debug("Cleaning Up MessageRouterImpl");
		messagesPerTopic.clear();
	}
    
    public String getDefaultTopic() {
    	return defaultTopic;
    }

    public void setDefaultTopic(String defaultTopic) {
    	this.defaultTopic = defaultTopic;
    }
    
    public void addMessageForDefaultTopic(RibMessage msgToAdd) {
    	addMessageForTopic(defaultTopic, msgToAdd);
    }
}
