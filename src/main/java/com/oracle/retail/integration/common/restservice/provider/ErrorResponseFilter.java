package com.oracle.retail.integration.common.restservice.provider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * Client filter that turns an error response (status 400 and up) into an exception carrying the
 * status and the response text, so a call that failed on the server fails for the caller too.
 */
@Provider
public class ErrorResponseFilter implements ClientResponseFilter {

    @Override
    public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException {
        if (responseContext.getStatus() < 400) {
            return;
        }
        String body = "";
        if (responseContext.hasEntity()) {
            try (InputStream in = responseContext.getEntityStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new WebApplicationException("Service(" + requestContext.getUri() + ") responded with status("
            + responseContext.getStatus() + ") " + body, Response.status(responseContext.getStatus()).entity(body).build());
    }
}
