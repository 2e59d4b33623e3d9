/*
 * Delivers a RibMessage to the injector service over SOAP. For each message it gets an
 * InjectorPortType port from WebServiceConsumerFactory, calls inject with the family, type,
 * business object id and payload, and logs the reply at debug level. The time spent in the remote
 * call is reported even when the call fails. Any exception is rethrown as a
 * RIBIntegrationException.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorPortType;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceSubscriberCoreServiceImpl implements
		SubscriberCoreService {

	private static final Logger LOG = LoggerFactory
			.getLogger(WebServiceSubscriberCoreServiceImpl.class);

	/**
	 * Only its isInfoEnabled check is used, to decide whether the inject call's elapsed time is
	 * reported.
	 */
	final TimingsLogger timingsLogger = TimingsLoggerFactory
			.getTimingsLogger(this.getClass());

	@Override
	public void subscribe(RibMessage rm) throws RIBIntegrationException {
		try {
			// A port is fetched for each message; nothing is cached in this class.
			InjectorPortType injectorPort = WebServiceConsumerFactory
					.getServicePort(InjectorPortType.class);

			if (LOG.isDebugEnabled()) {
				LOG.debug("Calling Injector Webservice with these parameters:\nFamily("
						+ rm.getFamily()
						+ ")\n"
						+ "Type("
						+ rm.getType()
						+ ")\n"
						+ "BusinessObjectId("
						+ rm.getBusinessObjectId()
						+ ").\n"
						+ "==============================Payload=================================\n"
						+ rm.getMessageData()
						+ "\n"
						+ "==============================Payload=================================\n"
						+ "");
			}

			// A null business object id is sent as "".
			String boId = (rm.getBusinessObjectId() != null) ? rm
					.getBusinessObjectId() : "";

			LOG.debug("Trying to call soap inject method.");
			String resp = null;
			// Set just before inject, so only the remote call is timed, not the port lookup or
			// logging.
			long apiCallStartTime = System.currentTimeMillis();
			try {
				resp = injectorPort.inject(rm.getFamily(), rm.getType(), boId,
						rm.getMessageData());
			} finally {
				if (this.timingsLogger.isInfoEnabled()) {
					new AdapterEventCollector()
							.collectIntegrationApiExecutionTimeEvent(
									RibContextFactory.getCurrentRibContext()
											.getJmsLocation()
											.getAdaptorInstance(),
									System.currentTimeMillis()
											- apiCallStartTime);
				}
			}

			// The reply string is only logged, at debug level; a successful return counts as
			// delivery.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Injector Service responded with data (" + resp
						+ ").");

				LOG.debug("Injector Service call status(successful).");
			}
		} catch (Exception e) {
			String eMsg = "Error while calling Injector Service.";
			LOG.error("Error while calling Injector Service.", e);
			throw new RIBIntegrationException(
					"Error while calling Injector Service.", e);
		}
	}
}
