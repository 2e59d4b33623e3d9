/*
 * Client-side JAX-WS service that finds the injector WSDL and hands out InjectorPortType proxies.
 * The static initializer parses the built-in WSDL URL once. Constructors without a URL reach it
 * through __getWsdlLocation, while the others use the caller's WSDL URL and optionally another
 * service name. getInjectorPort then asks the base Service for a proxy bound to the InjectorPort
 * port name, optionally with extra WebServiceFeatures.
 */
package com.oracle.retail.rib.integration.services.injectorservice.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "InjectorService",
        targetNamespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1", wsdlLocation = "file:/home/builder/mytemp/Injector_Plugin_As_SOAP/InjectorService.wsdl")
public class InjectorService
        extends Service {

    private static final URL INJECTORSERVICE_WSDL_LOCATION;
    private static final WebServiceException INJECTORSERVICE_EXCEPTION;
    private final static QName INJECTORSERVICE_QNAME = new QName(
            "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
            "InjectorService");

    static {
        // The URL and any failure are kept in locals so each of the two final fields is assigned
        // exactly once on every path.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/home/builder/mytemp/Injector_Plugin_As_SOAP/InjectorService.wsdl");
        } catch (MalformedURLException ex) {
            // A malformed URL does not fail class loading; the wrapped exception is kept and
            // thrown only when a constructor needs the default location.
            e = new WebServiceException(ex);
        }
        INJECTORSERVICE_WSDL_LOCATION = url;
        INJECTORSERVICE_EXCEPTION = e;
    }

    public InjectorService() {
        super(__getWsdlLocation(), INJECTORSERVICE_QNAME);
    }

    public InjectorService(WebServiceFeature... features) {
        super(__getWsdlLocation(), INJECTORSERVICE_QNAME, features);
    }

    /**
     * With an explicit WSDL URL, __getWsdlLocation and its stored exception are never consulted,
     * so this works even if the default URL failed to parse.
     */
    public InjectorService(URL wsdlLocation) {
        super(wsdlLocation, INJECTORSERVICE_QNAME);
    }

    public InjectorService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, INJECTORSERVICE_QNAME, features);
    }

    public InjectorService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public InjectorService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * @return
     *     returns InjectorPortType
     */
    @WebEndpoint(name = "InjectorPort")
    public InjectorPortType getInjectorPort() {
        return super.getPort(
                new QName("http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
                        "InjectorPort"), InjectorPortType.class);
    }

    /**
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns InjectorPortType
     */
    @WebEndpoint(name = "InjectorPort")
    public InjectorPortType getInjectorPort(WebServiceFeature... features) {
        return super.getPort(
                new QName("http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
                        "InjectorPort"), InjectorPortType.class, features);
    }

    private static URL __getWsdlLocation() {
        // Both no-URL constructors go through here, so each fails with the same stored exception
        // when the default WSDL URL could not be parsed.
        if (INJECTORSERVICE_EXCEPTION != null) {
            throw INJECTORSERVICE_EXCEPTION;
        }
        return INJECTORSERVICE_WSDL_LOCATION;
    }

}
