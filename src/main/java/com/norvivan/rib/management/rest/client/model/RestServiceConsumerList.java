/*
 * Builds the single injector service entry shown on the REST consumer management page, and
 * supplies related alias and policy lookups. getRestServiceConsumerInfo reads the injector URL,
 * security policy name and user alias from the application properties. It fills one
 * RestServiceConsumerInfo with the URL's host, port and last path segment, plus credentials from a
 * database-backed store, and caches the result in restServiceConsumerInfoList. Any failure is kept
 * in errorMessage, which the page can read after the call through getErrorMessage.
 */
package com.norvivan.rib.management.rest.client.model;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceConsumerList {
    private final static String PREFIX_MANAGEMENT = "management";
    /**
     * The logger to use for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RestServiceConsumerList.class.getName());

    /**
     * Holds one null slot until getRestServiceConsumerInfo or the setter replaces it.
     */
    private RestServiceConsumerInfo[] restServiceConsumerInfoList = new RestServiceConsumerInfo[1];
    Map<String, String> aliasToCredentialsMap = new HashMap<String,String>();
    Map<String, String> PolicyIdToNameMap = new HashMap<>();

    private static final String POLICY_A = "policyA";
    private static final String POLICY_C = "policyC";
    private final static String INJECTOR_SERVICE_URL_KEY = "injector.service.endpoint.url";
    private static final String INJECTOR_SERVICE_USER_ALIAS = "wls.wallet.user.alias";
    private static final String INJECTOR_SERVICE_POLICY_NAME = "injector.service.security.policyname";
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;
       private String errorMessage = null;
    public void setRestServiceConsumerInfoList(RestServiceConsumerInfo[] restServiceConsumerInfoList) {
        this.restServiceConsumerInfoList = restServiceConsumerInfoList;
    }

    /**
     * Returns one cached entry by position; before getRestServiceConsumerInfo has run, index 0
     * yields null and any other index throws ArrayIndexOutOfBoundsException.
     */
    public RestServiceConsumerInfo getLogger(int index) {
        return restServiceConsumerInfoList[index];
    }

    /**
     * Always returns a one-element array: the finally block adds the entry even after an
     * exception, so a partly filled entry can come back with errorMessage set.
     */
    public RestServiceConsumerInfo[] getRestServiceConsumerInfo() {
        RestServiceConsumerInfo restServiceConsumerInfo = new RestServiceConsumerInfo();

        List<RestServiceConsumerInfo> restServiceConsumerInfoArrayList =
            new ArrayList<RestServiceConsumerInfo>();
        // Cleared on every call, so an error from an earlier call is not reported again.
        errorMessage = null;

        try {

            Properties props = RibProperties.instance().getProps();
            String injectorURL="";
            String userAlias="";
            String serviceName = "";
            Map<String,String> propsMap = (Map)props;
            String ribAppName = RibProperties.instance().getRibAppName();
            if (null != propsMap.get(INJECTOR_SERVICE_URL_KEY)){
              injectorURL = propsMap.get(INJECTOR_SERVICE_URL_KEY);
              URL url = new URL(injectorURL);
              String host = url.getHost();
              int port = url.getPort();
              serviceName = injectorURL.substring(injectorURL.lastIndexOf("/")+1);
              restServiceConsumerInfo.setServiceName(serviceName);
              restServiceConsumerInfo.setServiceWsdlUrl(injectorURL);
              restServiceConsumerInfo.setServiceHost(host);
              restServiceConsumerInfo.setServicePort(port);
              restServiceConsumerInfo.setSecurityPolicyName(propsMap.get(INJECTOR_SERVICE_POLICY_NAME));
             }
             if (null != propsMap.get(INJECTOR_SERVICE_USER_ALIAS)){
               userAlias = propsMap.get(INJECTOR_SERVICE_USER_ALIAS);
             }

            Map<String, String> credentialStorePropsMap =
                new HashMap<String, String>();
            credentialStorePropsMap.put("credentialStoreType", "DB_STORE");
            CredentialStoreManager cred =
                new CredentialStoreManager(credentialStorePropsMap, ribAppName);
            if(!userAlias.isEmpty()){
            // Every "wls" in the alias becomes "ws_security", so "rib_wls_user" becomes
            // "rib_ws_security_user", and the rewritten alias is the one looked up in the store.
            userAlias =userAlias.replace("wls", "ws_security");
            restServiceConsumerInfo.setAliasName(userAlias);
            restServiceConsumerInfo.setSecurityUserName(cred.getUserName(userAlias));
             if (cred.getPassword(userAlias) != null){
            restServiceConsumerInfo.setSecurityUserPass(String.valueOf(cred.getPassword(userAlias)));
             }
            if (restServiceConsumerInfo.getAliasName(
                    ) !=null) {
                    userAlias = restServiceConsumerInfo.getAliasName();
              restServiceConsumerInfo.setAliasName(
                      userAlias);
              restServiceConsumerInfo.setSecurityUserName(cred.getUserName(userAlias));
              if (cred.getPassword(userAlias) != null){
              restServiceConsumerInfo.setSecurityUserPass(String.valueOf(cred.getPassword(userAlias)));
              }
            }
            }
        } catch (Exception e) {
        String eMsg = "Error retriving the rest service consumers.";
        e.printStackTrace();
        errorMessage = "Error retrieving Injector Service Details. Either URL is malformed or error in getting credentials....";
        } finally {
        restServiceConsumerInfoArrayList.add(restServiceConsumerInfo);
        restServiceConsumerInfoList =
          restServiceConsumerInfoArrayList.toArray(new RestServiceConsumerInfo[restServiceConsumerInfoArrayList.size()]);
        }
        return restServiceConsumerInfoList;
    }

  /**
   * Maps the security policy identifiers to short policy names; the keys are fixed, so repeated
   * calls overwrite the same two entries and the map never grows.
   */
  public Map getPolicyIds() {
    PolicyIdToNameMap.put("InjectorPortType-security-policy-a", POLICY_A);
    PolicyIdToNameMap.put("InjectorPortType-security-policy-c", POLICY_C);
    return PolicyIdToNameMap;
  }
  /**
   * Returns the basic authentication alias alone, or that alias and the OAuth2 client alias joined
   * by a comma when an OAuth2 authorization server URL is configured. For application name "app"
   * the result is "app_ws_security_user-name-alias" or
   * "app_ws_security_user-name-alias,app_oauth2_application_client_user-name-alias". If the
   * properties fail to load, the error is logged and treated as having no OAuth2 URL.
   */
  public String getRestInjectorServiceAliases(){
	  
	  String ribAppName = RibProperties.instance().getRibAppName();
	  String basicAuthAlias = ribAppName + "_ws_security_user-name-alias";
	  String oAuthAlias = ribAppName + "_oauth2_application_client_user-name-alias";
	  String oAuthUrl=null;
	  try {
		   oAuthUrl = RibProperties.getInstance().getProps().getProperty("oauth2.default.authorizationServerUrl");
	} catch (IOException e) {
		String errorDesc = "Unable to create " + RibProperties.class.getName() + " instance.";
		LOG.error(errorDesc, e);
	}
  if (oAuthUrl != null && !oAuthUrl.isEmpty()) {
		return basicAuthAlias + "," + oAuthAlias;
	}	
	return basicAuthAlias;  

  }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


}
