package com.norvivan.rib.collab;

import com.norvivan.rib.collab.tafr.MessageRouterIface;
import com.norvivan.rib.j2ee.JmsLocation;

/**
 * Interface:   RibContext
 * This interface defines the basic methods a context must support.
 *  
 */
public interface RibContext
{

    /**
     * Interface fields are implicitly public static final, so every implementer sees this string.
     * A class that declares its own VERSION_STR, as RibCollabController does, hides it inside that
     * class.
     */
    static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RibContext.java,v 1.7 2007/11/16 06:02:34 devuser2 Exp $";

    /**
     * getSubModuleName
     * This method is used to retrieve the SubModule Name.  The SubModule
     * name is the name that uniquely identifies this instance.
     *
     * @return  - String containing the name this instance can be referenced by
     */
    public String getSubModuleName();

   /**
     * getMessageRouter
     * This method returns a MessageRouter.
     *
     * @return  an instance of the MessageRouterIface object that will be used for 
     * receiving all inbound messages from Foundation.  
     */
    public MessageRouterIface getMessageRouter();

   /**
     * getQueueIdForJmsPublisher -
     *
     * This method is used to retrieve the the name of the queue that rib-core must drop
     * off published messages for foundation to publish to the external application.  
     * This name is used to select the publishing queue name key value (Queue_TO)
     * in Foundation Property file.
     *
     * @return  - String containing the name of the Queue 
     * that is to be used.
     */
    public String getQueueIdForJmsPublisher();

   /**
     * getQueueIdForJmsSubscriber -
     *
     * This method is used to retrieve the the name of the queue that foundation must drop
     * off inbound messages for rib-core to receive.  This name is used to select the 
     * inbound queue name key value (Queue_FROM) in Foundation Property file.
     *
     * @return  - String containing the name of the Queue 
     * that is to be used.
     */
    public String getQueueIdForJmsSubscriber();
    
    /**
     * Returns the subscribe topic name for this publisher/subscriber.
     */
    String getSubscribingTopicName();
    
    /**
     * Returns the publish topic name for this publisher/subscriber.
     */
    String getPublishingTopicName();
    
    /**
     * Returns the name for this publisher
     */
    String getLocationName();
    
    /**
     * Shuts down this adapter
     */
    public void shutdownAdapter();
    
    /**
     * This method retrieves the publisherFactory object
     * @return publisherFactory object
     */
    public Object getPublisherFactory();
    
    /**
     * This method sets the publisherFactory object
     * @param publisherFactory object
     */
    public void setPublisherFactory(Object publisherFactory);
    
    /**
     * Retrieves the jms location used for jms application selectors.
     * 
     * @return jmsLocation
     */
    public JmsLocation getJmsLocation();
}
