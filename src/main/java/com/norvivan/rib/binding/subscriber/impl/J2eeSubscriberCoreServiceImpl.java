/*
 * Subscribes a message by forwarding it to an ApplicationMessageInjector obtained from
 * RetailServiceFactory. Family, type, business object id and payload XML are copied into a
 * RibMessageVO, which is sent as a one-element array. A configuration switch read on every call
 * can turn forwarding off, in which case the message is accepted without further work. Failures in
 * the body are logged and rethrown as RIBIntegrationException. When the timings logger is at info
 * level, the elapsed API time is reported to an AdapterEventCollector.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.app.messaging.service.RibMessageVO;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.binding.injector.ApplicationMessageInjector;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class J2eeSubscriberCoreServiceImpl implements SubscriberCoreService {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/subscriber/impl/J2eeSubscriberCoreServiceImpl.java,v 1.14 2010/10/04 18:25:21 cvsuser1 Exp $";

    public J2eeSubscriberCoreServiceImpl() {
        LOG.debug(VERSION_STR);
        timingsLogger = TimingsLoggerFactory.getTimingsLogger(this.getClass());
    }

    private static final Logger LOG = LoggerFactory.getLogger(J2eeSubscriberCoreServiceImpl.class);

    /**
     * Created once per instance in the constructor; it serves both for the debug timestamps around
     * the inject call and as the switch for the execution-time event.
     */
    final TimingsLogger timingsLogger;

    public void subscribe(RibMessage rm) throws RIBIntegrationException {

        long apiCallStartTime = System.currentTimeMillis();
        try {
            if (validateInjection()) {
                RibMessageVO ribMessageVo = new RibMessageVO();
                ribMessageVo.setFamily(rm.getFamily());
                ribMessageVo.setType(rm.getType());
                ribMessageVo.setBusinessObjectId(rm.getBusinessObjectId());
                ribMessageVo.setPayloadXml(rm.getMessageData());

                ApplicationMessageInjector service = (ApplicationMessageInjector) RetailServiceFactory.getService(ApplicationMessageInjector.class);
                timingsLogger.debug(TimestampType.B4_INJECT_CALL);

                // Restarting the clock makes the reported time cover only the inject call; if
                // injection is switched off or fails before this line, it spans from method entry.
                apiCallStartTime = System.currentTimeMillis();
                service.inject(new RibMessageVO[]{ribMessageVo});
                timingsLogger.debug(TimestampType.AFT_INJECT_CALL);
            }

        } catch (Exception e) {
            LOG.error("Exception thrown from remote side while calling inject.", e);
            throw new RIBIntegrationException(e.getMessage(), e);
        } finally {
            // The current RibContext is fetched only in this branch, so with info timings off the
            // finally block touches no context.
            if (timingsLogger.isInfoEnabled()) {
                new AdapterEventCollector().collectIntegrationApiExecutionTimeEvent(
                        RibContextFactory.getCurrentRibContext().getJmsLocation().getAdaptorInstance(),
                        System.currentTimeMillis() - apiCallStartTime);
            }
        }
    }

    /**
     * Returns false only for f, false, n or no in any letter case; any other value, such as
     * "true", "yes" or "", lets the inject go ahead. A read failure, including a null property
     * value hitting equalsIgnoreCase, is rethrown as RuntimeException, which subscribe then wraps.
     */
    private boolean validateInjection() {
            try {
                String callInjector = RibProperties.getInstance().getSubscriberCallInjector();
                if (callInjector.equalsIgnoreCase("f") ||
                        callInjector.equalsIgnoreCase("false") ||
                        callInjector.equalsIgnoreCase("n") ||
                        callInjector.equalsIgnoreCase("no")) {
                    LOG.warn("Property subscriber.call_injector is false, do not call inject().");
                    return false;
                }
            } catch (Exception ex) {
                LOG.error("J2eeSubscriberCoreServiceImpl: " + ex.getMessage(), ex);
                throw new RuntimeException(ex.getClass().getName() + ": " + ex.getMessage()
                        + "\n" + ex.toString());
            }
        return true;
    }

}
