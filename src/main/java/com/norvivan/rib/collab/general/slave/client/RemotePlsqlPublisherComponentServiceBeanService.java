/*
 * Builds JAX-WS client proxies for the remote PL/SQL publisher endpoint. A static block parses the
 * built-in WSDL URL once. If parsing fails, it stores the error instead of failing class loading.
 * Constructors without a URL use that default through __getWsdlLocation, which throws the stored
 * error then. Constructors that take a URL skip the default. Both getPort methods return a proxy
 * typed as the client interface for the single service port.
 */
package com.norvivan.rib.collab.general.slave.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RemotePlsqlPublisherComponentServiceBeanService", targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService", wsdlLocation = "http://localhost:7003/RemotePlsqlPublisherComponentServiceBean/RemotePlsqlPublisherComponentServiceBeanService?wsdl")
public class RemotePlsqlPublisherComponentServiceBeanService
    extends Service
{

    /**
     * Default WSDL location, or null when the built-in URL string could not be parsed.
     */
    private static final URL REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_WSDL_LOCATION;
    /**
     * Parse failure from the static block; it is non-null exactly when the default WSDL location
     * is null.
     */
    private static final WebServiceException REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_EXCEPTION;
    /**
     * Service QName that every constructor uses unless the caller supplies its own serviceName.
     */
    private final static QName REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_QNAME = new QName("http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService", "RemotePlsqlPublisherComponentServiceBeanService");

    static {
        // Both values start null, so each final static field is assigned exactly once, whichever
        // branch the try takes.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:7003/RemotePlsqlPublisherComponentServiceBean/RemotePlsqlPublisherComponentServiceBeanService?wsdl");
        } catch (MalformedURLException ex) {
            // The failure is wrapped rather than thrown, so that class loading still succeeds and
            // constructors taking an explicit URL stay usable.
            e = new WebServiceException(ex);
        }
        REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_WSDL_LOCATION = url;
        REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_EXCEPTION = e;
    }

    /**
     * Uses the built-in WSDL location and the default service name, and throws the stored
     * WebServiceException if that URL was malformed.
     */
    public RemotePlsqlPublisherComponentServiceBeanService() {
        super(__getWsdlLocation(), REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_QNAME);
    }

    /**
     * Same default location and service name, with the given features applied to the service.
     */
    public RemotePlsqlPublisherComponentServiceBeanService(WebServiceFeature... features) {
        super(__getWsdlLocation(), REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_QNAME, features);
    }

    /**
     * Uses the caller's WSDL location, which also avoids the stored parse error, paired with the
     * default service name.
     */
    public RemotePlsqlPublisherComponentServiceBeanService(URL wsdlLocation) {
        super(wsdlLocation, REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_QNAME);
    }

    public RemotePlsqlPublisherComponentServiceBeanService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_QNAME, features);
    }

    /**
     * Caller supplies both the WSDL location and the service QName, for deployments whose WSDL
     * differs from the defaults.
     */
    public RemotePlsqlPublisherComponentServiceBeanService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public RemotePlsqlPublisherComponentServiceBeanService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns RemotePlsqlPublisherComponentServiceBean
     */
    @WebEndpoint(name = "RemotePlsqlPublisherComponentServiceBeanPort")
    public RemotePlsqlPublisherComponentServiceBean getRemotePlsqlPublisherComponentServiceBeanPort() {
        // Builds a proxy for the RemotePlsqlPublisherComponentServiceBeanPort port; calls on it
        // are sent as SOAP requests to the endpoint described in the WSDL.
        return super.getPort(new QName("http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService", "RemotePlsqlPublisherComponentServiceBeanPort"), RemotePlsqlPublisherComponentServiceBean.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns RemotePlsqlPublisherComponentServiceBean
     */
    @WebEndpoint(name = "RemotePlsqlPublisherComponentServiceBeanPort")
    public RemotePlsqlPublisherComponentServiceBean getRemotePlsqlPublisherComponentServiceBeanPort(WebServiceFeature... features) {
        // Same port and interface as the no-argument variant, with the given features configured
        // on the proxy.
        return super.getPort(new QName("http://www.oracle.com/retail/rib/plsql/service/RemotePlsqlPublisherComponentService", "RemotePlsqlPublisherComponentServiceBeanPort"), RemotePlsqlPublisherComponentServiceBean.class, features);
    }

    /**
     * Static so it can run inside the super(...) calls of the constructors, before any instance
     * exists.
     */
    private static URL __getWsdlLocation() {
        // Rethrows the stored error, so a malformed default URL fails only when a default-location
        // constructor is used.
        if (REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_EXCEPTION!= null) {
            throw REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_EXCEPTION;
        }
        return REMOTEPLSQLPUBLISHERCOMPONENTSERVICEBEANSERVICE_WSDL_LOCATION;
    }

}
