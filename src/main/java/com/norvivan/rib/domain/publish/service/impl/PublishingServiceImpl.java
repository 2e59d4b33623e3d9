package com.norvivan.rib.domain.publish.service.impl;

import com.norvivan.rib.domain.publish.service.PublishingService;
import com.norvivan.rib.domain.publish.service.PublishingSystemException;
import com.norvivan.rib.domain.publish.service.PublishingValidationException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PublishingServiceImpl
 *
 * PublishingServiceImpl handles validation of messages and passes
 * them to the JMSPublisherHelper object for publishing
 */
public class PublishingServiceImpl implements PublishingService {

    /**
     * Default logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(PublishingServiceImpl.class);

    /**
     * CVS version String
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/publish/service/impl/PublishingServiceImpl.java,v 1.16 2010/04/30 21:02:54 jdoe Exp $";

    /**
     * An empty array of RibMessage objects for use in conversions between Lists and arrays
     */
    private static final RibMessage[] RM_ARRAY = new RibMessage[0];

    /**
     * Class constructor
     */
    public PublishingServiceImpl() {
        super();
        LOG.debug(VERSION_STR);
    }

    /**
     * Returns a reference to a new JMSPublisherHelper object. The JMSPublisherHelper
     * object is used in publishing RibMessages to the JMS server.
     *
     * @return JMSPublisherHelper - A JMSPublisherHelper object reference
     * @see JMSPublisherHelper
     */
    public JMSPublisherHelper getPublisherHelper() {
        // Every call builds a new helper, so each publish call works with its own helper instance.
        return new JMSPublisherHelper();
    }

    /**
     * Verifies that all nodes in an array of RibMessage nodes have the same family
     *
     * @param  msgs                    an array of RibMessage objects that will have its family field verified
     * @param  family                  the family string all nodes in the msgs array must have
     * @throws PublishingValidationException
     *                                 if verification of all msgs in the array was not successful.
     * @see    RibMessage
     */
    private void verifySameMessageFamily(RibMessage[] msgs, String family) throws PublishingValidationException {

        // An empty array passes with no family check.
        if (msgs.length == 0) {
            return;
        }
        for (int i = 0; i < msgs.length; i++) {
            // A null node is rejected, and the message gives its index.
            if (msgs[i] == null) {
                throw new PublishingValidationException("Null RibMessage Node attempted to be published in a message.  Index of bad node: " + i);
            }
            String nextFamily = msgs[i].getFamily();
            if (nextFamily == null) {
                throw new PublishingValidationException("Null Family found in RibMessage node, index of bad node: " + i);
            }
            // The comparison uses String.equals, so it is case-sensitive. Every node must match
            // the family taken from the first node.
            if (!nextFamily.equals(family)) {
                throw new PublishingValidationException("Different Family found in RibMessage [" + i + "]. Family should be " + family + ", but is " + nextFamily);
            }
        }
    }

    /**
     *
     * Publishes an array of RibMessage objects with a single JMS publish
     *
     *
     * @param   msgNodes
     *                    RibMessage elements to publish to the specified destination
     * @param   topicName
     *                    topic to publish to.
     * @param   location
     *                    RIB location name so we can run the collaboration
     * @throws  PublishingValidationException
     *                    if there is any invalid element in msgNodes, or any invalid input parameters
     */
    private void publishMessages(RibMessage[] msgNodes,
                                          String topicName, String location)
        throws PublishingValidationException {

        if (topicName == null || topicName.length() == 0) {
            throw new PublishingValidationException("Invalid or null Topic Name parameter");
        }
        if (location == null || location.length() == 0) {
            throw new PublishingValidationException("Invalid or null location parameter");
        }
        if (msgNodes != null) {
            publishMessages(msgNodes, topicName, location, msgNodes.length + 1);
        }
    }

    /**
     *
     * Publishes an array of RibMessage objects with multiple JMS publishes,
     * up to a passed maximum of nodes in each JMS message
     *
     *
     * @param   msgNodes
     *                    RibMessage elements to publish to the specified destination
     * @param   topicName
     *                    topic to publish to.
     * @param   location
     *                    RIB location name so we can run the collaboration
     * @param   maxNodesPerMsg
     *                    maximum number of RibMessage nodes per published JMS message
     * @throws  PublishingValidationException
     *                    if there is any invalid element in msgNodes, or any invalid input parameters
     */
    private void publishMessages(RibMessage[] msgNodes, String topicName, String location, int maxNodesPerMsg)
            throws PublishingValidationException {

        RibMessage[] goodMsgs;

        // Verify input parameters
        validateTopicName(topicName);

        // An empty array returns before any helper exists, so no session is opened or closed.
        if (msgNodes.length == 0) {
            return;
        }

        JMSPublisherHelper helper = null;

        try {

            // Verify fails if any msgNodes element isn't the same family as the first
            String family = msgNodes[0].getFamily();
            // logEmptyField always throws, so a null or empty first family stops the publish here.
            if (family == null || family.length() == 0) {
                logEmptyField("family", msgNodes[0]);
            }

            // The helper is assigned before init runs. That way the finally block closes it even
            // when init or a later validation throws.
            helper = getPublisherHelper();
            helper.init(location);

            // Verify we have valid messages to persist to the hospital
            validateMessages(msgNodes);
            // validateMessages throws on the first node with an empty family, type or messageData.
            // Only after that are all families compared with the first node's family.
            verifySameMessageFamily(msgNodes, family);

            // Set message values and see if any messages are dependent on another message
            // that's currently stuck in the hospital
            List<RibMessage> goodMsgList = helper.setMessageFieldsAndCheckDependencies(msgNodes);

            // No more messages for us to publish
            if (goodMsgList.isEmpty()) {
                // The finally block still closes the helper on this early return.
                LOG.warn("No message(s) published to JMS due to Hospital dependencies. All message(s) was(were) persisted in the RIB error getState().hospital to be retried.");
                return;
            }
            
            // Turn our List into a familiar array of RibMessage objects
            goodMsgs = goodMsgList.toArray(RM_ARRAY);

            // Publish the messages to JMS
            try
            {
                helper.openPublishingSession();
            }
            catch (JMSException x) {
                // On an open failure, only goodMsgs are handed to handleJMSError, not the original
                // msgNodes array. Nothing is published after that.
                helper.handleJMSError(x, goodMsgs, topicName);
                return;
            }

            // Splits goodMsgs into chunks of at most maxNodesPerMsg. For example, 5 messages with
            // a maximum of 2 give chunks of 2, 2 and 1, with typeIndex going 0, 2, 4, 6.
            for (int typeIndex = 0; typeIndex < goodMsgs.length; ) {

                int msgArraySize = goodMsgs.length - typeIndex;
                // When maxNodesPerMsg is length + 1, the cap never applies and one chunk holds
                // everything.
                if (msgArraySize > maxNodesPerMsg) {
                    msgArraySize = maxNodesPerMsg;
                }

                RibMessage[] subArray = new RibMessage[msgArraySize];

                for (int count = 0; count < subArray.length; count++) {
                    subArray[count] = goodMsgs[count + typeIndex];
                }

                // This advances by the maximum, not by the chunk size. After the last, shorter
                // chunk the index passes the length and the loop ends.
                typeIndex += maxNodesPerMsg;

                // Each chunk is one publishToSession call on the same open session.
                helper.publishToSession(subArray, topicName);
            }
        }
        finally {
            if (helper != null) {
                helper.closePublishingSession();
            }
        }
    }

    /**
     * Handle situations where the JMS broker is down, and we need to write
     * the incoming message out to the hospital. There could be more than one
     * destination in the map. All of their messages will get written out to the hospital
     * so at the proper time they can be retried when the JMS broker comes back up
     *
     * @param x exception thrown from JMS
     * @param topicsToMessageMap
     *              Map of topic names that have messages to publish and retry, if needed
     * @param helper
     *              JMS Publisher Helper, from which we can call handleJMSError
     */
    private void handleJMSError(JMSException x, Map<String, List<RibMessage>> topicsToMessageMap, JMSPublisherHelper helper) {

        RibMessage[] rmsgs;
        String theTopic;
        // Every topic in the map is passed on, one handleJMSError call per topic.
        Iterator<String> topicNameIterator = topicsToMessageMap.keySet().iterator();

        // Handle the error for every destination in the map
        while (topicNameIterator.hasNext()) {
            theTopic = topicNameIterator.next();
            // A failure reading one topic's messages throws out of the loop, so later topics are
            // never handed to the helper.
            try
            {
                rmsgs = getRibMessageNodes(theTopic, topicsToMessageMap);
            }
            catch (Exception e) {
                // An error pulling the message out of the passed in List...let it fly
                throw new PublishingSystemException("Invalid message list found while writing messages to error getState().hospital during JMS connection problem", e);
            }
            helper.handleJMSError(x, rmsgs, theTopic);
        }
    }

    /**
     * Utility function to perform overloaded Map command manipulation.
     * Pulls RibMessage objects out of a Map keyed to a topic name
     *
     * @param keyTopicName
     *              The topic name to use as a key in the passed in topicsToMessageMap
     * @param topicsToMessageMap
     *              Map of topic names to RibMessage objects as RibMessage arrays or Lists of RibMessage objects
     * @return      An array of RibMessage objects
     */
    private RibMessage[] getRibMessageNodes(String keyTopicName, Map<String, List<RibMessage>> topicsToMessageMap) throws PublishingValidationException {

        // A missing key or null value matches neither branch below and ends in the validation
        // exception.
        Object objMsgs = topicsToMessageMap.get(keyTopicName);

        // Map contains List of RibMessages keyed by topic name
        if (objMsgs instanceof List) {
            // The zero-length RM_ARRAY only fixes the element type; toArray returns a new array
            // sized to the list.
            return ((List<RibMessage>) objMsgs).toArray(RM_ARRAY);
        }
        // Map contains array of RibMessages keyed by topic name
        else if (objMsgs instanceof RibMessage[]) {
            // The stored array is returned as is, so changes the caller makes to it show up in the
            // map.
            return (RibMessage[]) objMsgs;
        }
        else {
            throw new PublishingValidationException("Invalid input parameter: map must be of Topic names to a list of RibMessage objects or array of RibMessage Objects");
        }
    }

    /**
     * Publishes the messages of one or more topics at one time.
     * A map with a single topic is published through publishMessages, otherwise
     * the messages of each topic are published in one JMS message per topic.
     *
     * @param  topicsToMessageList
     *                    Map of topic names to RibMessage objects as RibMessage arrays or Lists of RibMessage objects
     * @param  location
     *                    RIB location name so we can run the collaboration
     * @param  needsOnePayLoadPerNode
     *                    boolean value that tells us whether we must achieve 1 payload/RibMessage node
     *                    when there is a single topic
     * @throws  PublishingValidationException if some invalid data is found
     */
    @Override
    public void publishMultipleMessages(Map<String, List<RibMessage>> topicsToMessageList, String location, boolean needsOnePayLoadPerNode) throws PublishingValidationException {

        // The helper stays null on the empty and single-topic paths, so the finally block below
        // closes nothing there.
        JMSPublisherHelper helper = null;
        Set<String> keys;
        String myTopicName;
        String[] keyArray;
        int maxNodesPerMessage = 0;

        try {

            // List is empty, skip out
            if (topicsToMessageList.isEmpty()) {
                // An empty map publishes nothing and opens no session.
                LOG.debug("Nothing to publish, returning");
                return;
            }
            // Only Contains one list of messages
            else if (topicsToMessageList.size() == 1) {

                keys = topicsToMessageList.keySet();
                keyArray = keys.toArray(new String[0]);
                if (keyArray.length == 0) {
                    return;
                }
                else {
                    myTopicName = keyArray[0];
                    RibMessage[] msgNodes = getRibMessageNodes(myTopicName, topicsToMessageList);
                    // Setting the maximum to length + 1 puts all nodes in one JMS message; for
                    // example, 3 nodes give a maximum of 4 and one chunk of 3. With
                    // needsOnePayLoadPerNode the maximum becomes 1, so 3 nodes become 3 publishes.
                    maxNodesPerMessage = msgNodes.length + 1;
                    if (needsOnePayLoadPerNode) {
                        maxNodesPerMessage = 1;
                    }
                    // The single-topic path creates, opens and closes its own helper inside
                    // publishMessages.
                    publishMessages(msgNodes, myTopicName, location, maxNodesPerMessage);
                    return;
                }
            }
            else {
                helper = getPublisherHelper();
                // The helper is initialised before validation, so a validation failure still
                // reaches the closing finally block.
                helper.init(location);
            }

            // Verify fails if any msgNodes element isn't the same family as the first
            validateMultipleMessages(topicsToMessageList);

            // Simply loop over checking dependencies, all messages are valid
            Map<String, List<RibMessage>> goodMessageMap = checkDependenciesOnMultipleMessages(topicsToMessageList, helper);
            // No more messages for us to publish
            if (goodMessageMap.isEmpty()) {
                // Unlike the single-topic path this does not return. A session is still opened,
                // and the loop below then publishes nothing.
                LOG.warn("No message(s) published to JMS due to Hospital dependencies. All message(s) was(were) persisted in the RIB error getState().hospital to be retried.");
            }

            // now loop back through all of the ones that have not been held back by dependencies
            LOG.debug("Opening publishing session");
            try {
                helper.openPublishingSession();
            }
            catch (JMSException x) {
                // Only topics left in goodMessageMap go to hospital handling here; topics held
                // back by dependencies are not passed.
                handleJMSError(x, goodMessageMap, helper);
                return;
            }
            // goodMessageMap is a HashMap, so topics are published in no fixed order.
            Iterator<String> topicNameIterator = goodMessageMap.keySet().iterator();
            String keyTopicName;
            while (topicNameIterator.hasNext()) {
                keyTopicName = topicNameIterator.next();
                RibMessage[] msgNodes = getRibMessageNodes(keyTopicName, goodMessageMap);

                if (msgNodes.length == 0) {
                    continue;
                }

                // All nodes of one topic go in a single publishToSession call;
                // needsOnePayLoadPerNode has no effect when there is more than one topic.
                helper.publishToSession(msgNodes, keyTopicName);

            } // end while topicNameIterator hasNext
        } // end try
        finally {
            if (helper != null) {
                helper.closePublishingSession();
            }
        }
    }

    /**
     * Utility Method to check for valid topic names and return specific error messages if they are invalid
     * @param topicName The topic name to check
     * @throws PublishingValidationException  Thrown if the imported topic name is invalid
     */
    protected void validateTopicName(String topicName) throws PublishingValidationException {
        // Because of trim(), a whitespace-only name is rejected, but the untrimmed name is what
        // gets used afterwards.
        if (topicName == null || topicName.trim().length() == 0) {
            throw new PublishingValidationException("Topic name is null or zero-length");
        }
    }

    /**
     * Utility Method to validate messages, verify that they are all of the same family
     * for each topic name context payload, and validate the RibMessage fields.
     * @param topicsToMessageList A map of String topicNames to collections of RibMessage
     * objects to be validated
     * @throws PublishingValidationException Thrown if:
     *            - A topic name in a Map is invalid
     *            - there is any invalid element in msgNodes, or any invalid input parameters
     *            - The family variable in any RibMessage does not match the first in its List
     */
    protected void validateMultipleMessages(Map<String, List<RibMessage>> topicsToMessageList) throws PublishingValidationException {

        RibMessage[] msgNodes;
        String keyTopicName;
        String nodeFamily;
        Iterator<String> topicIter;

        LOG.debug("Validate and check all messages before publishing");
        topicIter = topicsToMessageList.keySet().iterator();
        while (topicIter.hasNext()) {
            keyTopicName = topicIter.next();
            // The topic name is checked before its messages are read, so a bad name fails first.
            validateTopicName(keyTopicName);

            msgNodes = getRibMessageNodes(keyTopicName, topicsToMessageList);

            // A topic with no messages is skipped without any family check.
            if (msgNodes.length == 0) {
                continue;
            }

            // Verify fails if any msgNodes element isn't the same family as the first
            nodeFamily = msgNodes[0].getFamily();
            if (nodeFamily == null || nodeFamily.length() == 0) {
                logEmptyField("family", msgNodes[0]);
            }

            // Empty fields are checked first, then every node's family is compared with the first
            // node's.
            validateMessages(msgNodes);
            verifySameMessageFamily(msgNodes, nodeFamily);
        }
    }

    /**
     * Calls checkDependencies utility on all messages in a Map
     * @param topicsToMessageList A map of String topicNames to collections of RibMessage
     * objects to be processed
     * @param helper  A JMSPublisherHelper that has access to the function to
     * check for message dependencies.
     *
     * @return Map of good messages for publishing, keyed to the type/topic
     *
     * @throws PublishingValidationException Thrown if a value in the Map is not
     *            a List or array of RibMessage objects
     */
    protected Map<String, List<RibMessage>> checkDependenciesOnMultipleMessages(Map<String, List<RibMessage>> topicsToMessageList, JMSPublisherHelper helper) throws PublishingValidationException {

        RibMessage[] msgNodes;
        // Only topics that keep at least one message are added here, so an empty result means
        // every message was held back.
        Map<String, List<RibMessage>> goodMessageMap = new HashMap<String, List<RibMessage>>();
        Iterator<String> topicIter = topicsToMessageList.keySet().iterator();
        String keyTopicName;

        // now loop back and look for dependency issues
        while (topicIter.hasNext()) {
            keyTopicName = topicIter.next();
            msgNodes = getRibMessageNodes(keyTopicName, topicsToMessageList);
            // No validation happens here; callers run validateMultipleMessages first.
            List<RibMessage> goodMsgList = helper.setMessageFieldsAndCheckDependencies(msgNodes);

            if (!goodMsgList.isEmpty()) {
                goodMessageMap.put(keyTopicName, goodMsgList);
            }
        }
        return goodMessageMap;
    }

    /**
     * Logs an error for a RibMessage where a variable is null or zero-lengthened
     *
     * @param fieldName
     *            the field containing the invalid validation data
     * @param invalidNode
     *            a RibMessage object that contains an invalid message
     * @exception PublishingValidationException
     *            thrown if the input invalidNode is carrying an invalid variable fieldName
     */
    protected void logEmptyField(String fieldName, RibMessage invalidNode) throws PublishingValidationException {

        // Despite its name, this method always ends by throwing, so every call is a validation
        // failure.
        LOG.error("Invalid Input RibMessage node,  null or empty element: " + fieldName);
        LOG.error("Bad RibMessage Node:" + invalidNode.toStringXML());
        throw new PublishingValidationException("Invalid Input RibMessage node, null or empty element: " + fieldName);
    }

    /**
     * Validates a list of RibMessages to make sure all of the RibMessage fields
     * required are present and correct
     *
     * @param   msgNodes
     *            array of RibMessage objects to check
     * @exception PublishingValidationException
     *            thrown if some data in the passed in array is invalid
     */
    protected void validateMessages(RibMessage[] msgNodes)
            throws PublishingValidationException {

        // Fields are checked in order family, type, messageData, and the first empty one throws
        // for that node.
        for (int i = 0; i < msgNodes.length; i++) {

            RibMessage rm = msgNodes[i];

            if ((rm.getFamily() == null) || rm.getFamily().length() == 0) {
                logEmptyField("family", msgNodes[i]);
            }

            if ((rm.getType() == null) || rm.getType().length() == 0) {
                logEmptyField("type", msgNodes[i]);
            }

            if ((rm.getMessageData() == null) || rm.getMessageData().length() == 0) {
                logEmptyField("messageData", msgNodes[i]);
            }
        }
    }

}
