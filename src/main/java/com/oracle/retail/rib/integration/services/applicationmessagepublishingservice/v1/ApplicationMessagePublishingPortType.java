/*
 * Declares the web service contract that client proxies implement, with two SOAP operations that
 * each return a string. ping sends one plain string as arg0, and publishMessages sends an
 * ApplicationMessages element and can fail with the checked fault exception. Each call is wrapped
 * in a request element and a response element whose classes are named in the wrapper annotations.
 * @XmlSeeAlso registers both ObjectFactory classes, so JAXB can bind the wrapper classes and the
 * message payload types. Callers get an implementation from
 * ApplicationMessagePublishingService.getApplicationMessagePublishingPort.
 */
package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import com.oracle.retail.integration.rib.applicationmessages.v1.ApplicationMessages;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The target namespace is the one used by both operation wrappers and the actions, so it must
 * match the WSDL, or messages will not be routed to these methods.
 */
@WebService(targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "ApplicationMessagePublishingPortType")
@XmlSeeAlso({com.oracle.retail.integration.rib.applicationmessages.v1.ObjectFactory.class, ObjectFactory.class})
public interface ApplicationMessagePublishingPortType {

    // The argument travels as an unqualified arg0 child inside a ping element, which JAXB fills
    // into Ping.arg0.
    @WebMethod(operationName = "ping")
    @RequestWrapper(localName = "ping", targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", className = "com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1.Ping")
    @ResponseWrapper(localName = "pingResponse", targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", className = "com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1.PingResponse")
    @Action(input = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1/ApplicationMessagePublishingPortType/pingRequest", output = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1/ApplicationMessagePublishingPortType/pingResponse")
    @WebResult(targetNamespace = "")
    public java.lang.String ping(

        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String request
    );

    // Unlike the wrapper, the payload element lives in the ApplicationMessages namespace, and a
    // fault with the declared action is turned into the checked exception.
    @WebMethod(operationName = "publishMessages")
    @RequestWrapper(localName = "publishMessages", targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", className = "com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1.PublishMessages")
    @ResponseWrapper(localName = "publishMessagesResponse", targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", className = "com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1.PublishMessagesResponse")
    @Action(input = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1/ApplicationMessagePublishingPortType/publishMessagesRequest", output = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1/ApplicationMessagePublishingPortType/publishMessagesResponse", fault = {@FaultAction(className = ApplicationMessagePublishingWSFaultException_Exception.class, value = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1/ApplicationMessagePublishingPortType/publishMessages/Fault/ApplicationMessagePublishingWSFaultException")})
    @WebResult(targetNamespace = "")
    public java.lang.String publishMessages(
        @WebParam(name = "ApplicationMessages", targetNamespace = "http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1")
        ApplicationMessages applicationMessages
    ) throws ApplicationMessagePublishingWSFaultException_Exception;
}
