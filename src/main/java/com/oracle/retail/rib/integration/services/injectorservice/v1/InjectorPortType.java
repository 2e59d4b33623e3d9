/*
 * Describes the remote SOAP operations of the injector endpoint in RPC style, so each Java
 * parameter travels as a named message part. A client gets an implementation from
 * InjectorService.getInjectorPort and calls ping or inject. inject reports a service fault as
 * InjectorException_Exception, whose fault bean carries a required short message and an optional
 * description.
 */
package com.oracle.retail.rib.integration.services.injectorservice.v1;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "InjectorPortType",
        targetNamespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1")
@SOAPBinding(style = SOAPBinding.Style.RPC)
@XmlSeeAlso({
        // Listing ObjectFactory brings its InjectorException element declaration into the JAXB
        // context used to bind this interface's messages, including the fault detail.
        ObjectFactory.class
})
public interface InjectorPortType {


    /**
     * @param parameters
     * @return returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "result", partName = "result")
    public String ping(
            @WebParam(name = "parameters", partName = "parameters")
            String parameters);

    /**
     * @param businessObjectId
     * @param retailPayload
     * @param messageType
     * @param family
     * @return returns java.lang.String
     * @throws InjectorException_Exception
     */
    @WebMethod
    @WebResult(name = "result", partName = "result")
    public String inject(
            @WebParam(name = "family", partName = "family")
            String family,
            @WebParam(name = "messageType", partName = "messageType")
            String messageType,
            @WebParam(name = "businessObjectId", partName = "businessObjectId")
            String businessObjectId,
            @WebParam(name = "retailPayload", partName = "retailPayload")
            String retailPayload)
            throws InjectorException_Exception
    ;

}
