/*
 * Subscribes a message by handing it to a SubscriberComponent chosen from configuration. The
 * current RibContext's JMS location yields the application name and adaptor class definition. The
 * PL/SQL config API maps these to a component class name, and that class is loaded and
 * instantiated for each message. Family and type are checked before any lookup. Failures in the
 * body are logged and wrapped in RIBIntegrationException. When info timings are enabled, the
 * execution time is sent to an AdapterEventCollector for the adaptor instance.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.collab.general.SubscriberComponent;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.ComponentConfig;
import com.norvivan.rib.util.PlsqlConfigApiFactory;
import com.norvivan.rib.util.TimestampType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlsqlSubscriberCoreServiceImpl implements SubscriberCoreService {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/subscriber/impl/PlsqlSubscriberCoreServiceImpl.java,v 1.14 2010/04/30 21:02:51 cvsuser2 Exp $";

    private final Logger LOG = LoggerFactory.getLogger(this.getClass());

    private TimingsLogger timingsLogger;

    public PlsqlSubscriberCoreServiceImpl() {
        LOG.debug(VERSION_STR);
        timingsLogger = TimingsLoggerFactory.getTimingsLogger(this.getClass());
    }

    public void subscribe(RibMessage rm) throws RIBIntegrationException {

        long apiCallStartTime = System.currentTimeMillis();
        // Taken before the try so the finally block can report against it; a failure here
        // propagates as it is, without wrapping or a timing event.
        AdaptorInstance adaptorInstance = RibContextFactory.getCurrentRibContext().getJmsLocation().getAdaptorInstance();
        try {
            String familyName = rm.getFamily();
            String messageType = rm.getType();
            // Blank means null or only whitespace: "  " trims to "" and is rejected, and the
            // IllegalArgumentException is then wrapped by the catch below.
            if ((null == familyName) || (familyName.trim().equals(""))) {
                throw new IllegalArgumentException("Message Family name is Null or not provided");
            }
            if ((null == messageType) || (messageType.trim().equals(""))) {
                throw new IllegalArgumentException("Message Type is Null or not provided");
            }

            RibContext ribContext = RibContextFactory.getCurrentRibContext();

            LOG.debug("Processing transactional subscribe - family: " + familyName + " type: " + messageType);
            //Rib Message
            RibMessage ribMessage = rm;

            // Determine which SubsriberComponent implementation
            // to pass this off to to perform the subscribe work on it.
            SubscriberComponent subscriberComponent = getSubscriberComponent(ribContext, familyName, messageType);

            // Invoke subscribe() for the actual work on this subscribe request
            timingsLogger.debug(TimestampType.B4CONSUME);
            // Reset so the reported time covers only the component's subscribe; on an earlier
            // failure it spans from method entry.
            apiCallStartTime = System.currentTimeMillis();
            subscriberComponent.subscribe(ribContext, ribMessage);
            timingsLogger.debug(TimestampType.AFTCONSUME);
        } catch (Exception e) {
            String errorString = "Exception while processing request";
            LOG.error(errorString, e);
            throw new RIBIntegrationException(errorString, e);
        } finally {
            if (timingsLogger.isInfoEnabled()) {
                new AdapterEventCollector().collectIntegrationApiExecutionTimeEvent(adaptorInstance, System.currentTimeMillis() - apiCallStartTime);
            }
        }
    }

    /**
     * Nothing is cached: every message loads the class by name and creates a fresh instance
     * through its no-argument constructor, so a component instance is never shared between
     * messages.
     */
    private SubscriberComponent getSubscriberComponent(RibContext ribContext, String familyName, String messageType) {

        // Get the name of the AdaptorComponent implementation class from rib-<app>-plsql-api.xml file.
        String adapterClassDef = ribContext.getJmsLocation().getAdaptorInstance().getAdaptorClassDef().toString();
        String appName = ribContext.getJmsLocation().getAppName();
        LOG.debug("Find subscriber component implementation for name(" + adapterClassDef + ").");
        ComponentConfig compConfig = PlsqlConfigApiFactory.getInstance().getComponentConfig(appName, adapterClassDef);
        String componentClassName = compConfig.getAdaptorComponentClassDef();

        // A null class name means the configuration has no component for this application and
        // adaptor; the IllegalArgumentException reaches subscribe's catch and is wrapped there.
        if (null == componentClassName) {
            throw new IllegalArgumentException("No AdaptorComponent found in rib-<app>-plsql-api.xml for this Module/SubModule");
        } else {
            try {
                Class<?> componentClass = Class.forName(componentClassName);
                // Checked before instantiation, so a class of the wrong type is rejected without
                // running its constructor.
                if (SubscriberComponent.class.isAssignableFrom(componentClass)) {
                    SubscriberComponent subscriberComponent = (SubscriberComponent) componentClass.newInstance();
                    LOG.debug("Subscriber Component created of type: " + componentClassName);
                    return subscriberComponent;
                } else {
                    throw new IllegalArgumentException("class named: " + componentClassName + " does not implement the SubscriberHelperCustomizer interface.");
                }
            } catch (java.lang.ClassNotFoundException e) {
                // Each reflective failure is logged and rethrown unchecked, and subscribe then
                // wraps it again in RIBIntegrationException.
                String errorString = "Unable to find class: " + componentClassName;
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            } catch (java.lang.InstantiationException e) {
                String errorString = "Unable to instantiate SubscriberHelperCustomizer class";
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            } catch (java.lang.IllegalAccessException e) {
                String errorString = "Invalid priviledges to access SubscriberHelperCustomizer class's constructor";
                LOG.error(errorString, e);
                throw new RuntimeException(errorString, e);
            }
        }
    }

}
