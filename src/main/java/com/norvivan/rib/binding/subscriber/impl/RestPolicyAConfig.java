/*
 * Holds REST client credentials for one application, read from a database-backed credential store.
 * The constructor reads the web-service user and password under an alias derived from the app name
 * and precomputes a Basic authorization header. getOAuth2RestServiceConsumerTokenAppender builds
 * an OAuth2 token appender only when the authorization server URL system property is set. It
 * returns null otherwise or on failure, which tells the caller to use Basic authentication.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.oracle.retail.integration.oauth2.consumer.OAuth2RestServiceConsumerTokenAppender;
import com.norvivan.rib.util.RibProperties;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for configuring rest in Policy A mode.
 */
public  final  class RestPolicyAConfig {

    private static final Logger LOG = LoggerFactory.getLogger(RestPolicyAConfig.class);
    private final String authorizationHeaderValue;
    private  String appName ;
    CredentialStoreManager  credentialStoreManager;


    public RestPolicyAConfig(RibProperties ribProperties) {

        appName = ribProperties.getRibAppName();
        // constraining this to DB_STORE for rib
        Map<String, String> credsPropertyMap = new HashMap<String, String>() {{
            put("credentialStoreType", "DB_STORE");
        }};

        credentialStoreManager  = new CredentialStoreManager(credsPropertyMap, appName);
        // For app name "abc" the alias is "abc_ws_security_user-name-alias"; the OAuth2 method
        // rebuilds the same alias.
        String userAlias = appName + "_ws_security_user-name-alias";
        String userName = credentialStoreManager.getUserName(userAlias);
        char[] password = credentialStoreManager.getPassword(userAlias);

        String usernameAndPassword = userName + ":" + new String(password);
        // User "u" and password "p" give "Basic " followed by the base64 of "u:p"; it is computed
        // once, so getBasicAuthAuthorizationHeaderValue returns what the store held at
        // construction.
        authorizationHeaderValue = "Basic " + java.util.Base64.getEncoder().encodeToString(usernameAndPassword.getBytes());
    }


    public OAuth2RestServiceConsumerTokenAppender getOAuth2RestServiceConsumerTokenAppender() {
        // The user credentials are read from the store again on each call rather than taken from
        // the constructor.
        String userAlias = appName + "_ws_security_user-name-alias";
        String userName = credentialStoreManager.getUserName(userAlias);
        String password = new String(credentialStoreManager.getPassword(userAlias));
        OAuth2RestServiceConsumerTokenAppender oauth2Appender = null;
        if (System.getProperty("oauth2.default.authorizationServerUrl") == null) {
            LOG.debug("OAuth2 server URL not set. Defaulting to Basic Auth");

        } else {
            // Any failure reading the client credentials or building the appender is logged and
            // swallowed, leaving null so the caller falls back to Basic.
            try {
                String clientAlias = appName + "_oauth2_application_client_user-name-alias";
                String clientId = credentialStoreManager.getUserName(clientAlias);
                String clientSecret = new String(credentialStoreManager.getPassword(clientAlias));
                LOG.debug("Got the client id and client secret.");
                oauth2Appender = new OAuth2RestServiceConsumerTokenAppender(clientId, clientSecret, userName, password);
            } catch (Exception e) {
                LOG.error("Error in getting OAuth2 credentials. Defaulting to Basic Auth ", e);
            }

        }

        return oauth2Appender;
    }

    public  String getBasicAuthAuthorizationHeaderValue() {
        return authorizationHeaderValue;
    }

}
