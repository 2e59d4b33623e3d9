package com.oracle.retail.rib.integration.services.injectorservice.v1;

import javax.xml.ws.WebFault;

/**
 * The name and namespace must match the InjectorException element that ObjectFactory declares, so
 * the SOAP fault detail binds to faultInfo.
 */
@WebFault(
        name = "InjectorException",
        targetNamespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1")
public class InjectorException_Exception
        extends Exception {

    /**
     * Java type that goes as soapenv:Fault detail element.
     *
     */
    private InjectorException faultInfo;

    /**
     * @param message
     * @param faultInfo
     */
    public InjectorException_Exception(String message, InjectorException faultInfo) {
        super(message);
        // Stored as given and may be null. getFaultInfo then returns null and no detail is
        // carried.
        this.faultInfo = faultInfo;
    }

    /**
     * @param message
     * @param faultInfo
     * @param cause
     */
    public InjectorException_Exception(String message, InjectorException faultInfo,
            Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * @return returns fault bean: com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorException
     */
    public InjectorException getFaultInfo() {
        return faultInfo;
    }

}
