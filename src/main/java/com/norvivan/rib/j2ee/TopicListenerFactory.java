/*
 * Builds a TopicListener for a given interface through RetailDomainObjectFactory and injects the
 * JNDI context, application, MDB and topic names before returning it. The static entry point
 * delegates to a lazily created singleton, which holds no per-call state.
 */
package com.norvivan.rib.j2ee;

import javax.naming.Context;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates topic listener implementations for a given topic listener interface.
 */
public class TopicListenerFactory {

	private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/TopicListenerFactory.java,v 1.6 2010/05/05 02:40:14 devuser3 Exp $";
    private static Logger LOG = LoggerFactory
            .getLogger(TopicListenerFactory.class);

    public static final String TOPIC_LISTENER_XML = "norvivan/topic_listener_rib.xml";
    private static TopicListenerFactory instance;

    private TopicListenerFactory() {
        LOG.debug(VERSION_STR);
    }
    
    private static TopicListenerFactory getInstance() {
        if (instance == null) {
            // Created on the first getInstance call and reused afterwards.
            instance = new TopicListenerFactory();
        }
        return instance;
    }

    private TopicListener getTopicListenerImpl(Class<?> topicListenerInterface, Context context, String ribAppName, String subTopicName, String mdbName) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Looking up TopicListener impl for interface:"
                    + topicListenerInterface.getName());
        }
        // Asks the domain object factory for an implementation of the interface, passing an empty
        // constructor signature and no arguments; the cast throws ClassCastException if the result
        // is not a TopicListener.
        TopicListener topicListener = (TopicListener) RetailDomainObjectFactory.
        	getDomainObject(topicListenerInterface, new Class [] {}, new Object [] {});
        
        // inject the context, mdb, ribApp and topic
        topicListener.setContext(context);
        topicListener.setMdbName(mdbName);
        topicListener.setRibAppName(ribAppName);
        topicListener.setTopicName(subTopicName);

        // The listener comes back configured but not started, so callers must invoke start
        // themselves.
        return topicListener;
    }

    public static TopicListener  getTopicListener(Class<?> topicListenerInterface, Context context, String ribAppName, String subTopicName, String mdbName) {
        TopicListener topicListener = getInstance().getTopicListenerImpl(topicListenerInterface, context, ribAppName, subTopicName, mdbName);
        return topicListener;
    }
}
