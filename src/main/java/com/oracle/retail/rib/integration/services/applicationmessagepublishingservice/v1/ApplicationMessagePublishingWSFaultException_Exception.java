/*
 * Checked exception thrown by publishMessages that carries the fault bean taken from the SOAP
 * fault detail. getFaultInfo returns the bean as it was given, so it is null if a constructor
 * received null.
 */
package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import javax.xml.ws.WebFault;

@WebFault(name = "ApplicationMessagePublishingWSFaultException", targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1")
public class ApplicationMessagePublishingWSFaultException_Exception extends Exception {
    
    private ApplicationMessagePublishingWSFaultException applicationMessagePublishingWSFaultException;

    public ApplicationMessagePublishingWSFaultException_Exception(String message, ApplicationMessagePublishingWSFaultException applicationMessagePublishingWSFaultException) {
        super(message);
        this.applicationMessagePublishingWSFaultException = applicationMessagePublishingWSFaultException;
    }

    public ApplicationMessagePublishingWSFaultException_Exception(String message, ApplicationMessagePublishingWSFaultException applicationMessagePublishingWSFaultException, java.lang.Throwable cause) {
        super(message, cause);
        this.applicationMessagePublishingWSFaultException = applicationMessagePublishingWSFaultException;
    }

    public ApplicationMessagePublishingWSFaultException getFaultInfo() {
        return this.applicationMessagePublishingWSFaultException;
    }
}
