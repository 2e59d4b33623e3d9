/*
 * Delivers a RibMessage to a remote PL/SQL injector. The adapter instance string given at
 * construction is sent as the family in place of the message's own family. The routing infos are
 * turned into one XML string and sent with the type, id and payload.
 * RibProperties.isInjectorServiceRestType chooses, on each call, between a SOAP port and a REST
 * POST of a RemotePlsqlApplicationMessage as JSON. The REST path lazily builds a static
 * RestPolicyAConfig that all instances share, and it sends either an OAuth2 token appender or an
 * Authorization header.
 */
package com.norvivan.rib.binding.subscriber.master;

import com.oracle.retail.integration.common.restservice.provider.ErrorResponseFilter;
import com.oracle.retail.integration.common.restservice.provider.ThrowableMapper;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.integration.oauth2.consumer.OAuth2RestServiceConsumerTokenAppender;
import com.oracle.retail.integration.rib.remoteplsqlapplicationmessages.v1.RemotePlsqlApplicationMessage;
import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.binding.subscriber.impl.RestPolicyAConfig;
import com.norvivan.rib.binding.subscriber.slave.client.PlsqlApplicationMessageInjectorServiceBean;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.ToStringBuilder;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlsqlApplicationMessageInjectorClient implements
		SubscriberCoreService {

	private static final Logger LOG = LoggerFactory
			.getLogger(PlsqlApplicationMessageInjectorClient.class);

	/**
	 * Only its isInfoEnabled check is used, to decide whether the call's elapsed time is reported.
	 */
	final TimingsLogger timingsLogger = TimingsLoggerFactory
			.getTimingsLogger(this.getClass());

	/**
	 * Sent as the family on both SOAP and REST calls and logged as Family; rm.getFamily() is never
	 * read.
	 */
	String adapterInstanceStr;

	public PlsqlApplicationMessageInjectorClient(String adapterInstance) {
		this.adapterInstanceStr = adapterInstance;
	}

	/**
	 * Static and shared by all instances of this class. It is built on the first REST call, apart
	 * from the config held by RestServiceSubscriberCoreServiceImpl.
	 */
	private static RestPolicyAConfig policyAConfig;

	@Override
	public void subscribe(RibMessage rm) throws RIBIntegrationException {
		try {

			if (LOG.isDebugEnabled()) {
				LOG.debug("Calling Injector Webservice with these parameters:\nFamily("
						+ adapterInstanceStr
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

			StringBuilder routingInfosAsStringBuilder = new StringBuilder();
			// When routing infos are null, the empty wrapper is sent.
			String routingInfoAsString = "<RoutingInfos></RoutingInfos>";
			// The parts are joined with no separator. For example, two infos give
			// "<RoutingInfos>\n" + xml1 + xml2 + "</RoutingInfos>". An empty list gives
			// "<RoutingInfos>\n</RoutingInfos>".
			if (rm.getRibMessageRoutingInfos() != null) {
				routingInfosAsStringBuilder.append("<RoutingInfos>\n");
				for (RibMessageRoutingInfo ri : rm.getRibMessageRoutingInfos()) {
					String riXml = ri.toStringXML();
					routingInfosAsStringBuilder.append(riXml);
				}
				routingInfosAsStringBuilder.append("</RoutingInfos>");
				routingInfoAsString = routingInfosAsStringBuilder.toString();
				LOG.debug("RoutingInfo xml:\n" + routingInfoAsString);
			}

			String resp = null;
			// Set before the transport is chosen, so the timing covers the port lookup or the
			// client setup as well as the call.
			long apiCallStartTime = System.currentTimeMillis();
			Client client = null;

			try {
				// Read on each message, so the choice of SOAP or REST follows the current property
				// value.
				boolean restCall = RibProperties.instance()
						.isInjectorServiceRestType();

				if (!restCall) {
					LOG.debug("Trying to call soap inject service.");
					PlsqlApplicationMessageInjectorServiceBean injectorPort = WebServiceConsumerFactory
							.getServicePort(PlsqlApplicationMessageInjectorServiceBean.class);

					resp = injectorPort.inject(adapterInstanceStr,
							rm.getType(), boId, rm.getMessageData(),
							routingInfoAsString);
				} else {
					// The REST URL is read on each call and passed to the client without checks.
					String restEndpointUrl = RibProperties.instance()
							.getRemotePlsqlInjectorServiceEndPointUrl();

					// The null check sits inside the class lock, so the config is built at most
					// once even under concurrent calls.
					synchronized (PlsqlApplicationMessageInjectorClient.class) {
						if (policyAConfig == null) {
							RestPolicyAConfig localPolicyAConfig = new RestPolicyAConfig(
									RibProperties.instance());
							policyAConfig = localPolicyAConfig;
						}
					}

					String authorizationHeaderValue = "";
					if (policyAConfig != null) {
						authorizationHeaderValue = policyAConfig
								.getBasicAuthAuthorizationHeaderValue();
					}

					RemotePlsqlApplicationMessage remotePlsqlApplicationMessage = new RemotePlsqlApplicationMessage();
					remotePlsqlApplicationMessage
							.setFamily(adapterInstanceStr);
					remotePlsqlApplicationMessage.setType(rm.getType());
					remotePlsqlApplicationMessage.setBusinessObjectId(boId);
					remotePlsqlApplicationMessage.setPayloadXml(rm
							.getMessageData());
					remotePlsqlApplicationMessage
							.setRoutingInfoXml(routingInfoAsString);

					if (LOG.isDebugEnabled()) {
						String toString = new ToStringBuilder()
								.toString(remotePlsqlApplicationMessage);
						LOG.debug("Trying to call rest inject service. restEndpointUrl("
								+ restEndpointUrl
								+ ") with post data("
								+ toString + ").");
					}

					client = ClientBuilder.newClient().register(
							ErrorResponseFilter.class);
					client = client.register(ThrowableMapper.class);

					// policyAConfig was set in the block above, so it is not null here.
					OAuth2RestServiceConsumerTokenAppender oAuth2RestServiceConsumerTokenAppender = policyAConfig
							.getOAuth2RestServiceConsumerTokenAppender();
					if (oAuth2RestServiceConsumerTokenAppender != null) {
						LOG.debug("Invoking the service using OAuth2 Token");
						client.register(oAuth2RestServiceConsumerTokenAppender);
					}

					WebTarget webTarget = client.target(restEndpointUrl);

					Invocation.Builder invocationBuilder;
					// With a token appender, no Authorization header is set; otherwise the header
					// carries the basic-auth value from the config.
					if (oAuth2RestServiceConsumerTokenAppender != null) {
						invocationBuilder = webTarget.request();
					} else
						invocationBuilder = webTarget.request().header(
								"Authorization", authorizationHeaderValue);
					// Posted as JSON, unlike the XML ApplicationMessage sent by the REST
					// subscriber.
					Response response = invocationBuilder.post(Entity.entity(
							remotePlsqlApplicationMessage,
							"application/json"));

					// Only the response's string form is kept, for the debug log below.
					resp = response.toString();
				}
			} finally {
				// Runs for both transports; client stays null on the SOAP path, so only a REST
				// client is closed.
				if (this.timingsLogger.isInfoEnabled()) {
					new AdapterEventCollector()
							.collectIntegrationApiExecutionTimeEvent(
									RibContextFactory.getCurrentRibContext()
											.getJmsLocation()
											.getAdaptorInstance(),
									System.currentTimeMillis()
											- apiCallStartTime);
				}
				if (client != null) {
					client.close();
				}
			}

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
