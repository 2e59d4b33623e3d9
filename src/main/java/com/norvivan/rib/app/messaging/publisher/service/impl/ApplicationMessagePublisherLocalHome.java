/*
 * EJB local home for the publisher: create returns an ApplicationMessagePublisherLocal, and the
 * two constants give its component-environment name and its global JNDI name for lookup.
 */
package com.norvivan.rib.app.messaging.publisher.service.impl;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ApplicationMessagePublisherLocalHome extends EJBLocalHome{
	public static final String COMP_NAME = "java:comp/env/" + "ejb/ApplicationMessagePublisherLocal";

	public static final String JNDI_NAME = "com/norvivan" + "/rib/app/messaging/publisher/service/" + "ApplicationMessagePublisherLocal";
	
	public ApplicationMessagePublisherLocal create() throws CreateException;

}
