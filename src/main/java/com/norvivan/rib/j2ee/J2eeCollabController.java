/*
 * Keeps one module's JMS settings as plain fields that callers set and read: the subscriber and
 * publisher queue ids, the topic names and an opaque publisher factory. getMessageRouter derives a
 * default publishing topic from the adaptor's family name, stores it as the publishing topic and
 * gives it to a new J2eeMessageRouter. shutdownAdapter sends an HTTP request to the same
 * application to stop the listener for the subscribing topic, using credentials from a credential
 * store, and it logs any failure instead of throwing. The subscribing topic name goes into that
 * request's query, so set it before calling shutdownAdapter, or the text "null" is sent.
 */
package com.norvivan.rib.j2ee;

import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.norvivan.rib.collab.MiddlewareProviderType;
import com.norvivan.rib.collab.RibCollabController;
import com.norvivan.rib.collab.tafr.MessageRouterIface;
import com.norvivan.rib.util.RibProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

/**
 * Implementation for RibCollabController interface for J2EE middleware.
 */
public final class J2eeCollabController extends RibCollabController {
	public static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/J2eeCollabController.java,v 1.20 2010/03/19 03:43:45 devuser2 Exp $";
	
    private String subQueueId;
    private String pubQueueId;
    private String subTopicName;
    private String pubTopicName;
    /**
     * Held only as Object and returned unchanged by getPublisherFactory; a caller that needs a
     * concrete factory type must cast it.
     */
    private Object factory;
    
    /**
     * Constructor to initialize a <code>J2eeCollabController</code>.
     * @param moduleName    The module name.
     * @param subModuleName The sub module name.
     */
    public J2eeCollabController(String moduleName, String subModuleName) {
        super(moduleName, subModuleName, MiddlewareProviderType.J2EE);
        LOG.debug(VERSION_STR);
    }

    public J2eeCollabController(String moduleName, String subModuleName,
        Context ctx) {
        super(moduleName, subModuleName, MiddlewareProviderType.J2EE);
        LOG.debug(VERSION_STR);
    }

    public MessageRouterIface getMessageRouter() {
        // Default topic is "et" followed by the family name part after "To"
        String localFamily = jmsLocation.getAdaptorInstance()
                                        .getAdaptorClassDef().getFamilyName();
        // The suffix starts two characters past the first "To": for family "AbcToDef", indexOf
        // gives 3, substring(5) is "Def" and the topic is "etDef". If there is no "To", indexOf is
        // -1 and only the first character is dropped.
        String defaultTopic = "et"
            + localFamily.substring(localFamily.indexOf("To") + 2);
        // This replaces any publishing topic set earlier, so the router and this controller use
        // the same default topic.
        setPublishingTopicName(defaultTopic);

        MessageRouterIface router = new J2eeMessageRouter(defaultTopic);

        return router;
    }

    /**
     * Sets the QueueId for JMSPublisher.
     * @param queueId
     */
    public void setQueueIdForJmsPublisher(String queueId) {
        pubQueueId = queueId;
    }

    /**
     * Returns the QueueId for JMSPublisher.
     * @return
     */
    public String getQueueIdForJmsPublisher() {
        return pubQueueId;
    }

    /**
     * Set the QueueId for JMSSubscriber
     * @param queueId
     */
    public void setQueueIdForJmsSubscriber(String queueId) {
        subQueueId = queueId;
    }

    /**
     * Returns the QueueId for JMSSubscriber.
     * @return
     */
    public String getQueueIdForJmsSubscriber() {
        return subQueueId;
    }

    /**
     * Sets the topic name for the subscriber.
     * @param subjectName
     */
    public void setSubscribingTopicName(String subjectName) {
        subTopicName = subjectName;
    }

    /**
     * Returns the topic name for the subscriber.
     * @return
     */
    public String getSubscribingTopicName() {
        return subTopicName;
    }

    /**
     * Sets the topic name for the publisher.
     * @param subjectName
     */
    public void setPublishingTopicName(String subjectName) {
        pubTopicName = subjectName;
    }

    /**
     * Returns the topic name for the publisher.
     * @return
     */
    public String getPublishingTopicName() {
        return pubTopicName;
    }
    
    /**
     * Stops the message listener for subTopicName with an HTTP GET to the application's own
     * services web module, then checks the reply body.
     */
    public void shutdownAdapter() {
    	 BufferedReader br = null;
         
         try {

        	 String appName = RibProperties.getInstance().getRibAppName();
        	 LOG.debug("The application name is "+appName);
    		
    		// A context that is not empty gets a trailing slash so it can sit directly before the
    		// application path.
    		String virtualRootContext = this.getVirtualRootContext().isEmpty() ? "".trim() : this.getVirtualRootContext()+"/";
        	String urlString = "";
        	if(virtualRootContext.isEmpty()){
        		urlString = getWebHttpProtocol() + "://" + InetAddress.getLocalHost().getHostName() + ":" + getWebPort() +"/"+ appName+ "-services-web/resources/mdblistenerport/process?action=stop&topicName=" + subTopicName + "&mdbName=" + getSubModuleName();
        	}
        	else{
        		// With a virtual root context, the request goes to the service "<app>-svc", or to
        		// "<app>-singleton-svc" when the app is "rib-ext" in any case. No port is given,
        		// so the protocol's default port is used.
        		String k8ServiceName = appName +"-svc";
        		if(appName.equalsIgnoreCase("rib-ext") ){
        			 k8ServiceName = appName +"-singleton-svc";
        		}
        		urlString = getWebHttpProtocol() + "://" + k8ServiceName +"/"+virtualRootContext + appName+ "-services-web/resources/mdblistenerport/process?action=stop&topicName=" + subTopicName + "&mdbName=" + getSubModuleName();
        	}

		  LOG.debug("Trying to stop mdb using URL("+ urlString+ ")");
             URL url = new URL(urlString);
		   HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            Map<String, String> credsPropertyMap = new HashMap<String, String>() {{
                put("credentialStoreType", "DB_STORE");
            }};
            CredentialStoreManager credentialStoreManager = new CredentialStoreManager(credsPropertyMap,appName);
           // Credentials are read from the rib-admin-gui admin user alias.
           String userAlias = appName + "_rib-admin-gui_admin-user-name-alias";
           String userName= credentialStoreManager.getUserName(userAlias);
           char[] password = credentialStoreManager.getPassword(userAlias);
            String usernameAndPassword = userName + ":" + new String(password);
           // Standard Basic scheme: "user:password" is Base64-encoded, and getBytes() uses the
           // platform default charset.
           String authorizationHeaderValue = "Basic " + Base64.getEncoder().encodeToString(
                  usernameAndPassword.getBytes());
            con.setRequestProperty("Authorization", authorizationHeaderValue);
          // For error statuses such as 401 or 500, HttpURLConnection.getInputStream throws an
          // IOException, which the catch below handles.
          br = new BufferedReader(new InputStreamReader(con.getInputStream()));
             String line = null;
            StringBuffer buf = new StringBuffer();
            // Lines are joined with no separators, so the check below sees the whole body as one
            // string.
            while((line = br.readLine()) != null) {
                buf.append(line);
            }
             LOG.debug("Got response from stop listener port url("+ url+") call : " + buf);
            // Success means a body exactly equal to "retValue=true"; any other body, even one with
            // extra whitespace, is a failure.
            if (!"retValue=true".equals(buf.toString())) {
             	throw new RuntimeException("Error: Unable to stop listener port for " + subTopicName);
            }
         } catch(Exception e) {
         	e.printStackTrace();
         	LOG.error("Unable to stop listener port for subTopicName(" + subTopicName +").",e);
         } finally {
             if (br != null) {
                 try {
                     br.close();
                 } catch(IOException e) {
                 	e.printStackTrace();
                 	LOG.error("Unable to close input stream." ,e);
                 }
             }
         }
     }
    
    /**
     * Returns the HTTP port from RibProperties; an IOException reaches shutdownAdapter's catch.
     */
    private long getWebPort() throws IOException{

    	long port = 9080;

    	port = RibProperties.getInstance().getWarHttpPort();

    	return port;
    }
    
    private String getWebHttpProtocol() throws IOException{
    	return RibProperties.getInstance().getWarHttpProtocol();
    }

    public Object getPublisherFactory() {
       return factory;
    }

    public void setPublisherFactory(Object factory) {
       this.factory = factory;
    }
    
    private String getVirtualRootContext() throws IOException {
        String virtualRootContext = "";
        String xmlSchemaBaseUrl =  RibProperties.getInstance().getXmlSchemaBaseUrl();
        if (xmlSchemaBaseUrl != null && !xmlSchemaBaseUrl.isEmpty() && RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
            // First path segment after the host, e.g. "http://host/<context>/..."
            virtualRootContext = xmlSchemaBaseUrl.split("/")[3];
            LOG.debug("Running on Kubernetes. Virtual Root Context is (" + virtualRootContext + ").");

		}
		return virtualRootContext;
	}
}
