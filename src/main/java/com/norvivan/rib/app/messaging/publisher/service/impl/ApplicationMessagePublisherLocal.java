/*
 * EJB local component interface for the message publisher: callers get it from
 * ApplicationMessagePublisherLocalHome.create and can publish either a RibMessages object for a
 * given adaptor instance or an array of RibMessageVO.
 */
package com.norvivan.rib.app.messaging.publisher.service.impl;

import com.norvivan.rib.app.messaging.service.RibMessageVO;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.j2ee.AdaptorInstance;

import javax.ejb.EJBLocalObject;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

public interface ApplicationMessagePublisherLocal  extends EJBLocalObject {

	public String ping(String message);

	public void publish(RibMessages ribMessage, AdaptorInstance adaptorInstance, boolean waitForReply)
	throws RetailBusinessException, RetailSystemException,
	PublishException;	

	/**
	 * Array form of publish, declaring the same three exception types as the single-object form.
	 */
	public void publish(RibMessageVO[] ribMessages) throws RetailBusinessException, RetailSystemException,
			PublishException;
	

}
