/*
 * Publishes batches of RibMessage objects to a JMS topic, and sends messages to an error hospital
 * when publishing fails or when an earlier message for the same family and business object is
 * already held there for the current topic. A caller runs init to fix the JMS server id and
 * location, openPublishingSession to start a topic connection, publishToSession for each batch,
 * and closePublishingSession to close the session and connection and flush the hospital. During
 * publishing, messages are grouped by a channel number computed from family and business object
 * id, and each group goes out as one XML TextMessage. A per-session map, keyed by family plus
 * business object id, caches which topics have hospital entries, so the hospital is queried at
 * most once per key until the map is cleared.
 */
package com.norvivan.rib.domain.publish.service.impl;

import com.norvivan.rib.collab.JMSHospitalController;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.publish.service.PublishingSystemException;
import com.norvivan.rib.domain.publish.service.PublishingValidationException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.j2ee.JmsMessageProperties;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.LoadDistributionManager;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.TimestampType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps JMS connection, session and publisher objects, the topic of the current call and a
 * hospital cache in instance fields, so every call on one instance works on that shared state.
 */
public class JMSPublisherHelper {

	public JMSPublisherHelper() {
		LOG.debug(VERSION_STR);
		// The map is created here because init and closePublishingSession only clear it and never
		// create it.
		idFamilyHospitalMap = new HashMap<String, Set<String>>();
	}
	
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/publish/service/impl/JMSPublisherHelper.java,v 1.24 2010/04/30 21:02:54 devuser Exp $";	
	private static final Logger LOG = LoggerFactory.getLogger(JMSPublisherHelper.class);

  /**
   * Shared empty marker for keys whose hospital lookup found nothing; addToHospital checks for it
   * by identity and replaces it instead of adding to it.
   */
  private static final Set<String> NULL_TOPIC_SET = new HashSet<String>();
	
	private TimingsLogger perfLogger;
	private TopicConnectionFactory topicConnectionFactory;
	private TopicConnection topicConnection;
	private TopicSession topicSession;
	private TopicPublisher topicPublisher;
	/**
	 * Topic the cached topicPublisher was created for; createTopicPublisher compares it with
	 * topicName to decide whether to reuse the publisher.
	 */
	private String topicPublisherTopicName;
	/**
	 * Holds the target topic only while publishToSession runs; createTopicPublisher,
	 * publishMessageArray and checkDependencies read it from here.
	 */
	private String topicName;
  private String jmsQueueId;
  private String location;
	JMSHospitalController hospital;
	/**
	 * Cache from getDependencyKey to the set of topic names with hospital entries for that key.
	 */
	private HashMap<String,Set<String>> idFamilyHospitalMap;
	
  public void init(String location) throws PublishingValidationException {
    if (jmsQueueId == null) {
      // Resolved once and kept across later init calls; an id shorter than two characters is
      // rejected.
      jmsQueueId = ManagedAdaptersFactory.getInstance().getJmsServerID(RibContextFactory.getCurrentRibContext().getJmsLocation().getAdaptorInstance());
      if (jmsQueueId == null || jmsQueueId.length() < 2) {
        throw new PublishingSystemException("Internal error: jmsQueueId is not set");
      }
    }
    // A null or empty location fails, but a resolved jmsQueueId is kept. Each valid call builds a
    // new hospital controller and clears the dependency cache.
    if (location != null && !location.equals("")) {
      hospital = new JMSHospitalController(null);
      LOG.debug("...after create JMSHospitalController");
      idFamilyHospitalMap.clear();
      this.location = location;
    } else {
      throw new PublishingValidationException("Program logic error: location is not set");
    }
  }	

	public void publishToSession(RibMessage[] msgs, String topicName) {
        // Returning on an empty array also protects getMessagesByChannelNumber, which reads
        // element zero.
        if ( msgs==null || msgs.length==0 ) return;
  
		try {
			// publishMessageArray relies on perfLogger being assigned here before it runs.
			perfLogger = TimingsLoggerFactory.getTimingsLogger(JMSPublisherHelper.class);

			this.topicName = topicName;
			publishMessageArray(msgs);
			if ( LOG.isDebugEnabled() ) {
				LOG.debug("...after publish to Topic: "+topicName+" on: "+jmsQueueId);
				LOG.debug("Publishing Core service successfully published message(s) to JMS");
			}
		} catch (RuntimeException e) {
			// log and rethrow
			LOG.error("publish()...caught and will re-throw RuntimeException : "+e.getMessage());
			throw e;
		} finally {
			// Cleared even on failure, so a later call never reuses a stale topic.
			topicName = null;
		}
	}
	
	protected void createTopicPublisher() throws JMSException {

		/*
		Reuse the existing TopicPublisher if it was created for the same topic;
		otherwise close it and create a new one.
		*/	
		if ( topicPublisher!=null && topicPublisherTopicName!=null && topicPublisherTopicName.equals(topicName) ) {
			// re-use the same object
			LOG.debug("re-use the same topicPublisher");
			return;
			
		} else {
			// close the publisher and recreate
			if (topicPublisher != null) {
				LOG.debug("Close existing topicPublisher, create a new one");
				try {
					topicPublisher.close();
				} catch (RuntimeException re) {
					re.printStackTrace();
					LOG.error(("Error closing previous Topic Publisher"), re);
					throw re;
				} finally {
					topicPublisher = null;
					topicPublisherTopicName = null;
				}
			}
		}
		
		if (topicSession == null) {
			// The session is transacted (first argument true), so under JMS the acknowledge mode
			// argument is ignored. It is reused for every topic until closeTopicSession runs.
			topicSession = topicConnection.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
		}	
		if ( LOG.isDebugEnabled() ) {		
			LOG.debug("...after get topicSession");
			LOG.debug("TopicSession class(" + topicSession.getClass().getName() + ")");
		}
		Topic theTopic = topicSession.createTopic(topicName);
		if (theTopic==null) {
			throw new JMSException("NULL returned from topicSession.createTopic() for topic name: "+topicName);
		}
		if ( LOG.isDebugEnabled() ) {
			LOG.debug("...after create Topic: "+topicName);
	 		LOG.debug("Topic class(" + theTopic.getClass().getName() + ")");
		}
		try {
			topicPublisher = topicSession.createPublisher(theTopic);
		} catch (JMSException je) {
			String error = "JMSException while creating a TopicPublisher for topic name of '" + topicName + "'";
			LOG.error(error, je);
			// A JMSException here is rethrown as a RuntimeException, so publishMessageArray's
			// JMSException handler never sees it and the messages are not sent to the hospital.
			throw new RuntimeException(error, je);
		} catch (RuntimeException re) {
			String error = "Cannot create a TopicPublisher for topic name of '" + topicName + "'";
			LOG.error(error, re);
			throw new RuntimeException(error, re);			
		}
		// Recorded only after the publisher exists, so a failed creation leaves the next call to
		// try again.
		topicPublisherTopicName = topicName;	
		if ( LOG.isDebugEnabled() ) {			
			LOG.debug("...after create TopicPublisher");
			LOG.debug("TopicPublisher class(" + topicPublisher.getClass().getName() + ")");
		}
	}
	
	private Map<Integer,RibMessages> getMessagesByChannelNumber( 
      RibMessage[] goodMsgs) {
    // group the messages by channel number
    Map<Integer,RibMessages> ribMessagesPerChannelNumber = new HashMap<Integer,RibMessages>();
    ManagedAdaptersFactory fac = ManagedAdaptersFactory.getInstance();
    // The first message's family is used for every message in the array, and it feeds each channel
    // calculation.
    String family = goodMsgs[0].getFamily();
    AdaptorClassDef adapterClassDef = RibContextFactory.getCurrentRibContext()
        .getJmsLocation().getAdaptorInstance().getAdaptorClassDef();
    int maxChannelNumber = fac.getMaxChannelNumber(adapterClassDef);
    LoadDistributionManager loadDistributor = LoadDistributionManager.getInstance();
    for (int i=0; i<goodMsgs.length; i++) {
      String businessObjectId = goodMsgs[i].getBusinessObjectId();
      int channelNumber = loadDistributor.calculateChannelNumber(family, businessObjectId, maxChannelNumber);
      Integer cNumber = new Integer(channelNumber);
      // Each message carries its channel number as thread value; for example, messages with ids
      // mapping to channels 3, 1, 3 give two groups, with two messages under key 3 and one under
      // key 1.
      goodMsgs[i].setThreadValue(BigDecimal.valueOf(channelNumber));
      RibMessages rms = ribMessagesPerChannelNumber.get(cNumber);
      if (rms == null) {
        rms = RibMessagesFactory.createRibMessages();
        ribMessagesPerChannelNumber.put(cNumber, rms);
      }
      // Clear failure and hospital reference before publishing
      goodMsgs[i].clearFailure();
			goodMsgs[i].clearHospitalRef();
      rms.addRibMessage(goodMsgs[i]);
    }
    return ribMessagesPerChannelNumber;
  }
  
  /**
   * Publishes one TextMessage per channel group. On a JMSException from session, topic, message
   * creation or publish, every message of the array is passed to the hospital, not only the group
   * being sent.
   */
  public void publishMessageArray(RibMessage[] goodMsgs) {
    try {
      perfLogger.debug(TimestampType.START_REAL_JMS_PUBLISH_EJB);

      // ensure the creation of session/publisher for every publish method
      createTopicPublisher();

      Map<Integer,RibMessages> ribMessagesByChannelNumber = getMessagesByChannelNumber(goodMsgs);
      AdaptorInstance adapterInstance = RibContextFactory.getCurrentRibContext()
          .getJmsLocation().getAdaptorInstance();
      // HashMap keys have no defined order, so the order in which channel groups are published is
      // not fixed.
      for(Iterator<Integer> it = ribMessagesByChannelNumber.keySet().iterator(); it.hasNext();) {
        Integer channelNumber = it.next();
        RibMessages ribMsgs = ribMessagesByChannelNumber.get(channelNumber);
        String msgStringXML = ribMsgs.toStringXML();
        if ( LOG.isDebugEnabled() ) {
          LOG.debug("XML message to publish with threadValue("+channelNumber+"):\n" + msgStringXML);
        }
        // Create a TextMessage with a String payload
        TextMessage message = topicSession.createTextMessage();
        LOG.debug("TextMessage class(" + message.getClass().getName() + ")");
        message.setText(msgStringXML);
        LOG.debug("After setting data in TextMessage.");

        // Channel number, adapter instance and topic name are written as JMS properties of the
        // message by JmsMessageProperties.
        JmsMessageProperties jmsMessageProperties = new JmsMessageProperties(ribMsgs, channelNumber, adapterInstance, topicName);
        jmsMessageProperties.updateMessageWithRibJmsMessageProperties(message);

        // Now send the message
        topicPublisher.publish(message);
        perfLogger.debug(TimestampType.END_REAL_JMS_PUBLISH_EJB);
      }
		} catch (JMSException e) {
			LOG.error("Caught JMS Exception while publishing: ", e);
			try {
        LOG.error("Writing messages to Error Hospital");
        handleJMSError(e, goodMsgs, topicName);
      } catch (Exception nested) {
        LOG.error("Error inserting into Error Hospital after JMS exception");
        LOG.error("Original JMS exception: ", e);
        LOG.error("Error Hospital access exception: ", nested);
        // Reached only when the hospital insert itself fails; the cause passed on is the hospital
        // error, and the JMS error is only logged.
        throw new PublishingSystemException("Cannot publish message nor save messages to the Error Hospital", nested);
      }
		}
	}

	/**
	 * Errors from closing are logged and swallowed, and both fields end up null, so the next
	 * createTopicPublisher builds a new session and publisher.
	 */
	protected void closeTopicSession() {
		try {
			if ( topicPublisher!=null ) {
				topicPublisher.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			LOG.error("Error closing topic publisher, continuing to process.  The Exception swallowed is: ", t);
		} finally {
			topicPublisher = null;
		}
		try {
			if (topicSession != null) {
				topicSession.close();
				topicSession = null;
			}
			LOG.debug("...closed topicSession");
		} catch (Throwable t) {
			t.printStackTrace();
			LOG.error("Error closing topic session, continuing to process.  The Exception swallowed is: ", t);
		} finally {
			topicSession = null;
		}		
	}
	
	protected void closeTopicConnection() {
		try {
			if (topicConnection != null) {
				// close the connection
				topicConnection.close();
			}
			LOG.debug("...closed topicConnection");
		} catch (Throwable t) {
			t.printStackTrace();
			String errMsg = "Error closing Topic Connection in use, continuing to process.  The Exception swallowed is: ";			
			LOG.error(errMsg, t);
		} finally {
			topicConnection = null;		
		}
	}
  
	protected void openPublishingSession() throws JMSException {
    if (topicConnection != null) {
      // A second open without closePublishingSession is refused, because the old connection would
      // be lost.
      throw new PublishingSystemException("Internal Error: cannot open new publishing connection before closing the old one");
    }
    InitialContext jndiContext = null;
    try {
      jndiContext = new InitialContext();
    } catch (NamingException e) {
      throw new RuntimeException("Cannot create a new InitialContext", e);
    }
    // The JNDI name ends with jmsQueueId, so init must have run first.
    topicConnectionFactory = EjbUtil.getInstance().getTopicConnectionFactory(jndiContext, "java:comp/env/jms/Generic/Topic/XAConnectionFactory" + jmsQueueId);
    topicConnection = topicConnectionFactory.createTopicConnection();
    if (LOG.isDebugEnabled()) {
      LOG.debug("...after create xaTopicConnection");
      LOG.debug("TopicConnection class (" + topicConnection.getClass().getName() + ")\n" + 
          "JMSProviderName(" + topicConnection.getMetaData().getJMSProviderName() + ")\n" + 
          "ClientID(" + topicConnection.getClientID() + ")");
    }
    // Started after creation so the connection is ready before publishers use it.
    topicConnection.start();
    LOG.debug("...after start TopicConnection");
  }
  
  protected void closePublishingSession() {
    // Session and publisher are closed before their connection, then queued hospital work is
    // flushed and the cache emptied so the next session queries the hospital again.
    closeTopicSession();
    closeTopicConnection();
    flushHospital();
    idFamilyHospitalMap.clear();
  }

  /**
   * Returns true when a hospital entry exists for this message's family and business object on the
   * current topic. A missing or empty business object id returns false without a lookup. For
   * example, entries on topics {A, B} with topicName A return true, and with topicName C false.
   */
  protected boolean checkDependencies(RibMessage rmsg) {
    String boId = rmsg.getBusinessObjectId();
    if (boId == null || boId.length() == 0) {
      return false;
    }
    String key = getDependencyKey( rmsg );

    Set<String> hs = idFamilyHospitalMap.get(key);
    List<HospitalEntry> hospitalList = null;

    if (hs==null) {
      try {
        // access Hospital for previous failures related to this business object and family
        hospitalList = hospital.getJMSHospitalEntries(rmsg.getBusinessObjectId(), rmsg.getFamily(), location, jmsQueueId);
      } catch (Exception e) {
        LOG.error("Error accessing Error Hospital for dependency checking: ", e);
        throw new PublishingSystemException("Error accessing Error Hospital for dependency checking: ", e);
      }
      if ( hospitalList!=null && hospitalList.size()>0 ) {
        HospitalEntry[] entries = hospitalList.toArray(new HospitalEntry[0]);
        hs = new HashSet<String>();
        for ( int i=0; i<entries.length; i++) {
          hs.add(entries[i].getTopicName());
        }
      } else {
        // Caching the empty marker means a key with no hospital entries is not queried again in
        // this session.
        hs = NULL_TOPIC_SET;
      }
      idFamilyHospitalMap.put(key, hs);
    }
    if (hs.contains(topicName)) {
      return true;
    }
    return false;
  }

	/**
	 * Family and business object id are joined without a separator, e.g. family X and id 42 give
	 * X42.
	 */
	protected String getDependencyKey( RibMessage rmsg ) {
		return rmsg.getFamily()+rmsg.getBusinessObjectId();
	}
	
  /**
   * Sets publish date on every message and an id only where none exists, then returns those
   * messages that have no hospital dependency; the rest go to the hospital. Because addToHospital
   * records the topic in the cache, later messages for the same object in the same array are also
   * held back.
   */
  protected List<RibMessage> setMessageFieldsAndCheckDependencies( RibMessage[] rmsgs ) {
    List<RibMessage> goodMsgs = new ArrayList<RibMessage>();
    for (int i=0; i<rmsgs.length; i++) {
      RibMessage ribMsg = rmsgs[i];

      // Set the publish date in the rms
      ribMsg.setPublishDate(new Date());

      // Set the message id in the rms
      if ( ribMsg.getRibmessageID()==null ) {
        ribMsg.setRibmessageID(RibMessageUtil.generateRibmessageID(RibContextFactory.
                getCurrentRibContext().getJmsLocation().getAdaptorInstance()));
      }
      try {
        // Check the hospital for prior failures of this business object on this topic
        boolean dependencyExists = checkDependencies(ribMsg);
        if (dependencyExists) {
          // Do not publish to this queue - send to Hospital
          addToHospital( ribMsg, topicName, 
            "Message sent to hospital due to dependency exists on prior message in hospital." );
        }	else {
          // Save for later
          goodMsgs.add(ribMsg);
        }
      } catch (PublishingSystemException e) {
        LOG.error("Re-throwing PublishingSystemException. Location: " +
            location + "  on RibMessage node #: " + i + ", Family: " + ribMsg.getFamily());
        // PublishingSystemException passes through unchanged; any other exception is wrapped in
        // one below.
        throw e;
      } catch (Exception e) {
        LOG.error("Error in " + location + "  on RibMessage node #: " + i + ", Family: " + ribMsg.getFamily());
        LOG.error("Error inserting into Error Hospital due to dependency check: ", e);
        throw new PublishingSystemException("Error inserting into Error Hospital due to dependency check: ", e);
      }
    }
    return goodMsgs;
  }
  
	protected void flushHospital() {
		if ( hospital!=null ) hospital.flush();
	}
	
	protected void addToHospital( RibMessage ribMsg, String theTopic, String errMsg ) {
		// Error, add the message to the Hospital
		try {
			LOG.debug("...inserting into Hospital");
			hospital.insertRibMessageIntoHospital(ribMsg, location, jmsQueueId, theTopic, errMsg);
			String key = getDependencyKey( ribMsg );
			Set<String> topicSet = idFamilyHospitalMap.get(key);
			// Replacing the shared empty marker with a new set keeps it empty for every other key.
			if (topicSet==null || topicSet==NULL_TOPIC_SET) {
				topicSet = new HashSet<String>();
				idFamilyHospitalMap.put(key, topicSet);
			}
			// Recording the topic makes checkDependencies send later messages for this key and
			// topic to the hospital.
			topicSet.add(theTopic);

		} catch (Exception he)	{
			LOG.error("...failed inserting into Hospital, " + he);
			he.printStackTrace();
			throw new PublishingSystemException(
			  "Publishing Core Service was unable to publish message(s) to JMS, and it was unable to persist it in the RIB error hospital.", he);
		}
	}

	/**
	 * Inserts messages in array order; the first failed insert throws from addToHospital and stops
	 * the loop.
	 */
	public void handleJMSError(JMSException e, RibMessage[] msgNodes, String theTopic) {
		LOG.error("Error opening JMS Session: ", e);
		for (int i=0; i<msgNodes.length; i++) {
			addToHospital( msgNodes[i], theTopic, "Cannot access JMS: "+e );
		}
	}

}
