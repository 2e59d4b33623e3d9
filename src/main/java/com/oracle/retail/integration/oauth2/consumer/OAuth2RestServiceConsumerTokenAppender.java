/*
 * Client request filter that, before every request it handles, fetches a new OAuth2 access token
 * and sets it as the Bearer Authorization header. accessToken posts a password-grant form to the
 * authorization server and parses the access_token field from the JSON reply. Tokens are not
 * cached, so each filtered request first makes its own token request with a new JAX-RS client.
 */
package com.oracle.retail.integration.oauth2.consumer;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.json.Json;
import javax.json.JsonObject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Client filter that adds an OAuth2 bearer token to each request. The token comes from the
 * authorization server of the oauth2.default.authorizationServerUrl system property, by the
 * password grant for the user, authenticated as the client, with the scope of
 * oauth2.default.scopeOfAccess when that is set.
 */
public class OAuth2RestServiceConsumerTokenAppender implements ClientRequestFilter {

    private final String clientId;
    private final String clientSecret;
    private final String userName;
    private final String password;

    public OAuth2RestServiceConsumerTokenAppender(String clientId, String clientSecret, String userName,
            String password) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // putSingle replaces any Authorization header already set on the request. An IOException
        // from accessToken aborts the request.
        requestContext.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken());
    }

    private String accessToken() throws IOException {
        Form form = new Form().param("grant_type", "password").param("username", userName).param("password", password);
        // The scope parameter is sent only when the property is set; otherwise the server's
        // default scope applies.
        String scope = System.getProperty("oauth2.default.scopeOfAccess");
        if (scope != null) {
            form.param("scope", scope);
        }
        // The client id and secret go in an HTTP Basic header, Base64 of "id:secret", while the
        // user's credentials travel in the form body.
        String clientCredentials = Base64.getEncoder()
            .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        // Closing in finally releases the client even when the call or the parsing throws.
        Client client = ClientBuilder.newClient();
        try {
            Response response = client.target(System.getProperty("oauth2.default.authorizationServerUrl"))
                .request(MediaType.APPLICATION_JSON).header(HttpHeaders.AUTHORIZATION, "Basic " + clientCredentials)
                .post(Entity.form(form));
            String body = response.readEntity(String.class);
            // Only status 200 is accepted. Any other status, including other 2xx codes, fails with
            // the response body in the message.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                throw new IOException("OAuth2 token request failed with status(" + response.getStatus() + ") " + body);
            }
            JsonObject token = Json.createReader(new StringReader(body)).readObject();
            // getString throws if access_token is missing or is not a JSON string.
            return token.getString("access_token");
        } finally {
            client.close();
        }
    }
}
