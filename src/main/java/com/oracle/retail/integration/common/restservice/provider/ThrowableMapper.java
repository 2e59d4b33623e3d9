package com.oracle.retail.integration.common.restservice.provider;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps any exception a service throws to a plain-text response: the status of a
 * WebApplicationException, else 500, with the exception's class and message as the text.
 */
@Provider
public class ThrowableMapper implements ExceptionMapper<Throwable> {
    private static final Logger LOG = LoggerFactory.getLogger(ThrowableMapper.class);

    @Override
    public Response toResponse(Throwable t) {
        LOG.error("Service call failed.", t);
        int status = t instanceof WebApplicationException ? ((WebApplicationException) t).getResponse().getStatus()
            : Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        return Response.status(status).type(MediaType.TEXT_PLAIN).entity(t.getClass().getName() + ": " + t.getMessage())
            .build();
    }
}
