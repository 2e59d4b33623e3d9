package com.norvivan.rib.app.messaging.publisher.service;

import com.norvivan.rib.app.messaging.service.RibMessageVO;
import com.norvivan.rib.binding.exception.PublishException;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

/**
 * Publishes application messages of one family to their JMS topic.
 */
public interface ApplicationMessagePublisher {

    /**
     * Tests connectivity to the publisher.
     *
     * @param pingString text echoed back.
     * @return a message naming the text received.
     */
    String ping(String pingString);

    /**
     * Publishes the message value objects, all of one family.
     *
     * @param ribMessages the messages.
     */
    void publish(RibMessageVO[] ribMessages) throws RetailBusinessException,
            RetailSystemException, PublishException;
}
