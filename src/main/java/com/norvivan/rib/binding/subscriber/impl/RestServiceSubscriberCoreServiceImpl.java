/*
 * Delivers a RibMessage to the injector service over REST by posting it as an XML
 * ApplicationMessage. subscribe looks up the endpoint URL on every call and rethrows any lookup
 * failure. It then picks a path from the policy name: "policyA" or "policyC" (any case) first
 * builds the shared RestPolicyAConfig once, and any other name skips that step. Both paths end in
 * callInjectorService, which opens a fresh JAX-RS client, adds either an OAuth2 token appender or
 * an Authorization header, adds a proxy header on Kubernetes and treats any status but 200 or 204
 * as failure.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.oracle.retail.integration.common.k8s.OutboundProxyAuthenticator;
import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.oracle.retail.integration.common.restservice.provider.ErrorResponseFilter;
import com.oracle.retail.integration.common.restservice.provider.ThrowableMapper;
import com.oracle.retail.integration.oauth2.consumer.OAuth2RestServiceConsumerTokenAppender;
import com.oracle.retail.integration.rib.applicationmessages.v1.ApplicationMessage;
import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceSubscriberCoreServiceImpl implements
		SubscriberCoreService {

	private static final Logger LOG = LoggerFactory
			.getLogger(RestServiceSubscriberCoreServiceImpl.class);

	/**
	 * Only its isInfoEnabled check is used here; it decides whether the call's elapsed time is
	 * reported.
	 */
	final TimingsLogger timingsLogger = TimingsLoggerFactory
			.getTimingsLogger(this.getClass());

	private static final RibProperties ribProperties;
	private static final String policyName;

	static {
		ribProperties = RibProperties.instance();
		policyName = ribProperties.getInjectorServiceSecurityPolicyName();
	}

	private String restEndpointUrl;
	/**
	 * Static and shared by every instance; it is built lazily under the class lock in
	 * subscribePolicyAWS and stays null on the unsecured path.
	 */
	private static RestPolicyAConfig policyAConfig;
	/**
	 * Static: it is set by every lookup in getServiceEndPointUrl, whether that lookup passes or
	 * fails, and read right after it in subscribe.
	 */
	private static Exception savedInitializationException;

	/**
	 * Never throws: a failure is logged and stored in savedInitializationException, and null is
	 * returned, so the caller must check that field.
	 */
	private String getServiceEndPointUrl() {
		String localRestEndPointUrl = null;
		try {
			if (ribProperties == null) {
				throw new NullPointerException("ribProperties instanc is null.");
			}
			String urlStr = ribProperties.getInjectorServiceEndPointUrl();

			// A value of only whitespace, such as "   ", trims to "" and is rejected just like a
			// missing one.
			if ((urlStr == null) || (urlStr.trim().equals(""))) {
				String eMsg = "Cannot find InjectorService endpoint URL in rib*.propeties file.";
				LOG.error("Cannot find InjectorService endpoint URL in rib*.propeties file.");
				throw new RuntimeException(
						"Cannot find InjectorService endpoint URL in rib*.propeties file.");
			}

			localRestEndPointUrl = urlStr;
			// Clearing the field on success keeps an earlier failure from being rethrown once the
			// URL is found.
			savedInitializationException = null;

		} catch (Exception e) {
			LOG.error("Unable to get InjectorService instance.", e);
			savedInitializationException = e;
		}

		return localRestEndPointUrl;
	}

	@Override
	public void subscribe(RibMessage rm) throws RIBIntegrationException {
		try {
			// The URL is read again on every message, so restEndpointUrl always holds the value
			// from the latest lookup.
			restEndpointUrl = getServiceEndPointUrl();

			// Rethrows any exception recorded by the lookup on this call.
			if (savedInitializationException != null)
				throw savedInitializationException;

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
						+ "WSPolicyName(" + policyName + ").");
			}

			LOG.debug("Injector Service endpoint URL(" + restEndpointUrl + ").");

			// The policy name only decides whether the policy config is built; the HTTP call that
			// follows is the same for both paths.
			if (("policyA".equalsIgnoreCase(policyName))
					|| ("policyC".equalsIgnoreCase(policyName)))
				subscribePolicyAWS(rm);
			else {
				subscribeUnsecured(rm);
			}
		} catch (Exception e) {
			String eMsg = "Error while calling Injector Service with URL("
					+ restEndpointUrl + ").";
			LOG.error(eMsg, e);
			throw new RIBIntegrationException(eMsg, e);
		}
	}

	private void subscribeUnsecured(RibMessage rm) throws Exception {
		callInjectorService(rm);
	}

	private void subscribePolicyAWS(RibMessage rm) throws Exception {
		// The null check sits inside the class lock, so concurrent calls from any instance build
		// the config at most once.
		synchronized (RestServiceSubscriberCoreServiceImpl.class) {
			if (policyAConfig == null) {
				RestPolicyAConfig localPolicyAConfig = new RestPolicyAConfig(
						ribProperties);
				policyAConfig = localPolicyAConfig;
			}
		}

		callInjectorService(rm);
	}

	private void callInjectorService(RibMessage rm) throws Exception {
		// A null business object id is sent as "".
		String boId = "";
		if (rm.getBusinessObjectId() != null) {
			boId = rm.getBusinessObjectId();
		}

		LOG.debug("Trying to call rest inject method.");
		String resp = null;
		Client client = null;
		// Taken before the try, so the finally block also times calls that fail.
		long apiCallStartTime = System.currentTimeMillis();
		try {
			String authorizationHeaderValue = "";
			if (policyAConfig != null) {
				authorizationHeaderValue = policyAConfig
						.getBasicAuthAuthorizationHeaderValue();
				LOG.debug("Getting BasicAuthAuthorizationHeader... Got header value.");
			}

			ApplicationMessage am = new ApplicationMessage();
			am.setFamily(rm.getFamily());
			am.setType(rm.getType());
			am.setBusinessObjectId(boId);
			am.setPayloadXml(rm.getMessageData());

			// A new client is made for each message and is closed in the finally block, even when
			// the call fails.
			client = ClientBuilder.newClient().register(
					ErrorResponseFilter.class);
			client = client.register(ThrowableMapper.class);

			// No policy config exists for unsecured calls
			OAuth2RestServiceConsumerTokenAppender oAuth2RestServiceConsumerTokenAppender = policyAConfig != null ? policyAConfig
					.getOAuth2RestServiceConsumerTokenAppender() : null;
			if (oAuth2RestServiceConsumerTokenAppender != null) {
				LOG.debug("Invoking the service using OAuth2 Token");
				client.register(oAuth2RestServiceConsumerTokenAppender);
			}

			WebTarget webTarget = client.target(restEndpointUrl);

			Invocation.Builder invocationBuilder;
			// With a token appender, no Authorization header is set here. Without one the header
			// carries the basic-auth value, or "" when there is no config.
			if (oAuth2RestServiceConsumerTokenAppender != null) {
				invocationBuilder = webTarget.request();
			} else {
				invocationBuilder = webTarget.request().header(
						"Authorization", authorizationHeaderValue);
				LOG.debug("After setting Authorization Header.");
			}

			// On Kubernetes, every request also carries the outbound proxy token under the
			// authenticator's header key.
			if (RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
				LOG.debug("Running on Kubernetes.");
				LOG.debug("PROXY_AUTHORIZATION_KEY : "
						+ OutboundProxyAuthenticator.PROXY_AUTHORIZATION_KEY);
				invocationBuilder = invocationBuilder
						.header(OutboundProxyAuthenticator.PROXY_AUTHORIZATION_KEY,
								OutboundProxyAuthenticator.instance()
										.getOutboundProxyAuthenticationToken());
				LOG.debug("After setting header.");
			}

			Response response = invocationBuilder.post(Entity.entity(am,
					"application/xml"));

			System.out.println(response);
			resp = response.toString();

			// Only 200 and 204 count as success; a 201 or a 500, for example, raises
			// RIBIntegrationException.
			if ((response.getStatus() != Response.Status.OK.getStatusCode())
					&& (response.getStatus() != Response.Status.NO_CONTENT
							.getStatusCode())) {
				String eMsg = "Injector Service call failed with status ("
						+ response.getStatus() + ")." + resp;
				LOG.error("RestServiceSubscriberCoreServiceImpl: " + eMsg);
				throw new RIBIntegrationException(eMsg);
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("Injector Service responded with data (" + resp + ").");

				LOG.debug("Injector Service call status(Successful).");
			} else {
				LOG.info("Injector Service Call Successful.");
			}
		} catch (Exception e) {
			LOG.error("RestServiceSubscriberCoreServiceImpl: " + e.getMessage(), e);

			throw new RuntimeException(e.getClass().getName() + ": "
					+ e.getMessage() + "\n" + e.toString());
		} finally {
			if (client != null) {
				client.close();
			}
			// The elapsed time in milliseconds is reported against the current RIB context's
			// adaptor instance.
			if (this.timingsLogger.isInfoEnabled()) {
				new AdapterEventCollector().collectIntegrationApiExecutionTimeEvent(
						RibContextFactory.getCurrentRibContext().getJmsLocation()
								.getAdaptorInstance(),
						System.currentTimeMillis() - apiCallStartTime);
			}
		}
	}
}
