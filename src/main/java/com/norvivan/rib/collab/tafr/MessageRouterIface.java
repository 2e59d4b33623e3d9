package com.norvivan.rib.collab.tafr;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * TafrAdaptorHelper clears the router with cleanup() before each batch and collects messages
 * through the add methods while processing. It then publishes them all with one
 * sendRibMessagesForAllTopics call.
 */
public interface MessageRouterIface {

	static final String VERSION_STR = 
	           "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/MessageRouterIface.java,v 1.5 2007/12/04 17:56:33 asmith Exp $";
	
	/**
	 * Add the specified RibMessage to the list of messages that will be
	 * routed to the published topic specified by the <code>namedTopic</code> 
	 * argument.
	 * 
	 * @param namedTopic
	 * @param theMsg
	 */
	void addMessageForTopic (String namedTopic, RibMessage theMsg);
	
	    /**
     * Adds message to default topic.
     * @param msg RibMessage to be routed.
     */
    void addMessageForDefaultTopic(RibMessage msg);

    /**
	 * Route all the received RibMessage(s) in the list of messages passed in 
	 * to the appropriate non-default Topic to be published. This method 
	 * initiates the actual message publishing activity.
	 * 
	 * @param returnMsgs
	 * @param needToSplit tells whether the RIB Messages in return Msgs has to be split into multiple pub/sub messages
	 * @throws Exception
	 */	
  void sendRibMessagesForAllTopics(RibMessages returnMsgs, boolean needToSplit)
        throws Exception;
  
  /**
   * Clear any state that needs to be cleared between the handling of one
   * batch of messages and the next.
   *
   */
  void cleanup();
  
  /**
   * Set the default topic for routing messages.
   * @param topicString  cannot be null.
   */
  void setDefaultTopic( String topicString);
  
  String getDefaultTopic();
}
