/*
 * Local view of ApplicationMessagePublisher that adds a publish taking a RibMessages object, the
 * AdaptorInstance to publish through and a waitForReply flag, and that may fail with business,
 * system or publish exceptions.
 */
package com.norvivan.rib.app.messaging.publisher.service;

import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.j2ee.AdaptorInstance;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

public interface ApplicationMessagePublisherLocalView extends
		ApplicationMessagePublisher {

	void publish(RibMessages ribMessage, AdaptorInstance adaptorInstance, boolean waitForReply)
	throws RetailBusinessException, RetailSystemException,
	PublishException;
	

}
