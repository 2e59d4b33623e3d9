package com.oracle.retail.integration.common.k8s;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Authenticates outbound calls to the HTTP proxy with the user and password of the standard
 * https.proxyUser / https.proxyPassword system properties (http.* when those are unset).
 */
public final class OutboundProxyAuthenticator extends Authenticator {

    public static final String PROXY_AUTHORIZATION_KEY = "Proxy-Authorization";

    private static final OutboundProxyAuthenticator INSTANCE = new OutboundProxyAuthenticator();

    private OutboundProxyAuthenticator() {
    }

    public static OutboundProxyAuthenticator instance() {
        return INSTANCE;
    }

    /**
     * Installs this authenticator as the JVM default one.
     */
    public static void register() {
        Authenticator.setDefault(INSTANCE);
    }

    /**
     * @return the Proxy-Authorization header value, "Basic " and the encoded user:password.
     */
    public String getOutboundProxyAuthenticationToken() {
        String credentials = proxyProperty("proxyUser") + ":" + proxyProperty("proxyPassword");
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String user = proxyProperty("proxyUser");
        if (getRequestorType() != RequestorType.PROXY || user == null) {
            return null;
        }
        String password = proxyProperty("proxyPassword");
        return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
    }

    private static String proxyProperty(String name) {
        return System.getProperty("https." + name, System.getProperty("http." + name));
    }
}
