/*
 * Sends a batch of RibMessages to a named JMS topic. The batch is split by each message's thread
 * value, and every group goes out as one XML text message. publish needs a RibContext and throws
 * UnsupportedOperationException without one, so the two-argument form always throws. toJMS takes a
 * TopicConnectionFactory from the context and opens a connection and a session. For each group it
 * then adds the retryLocation, subscriberRepublished and JmsMessageProperties properties before
 * publishing. A JMSException becomes a RuntimeException, and the session and then the connection
 * are closed in finally.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.messaging.RibPublisher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * J2eeJMSPublisher -- Support for publishing to a JMS topic in a J2ee environment.
 */
public class J2eeJMSPublisher implements RibPublisher {
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/J2eeJMSPublisher.java,v 1.17 2008/04/18 06:49:29 devuser1 Exp $";
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    public J2eeJMSPublisher() {
        super();
        LOG.debug(VERSION_STR);
    }
    
    public void publish(RibMessages msgs, String topicName) {
        // Passes a null context, so this overload always ends in UnsupportedOperationException.
        publish (msgs, topicName, null);
    }
    
    public void publish(RibMessages msgs, String topicName, RibContext context) {

        if (context != null) {
            toJMS(context, msgs, topicName);
        } else {
            throw new UnsupportedOperationException("publish requires a RibContext as an input parameter.");
        }
        
    }

	/**
	 * Writes each of the given properties into the RibMessages.
	 * @param properties
	 * @param ribMsgs
	 */
	private RibMessages addMessageProperties(
		Map<String, String> properties,
		RibMessages ribMsgs) {

		// Writes every entry of the map into ribMsgs and returns that same object.
		for (Iterator<String> iter = properties.keySet().iterator();
						iter.hasNext();
						) {
			String element = iter.next();

			if (LOG.isDebugEnabled()) {
				LOG.debug("Setting property (" + element + ") with value (" + properties.get(element) + ")");
			}
			String value = properties.get(element);
			ribMsgs.writeProperty(element, value);

		}
		return ribMsgs;
	}
    
    /**
     * Groups messages by thread value: values "1", "2", "1" give {1: [m0, m2], 2: [m1]}, with
     * batch order kept inside each group. A thread value that is not an integer string throws
     * NumberFormatException here.
     */
    private Map<Integer, RibMessages> getMessagesByChannelNumber(RibMessages msgs) {
    	RibMessage[] goodMsgs =
			msgs.getRibMessage();
		// This is a HashMap, so groups are later published in no fixed channel order.
		Map<Integer, RibMessages> ribMessagesPerChannelNumber = new HashMap<Integer, RibMessages>();
		
		for (int i = 0; i < goodMsgs.length; i++) {
			Integer cNumber = new Integer(goodMsgs[i].getThreadValue().toString());
			RibMessages rms = ribMessagesPerChannelNumber.get(cNumber);
			if (rms == null) {
				rms = RibMessagesFactory.createRibMessages();
				ribMessagesPerChannelNumber.put(cNumber, rms);
			}
			
			// This runs for every message, not only when a group is created, so every group
			// carries the batch-level properties whatever its size.
			if (msgs.getMessageProperties() != null) {
				rms = addMessageProperties(msgs.getMessageProperties(), rms);

			}
			
			rms.addRibMessage(goodMsgs[i]);
		}
		
		return ribMessagesPerChannelNumber;
    }
    
    /**
     * Publishes the messages to the topic, one JMS message per channel number.
     * @param context RibContext
     * @param msgs
     * @param topicName
     */
    private void toJMS(RibContext context, RibMessages msgs, String topicName) {
        TopicConnection tc = null;
		TopicSession topicSession = null;

		try {
			TopicConnectionFactory tcf =
				(TopicConnectionFactory)context.getPublisherFactory();
			tc = tcf.createTopicConnection();
			tc.start();

			// Transacted session, auto acknowledge
			topicSession =
				tc.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);

			AdaptorInstance adaptorInstance =
				context.getJmsLocation().getAdaptorInstance();

			Map<Integer, RibMessages> ribMessagesByChannelNumber = getMessagesByChannelNumber(msgs);
			
			for (Iterator<Integer> it = ribMessagesByChannelNumber.keySet().iterator();it.hasNext();) {
				Integer channelNumber = it.next();
				RibMessages ribMsgs = ribMessagesByChannelNumber.get(channelNumber);
				// One JMS message per group, holding the whole group as XML.
				TextMessage message = topicSession.createTextMessage();
				message.setText(ribMsgs.toStringXML());
				Topic theTopic = topicSession.createTopic(topicName);
				TopicPublisher topicPublisher =
					topicSession.createPublisher(theTopic);
				
				
				/** 
				 * Check for any retryLocation properties.
				 */
				
				String retryLocation =
					ribMsgs.readProperty("retryLocation");
				// Copied only when present, so messages without a retry location carry no such
				// property.
				if (retryLocation != null) {
					message.setStringProperty("retryLocation", retryLocation);
				}
				LOG.debug("Setting threadValue(" + channelNumber + ") retryLocation(" + retryLocation + ")"
				  + " for retried message.");

				/** Check for subscriberRepublished property.
				 * 
				 * If present, the message is marked with subscriberRepublished "true".
				 */
				
				String subRepublished =
					ribMsgs.readProperty("subscriberRepublished");
				LOG.debug("Found subRepublished :" + subRepublished);
				
				// Only presence matters: whatever value was read, the JMS property is set to
				// "true".
				if (subRepublished != null) {
					message.setStringProperty("subscriberRepublished", "true"); 
				}
				LOG.debug("Setting subscriberRepublished(\"true\") for subscriber re-published message.");
				
				// Added additional JMS properties
				JmsMessageProperties jmsMessageProperties =
					new JmsMessageProperties(ribMsgs, channelNumber, adaptorInstance, topicName);
				// Adds more properties taken from the group, its channel number, the adaptor
				// instance and the topic name.
				jmsMessageProperties.updateMessageWithRibJmsMessageProperties(message);

				topicPublisher.publish(message);
				
				LOG.info("Published message to JMS topic " + topicName);
			}
		} catch (JMSException e) {
			LOG.error("Failed to publish message to JMS", e);
			throw new RuntimeException(e);
		} finally {
			// Nested so that the connection is still closed when closing the session throws.
			try {
				if (topicSession != null) {
					topicSession.close();
				} 
			} catch (Exception e) {
				LOG.error("Error closing topic session.", e);
				throw new RuntimeException(e);
			} finally {
				try {
					if (tc != null) {
						tc.close();
					} 
				} catch (Exception e) {
					LOG.error("Error closing topic connection.", e);
					throw new RuntimeException(e);
				} 
			}
		}
	}
}
