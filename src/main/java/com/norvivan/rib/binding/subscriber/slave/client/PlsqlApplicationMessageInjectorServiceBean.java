/*
 * Declares the client-side view of the injector SOAP service, with the same namespace and RPC
 * binding as the server bean, so a JAX-WS proxy can call ping and inject. Each wsdl:part name
 * equals its element name. Each Action URI joins the namespace, the port type name, the operation
 * and Request or Response with slashes.
 */
package com.norvivan.rib.binding.subscriber.slave.client;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Action;

@WebService(targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService", name = "PlsqlApplicationMessageInjectorServiceBean")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface PlsqlApplicationMessageInjectorServiceBean {

    @WebMethod
    @WebResult(name = "result", partName = "result")
    @Action(input = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService/PlsqlApplicationMessageInjectorServiceBean/pingRequest", output = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService/PlsqlApplicationMessageInjectorServiceBean/pingResponse")
    public String ping(
        @WebParam(partName = "parameters", name = "parameters")
        java.lang.String parameters
    );

    /**
     * Parameter names and order must match the server's inject, because the RPC binding maps parts
     * by name. The first part is the family, which the server uses as the adapter instance name.
     */
    @WebMethod
    @WebResult(name = "result", partName = "result")
    @Action(input = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService/PlsqlApplicationMessageInjectorServiceBean/injectRequest", output = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService/PlsqlApplicationMessageInjectorServiceBean/injectResponse")
    public String inject(
        @WebParam(partName = "family", name = "family")
        java.lang.String family,
        @WebParam(partName = "messageType", name = "messageType")
        java.lang.String messageType,
        @WebParam(partName = "businessObjectId", name = "businessObjectId")
        java.lang.String businessObjectId,
        @WebParam(partName = "retailPayload", name = "retailPayload")
        java.lang.String retailPayload,
        @WebParam(partName = "routingInfos", name = "routingInfos")
        java.lang.String routingInfos
    );
}
