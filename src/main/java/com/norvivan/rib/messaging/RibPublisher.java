package com.norvivan.rib.messaging;

import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * Implementations are built by RibPublisherFactory through a public no-argument constructor found
 * by reflection, so every implementation needs one.
 */
public interface RibPublisher {
    public static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/messaging/RibPublisher.java,v 1.2 2004/04/21 14:54:57 devuser1 Exp $";

   /**
    * Publishes ribMessages to the specified queueName
    * @param ribMessages
    * @param jmsQueueName
    * @see #publish(RibMessages, String, com.norvivan.rib.collab.RibContext)
    */
    void publish(RibMessages ribMessages, String jmsQueueName);

    /**
     * Publishes ribMessages to the specified queueName
     * @param ribMessages
     * @param jmsQueueName
     * @param ribContext
     */
    void publish(RibMessages ribMessages, String jmsQueueName, RibContext ribContext);
}
