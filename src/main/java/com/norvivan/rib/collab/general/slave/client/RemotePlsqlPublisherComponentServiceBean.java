/*
 * Declares the client-side JAX-WS contract for the remote publisher service. It names the same
 * target namespace and RPC style as the server bean, so the proxy returned by
 * RemotePlsqlPublisherComponentServiceBeanService can call getNextDataFromPlsqlApi and ping over
 * SOAP.
 */
package com.norvivan.rib.collab.general.slave.client;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Action;
import javax.xml.ws.Holder;

/**
 * The port type name and namespace must match the server's WSDL for getPort to bind this
 * interface. The message and part names in each WebParam are what the server's parameters are
 * matched against. getNextDataFromPlsqlApi returns void: its six results arrive in the Holder
 * arguments, which JAX-WS fills when the response comes back.
 */
@WebService(name = "RemotePlsqlPublisherComponentServiceBean", targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface RemotePlsqlPublisherComponentServiceBean {


    /**
     *
     * @param appName
     * @param adapterInstance
     * @param maxChannelNumber
     * @param statusCode
     * @param statusMessage
     * @param messageType
     * @param payloadString
     * @param routingInfo
     * @param businessObjectId
     */
    @WebMethod
    @Action(input = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService/RemotePlsqlPublisherComponentServiceBean/getNextDataFromPlsqlApiRequest", output = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService/RemotePlsqlPublisherComponentServiceBean/getNextDataFromPlsqlApiResponse")
    public void getNextDataFromPlsqlApi(
        @WebParam(name = "appName", partName = "appName")
        String appName,
        @WebParam(name = "adapterInstance", partName = "adapterInstance")
        String adapterInstance,
        @WebParam(name = "maxChannelNumber", partName = "maxChannelNumber")
        int maxChannelNumber,
        @WebParam(name = "statusCode", mode = WebParam.Mode.OUT, partName = "statusCode")
        Holder<String> statusCode,
        @WebParam(name = "statusMessage", mode = WebParam.Mode.OUT, partName = "statusMessage")
        Holder<String> statusMessage,
        @WebParam(name = "messageType", mode = WebParam.Mode.OUT, partName = "messageType")
        Holder<String> messageType,
        @WebParam(name = "payloadString", mode = WebParam.Mode.OUT, partName = "payloadString")
        Holder<String> payloadString,
        @WebParam(name = "routingInfo", mode = WebParam.Mode.OUT, partName = "routingInfo")
        Holder<String> routingInfo,
        @WebParam(name = "businessObjectId", mode = WebParam.Mode.OUT, partName = "businessObjectId")
        Holder<String> businessObjectId
    );

    /**
     *
     * @param pingString
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(name = "result", partName = "result")
    @Action(input = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService/RemotePlsqlPublisherComponentServiceBean/pingRequest", output = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService/RemotePlsqlPublisherComponentServiceBean/pingResponse")
    public String ping(
        @WebParam(name = "parameters", partName = "parameters")
        String pingString
    );

}
