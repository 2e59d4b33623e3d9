/*
 * Pings the injector REST service for a management web page and leaves the result in the HTTP
 * session. perform reads the service to ping from the request and marks it failed first. Only for
 * names containing "inject" does it load the security policy name and call pingInjectorService,
 * which builds a policy configuration when needed and passes on to callInjectorService. That
 * method turns the configured endpoint URL into its ping URL through getServiceEndPointUrl, sends
 * a GET with the chosen authorization headers, and overwrites the status and reason code
 * attributes. The policy name and configuration are instance fields, so they carry over between
 * calls on the same action object.
 */
package com.norvivan.rib.management.rest.client.action;

import com.oracle.retail.integration.common.k8s.OutboundProxyAuthenticator;
import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.oracle.retail.integration.common.restservice.provider.ErrorResponseFilter;
import com.oracle.retail.integration.common.restservice.provider.ThrowableMapper;
import com.oracle.retail.integration.oauth2.consumer.OAuth2RestServiceConsumerTokenAppender;
import com.norvivan.rib.binding.subscriber.impl.RestPolicyAConfig;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServicesHealthCheckAction extends Action {

/**
 * Matched against the requested service name, and also replaced in the configured endpoint URL to
 * form the ping URL.
 */
private static final String INJECTOR_SERVICE = "inject";
 /**
  * Session attribute keys are the service name plus a suffix, so pinging "inject" writes
  * "inject_PingStatus" and "inject_PingStatusReasonCode"; the page learns the outcome only through
  * these two keys.
  */
 private static final String SUFIX_PING_STATUS = "_PingStatus";
 private static final String SUCCESS = "Success";
 private static final String FAILURE = "failure";
 private static final String SUFIX_PING_STATUS_REASON_CODE = "_PingStatusReasonCode";
/**
     * The logger to use for this class.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger( RestServicesHealthCheckAction.class.getName() );

    /**
     * Collection of properties used by this class.
     */
    private final RibProperties ribProperties = RibProperties.instance();

	/**
	 * Set only in perform when the service name contains "inject"; pingInjectorService reads it to
	 * decide whether a policy configuration is needed.
	 */
	private String policyName;
    /**
     * Created on the first ping under policyA or policyC and reused after that; while it is null,
     * the request goes out with an empty Authorization header and no OAuth2 filter.
     */
    private RestPolicyAConfig policyAConfig;

    public RestServicesHealthCheckAction() {

    }

    /**
     * Returns the given forward unchanged whatever the ping result; the outcome reaches the caller
     * only through the session attributes.
     */
    public String perform(HttpServletRequest request, String forward) throws Exception {

        HttpSession session = request.getSession();

        // Only the first value of the parameter is used, and this lookup sits outside the try
        // block, so its exceptions leave perform instead of being recorded as a failure status.
        String[] parmvalues = request.getParameterValues("serivceToPing");

        String serviceToPing = parmvalues[0];

        try {
        	
        	
        	System.out.println("Entered RestServicesHealthCheckAction");
             
		  
		  
        // Failure and "Error" are written before any call, so a service name without "inject", or
        // a ping that never finishes, still leaves a failure status for the page.
        session.setAttribute(serviceToPing+SUFIX_PING_STATUS, FAILURE);
  		  session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, "Error");
        
        System.out.println("serviceToPing"+serviceToPing+serviceToPing.contains(INJECTOR_SERVICE));
        if(serviceToPing.contains(INJECTOR_SERVICE)){
        	System.out.println("Entered if check");
        	  policyName = ribProperties.getInjectorServiceSecurityPolicyName();
        	System.out.println("Entered if check"+policyName);
        	this.pingInjectorService(session,serviceToPing);
        }
       

        } catch (Exception e) {
		// Exceptions that reach here come from reading the policy name or building the policy
		// configuration, because callInjectorService records its own failures; both attributes are
		// reset to failure and "Error".
		e.printStackTrace();
		session.setAttribute(serviceToPing+SUFIX_PING_STATUS, FAILURE);
        session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, "Error");
		 }
        return forward;


    }

    private void pingInjectorService(HttpSession session,String serviceToPing) throws Exception{
    	System.out.println("Entered pingInjectorService");
    	// Policy names are compared ignoring case, so "POLICYA" also creates the configuration;
    	// any other policy name leaves policyAConfig as it was, which may be a value from an
    	// earlier call.
    	if (("policyA".equalsIgnoreCase(this.policyName) || "policyC".equalsIgnoreCase(this.policyName))
                && (this.policyAConfig == null)) {
            final RestPolicyAConfig localPolicyAConfig = new RestPolicyAConfig(ribProperties);
            this.policyAConfig = localPolicyAConfig;
        }

        this.callInjectorService(session,serviceToPing);
    }

    /**
     * Will call the rest service given the parameters.
     *
     *
     * @throws java.lang.Exception
     */
    private void callInjectorService(HttpSession session,String serviceToPing) throws Exception {
    	System.out.println("Entered callInjectorService");
        LOG.debug("Trying to call rest inject ping method.");
        // This lookup never throws; on any problem reading or rewriting the URL it returns null,
        // and that null is passed on to client.target.
        String restEndpointUrl = this.getServiceEndPointUrl();
        System.out.println("restEndpointUrl callInjectorService"+restEndpointUrl);
        Client client = null;
        try {
            // Stays empty when there is no policy configuration, and the empty value is still sent
            // as the Authorization header unless an OAuth2 appender is registered.
            String authorizationHeaderValue = "";
            if (this.policyAConfig != null) {
                authorizationHeaderValue = this.policyAConfig.getBasicAuthAuthorizationHeaderValue();
                LOG.debug("Getting BasicAuthAuthorizationHeader... Got a value.");
            }

            // A new client is built for each ping and closed in the finally block, so nothing is
            // shared between pings.
            client = ClientBuilder.newClient().register(ErrorResponseFilter.class).register(ThrowableMapper.class);
            
            OAuth2RestServiceConsumerTokenAppender oAuth2RestServiceConsumerTokenAppender =
                    this.policyAConfig != null ? this.policyAConfig.getOAuth2RestServiceConsumerTokenAppender() : null;
            if(oAuth2RestServiceConsumerTokenAppender != null) {
                LOG.debug("Invoking the service using OAuth2 Token");
                client.register(oAuth2RestServiceConsumerTokenAppender);
            }
            WebTarget webTarget = client.target(restEndpointUrl);

            Invocation.Builder invocationBuilder;

            // OAuth2 and basic authorization are exclusive: once a token appender is registered,
            // no Authorization header is set here.
            if (oAuth2RestServiceConsumerTokenAppender != null) {
                invocationBuilder = webTarget.request();
            } else {
                invocationBuilder = webTarget.request().header("Authorization", authorizationHeaderValue);
                LOG.debug("After setting Authorization Header.");
            }

            // On Kubernetes, append the outbound proxy authorization header.
            if (RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
            	LOG.debug("Running on Kubernetes.");
            	LOG.debug("PROXY_AUTHORIZATION_KEY : " + OutboundProxyAuthenticator.PROXY_AUTHORIZATION_KEY);
            	invocationBuilder = invocationBuilder.header(OutboundProxyAuthenticator.PROXY_AUTHORIZATION_KEY,
                        OutboundProxyAuthenticator.instance().getOutboundProxyAuthenticationToken());
            	LOG.debug("After setting header.");
            }

            // A transport failure during this GET surfaces as ProcessingException, which is caught
            // below and its message stored as the reason code.
            Response response = invocationBuilder.get();

            String resp = response.toString();

            // Only 200 and 204 count as success; a 401, for example, gives the reason "Injector
            // Service call failed with status (401)." followed by the response's string form.
            if (response.getStatus() != Response.Status.OK.getStatusCode() &&
                    response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
                String eMsg = "Injector Service call failed with status (" +
                        response.getStatus() +
                        ")." +
                        resp;
                LOG.error("RestServiceSubscriberCoreServiceImpl: " + eMsg);

                session.setAttribute(serviceToPing+SUFIX_PING_STATUS, FAILURE);
        		session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, eMsg);

               
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Injector Service responded with data (" + resp + ").");
                    LOG.debug("Injector Service call status(Successful).");
                } else {
                    LOG.info("Injector Service Call Successful.");
                }

                session.setAttribute(serviceToPing+SUFIX_PING_STATUS, SUCCESS);
        		session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, SUCCESS);

               
            }
            
            // Reached only when no exception is thrown, so the response is closed on the normal
            // path, while the client is closed in finally on every path.
            response.close();
            System.out.println("Ended callInjectorService.............");

        } 
        catch (ProcessingException processingException) {
              	      
              	session.setAttribute(serviceToPing+SUFIX_PING_STATUS, FAILURE);
        		session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, processingException.getMessage());
        }
        catch (Exception e) {
            LOG.error("RestServiceSubscriberCoreServiceImpl: " + e.getMessage(), e);
            e.printStackTrace();
            session.setAttribute(serviceToPing+SUFIX_PING_STATUS, FAILURE);
        session.setAttribute(serviceToPing+SUFIX_PING_STATUS_REASON_CODE, e.getMessage());
        
        }
        finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Extract the InjectorService endpoint URL from rib properties and return
     * This method will NOT throw any exception,
     * But if restEndPointUrl is null, the caller can throw the exception.
     */
    private String getServiceEndPointUrl() {
        // Returns null when the properties instance is missing, the configured URL is blank, or
        // the URL has no "inject" to replace; each case is thrown, caught below and only logged.
        String localRestEndPointUrl = null;

        try {
            if (ribProperties == null) {
                throw new NullPointerException("ribProperties instanc is null.");
            }

            // Read the url from properties.
            String urlStr = ribProperties.getInjectorServiceEndPointUrl();
            if (urlStr == null || urlStr.trim().equals("")) {
                String eMsg = "Cannot find InjectorService endpoint URL in rib*.propeties file.";
                LOG.error("Cannot find InjectorService endpoint URL in rib*.propeties file.");
                throw new RuntimeException("Cannot find InjectorService endpoint URL in rib*.propeties file.");
            }

            StringBuilder strb = new StringBuilder(urlStr);

            // determine ping url
            int index = strb.lastIndexOf(INJECTOR_SERVICE);
            strb.replace(index, index + INJECTOR_SERVICE.length(), "ping");

            urlStr = strb.toString();
            LOG.debug("Rest End Point URl to ping Ijector service: " + urlStr);

            localRestEndPointUrl = urlStr;
        } catch (Exception e) {
            LOG.error("Unable to get InjectorService instance.", e);
        }

        return localRestEndPointUrl;
    }
}
