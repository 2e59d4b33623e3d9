/*
 * EJB 2 local view with the same two operations as GetNextPublisher, created through
 * GetNextPublisherLocalHome and called by the web service bean.
 */
package com.norvivan.rib.app.getnext.impl;

import com.norvivan.rib.binding.exception.PublishException;

import javax.ejb.EJBLocalObject;

/**
 A local interface for the GetNextPublisher.
 */
public interface GetNextPublisherLocal extends EJBLocalObject
{
    boolean getNextAndPublishMessages(String appName,
        String adaptorInstance,
        int maxChannelNumber) throws PublishException;

    String ping(String pingString);

}
