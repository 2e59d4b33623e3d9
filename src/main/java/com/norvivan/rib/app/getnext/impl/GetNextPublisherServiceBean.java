package com.norvivan.rib.app.getnext.impl;

import javax.ejb.CreateException;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes ping and get-next-and-publish as a stateless, RPC/literal SOAP web service. Each
 * operation creates a fresh GetNextPublisherLocal from the injected local home and delegates to
 * it. getNextAndPublishMessages first checks the string arguments for null, and any exception is
 * logged and rethrown as a RuntimeException with the original as cause. ping returns a message
 * built here, not the local bean's reply.
 */
@WebService
@Stateless
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class GetNextPublisherServiceBean {
    private static final Logger LOG = LoggerFactory.getLogger(GetNextPublisherServiceBean.class);

    /**
     * The container injects the local home by the name GetNextPublisherLocalHome declares, so the
     * two must stay in step.
     */
    @EJB(mappedName = GetNextPublisherLocalHome.JNDI_NAME,
            lookup = GetNextPublisherLocalHome.JNDI_NAME)
    GetNextPublisherLocalHome getNextPublisherLocalHome;

    @WebResult(name = "result")
    public String ping(@WebParam(name = "parameters")
                       String pingString) {
        final String msg =
                "Service(" + GetNextPublisherServiceBean.class.getName() +
                        ") pinged with data(" + pingString + ").";

        try {
            final GetNextPublisherLocal getNextPublisherLocal =
                    getNextPublisherLocalHome.create();

            // The local bean's reply is not used, but the call still has to succeed before the
            // message is returned.
            getNextPublisherLocal.ping(pingString);

            LOG.info(msg);
            return msg;
        }
        catch (final CreateException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public void getNextAndPublishMessages(@WebParam(name = "appName")
    String appName,
                                          @WebParam(name = "adaptorInstance")
                                          String adaptorInstance,
                                          @WebParam(name = "maxChannelNumber")
                                          int maxChannelNumber) {
        String msg =
                "Service(" + GetNextPublisherServiceBean.class.getName() +
                        ") getNextAndPublishMessages() called with appName(" +
                        appName + ") adaptorInstance(" + adaptorInstance +
                        ") maxChannelNumber(" + maxChannelNumber + ").";
        LOG.info(msg);
        // The web operation returns nothing, so the boolean from the local bean is not passed back
        // to the SOAP caller.
        setupContextAndCallGetNextPublisher(appName, adaptorInstance, maxChannelNumber);
    }

    private void setupContextAndCallGetNextPublisher(String appName, String adaptorInstance, int maxChannelNumber) {
        try {
            // A null appName or adaptorInstance makes verifyNotNull throw IllegalArgumentException
            // before any bean is created.
            verifyNotNull(appName, "appName");
            verifyNotNull(adaptorInstance, "adaptorInstance");
            verifyNotNull(maxChannelNumber, "maxChannelNumber");

            final GetNextPublisherLocal getNextPublisherLocal =
                    getNextPublisherLocalHome.create();


            // A PublishException from the EJB lands in the catch below.
            getNextPublisherLocal.getNextAndPublishMessages(appName,adaptorInstance,maxChannelNumber);

            String msg =
                "Service(" + GetNextPublisherServiceBean.class.getName() +
                ") getNextAndPublishMessages() called with appName(" +
                appName + ") adaptorInstance(" +
                adaptorInstance + ") maxChannelNumber(" +
                maxChannelNumber + ").";
        LOG.debug(msg);
        }
        catch (Exception re) {
            String eMsg =
                "Exception calling getNextAndPublishMessages().";
            LOG.error(eMsg, re);
            // The IllegalArgumentException from verifyNotNull is also caught here, so SOAP callers
            // see a RuntimeException with it as the cause.
            throw new RuntimeException("Exception calling getNextAndPublishMessages().", re);
        }
    }

    /**
     * Logs the field name before throwing, so the message reads, for example, "appName cannot be
     * null."
     */
    private void verifyNotNull(Object field, String fieldName) {
    if (field == null) {
        String eMsg = fieldName + " cannot be null.";
        LOG.error(eMsg);
        throw new IllegalArgumentException(eMsg);
    }
    }

}
