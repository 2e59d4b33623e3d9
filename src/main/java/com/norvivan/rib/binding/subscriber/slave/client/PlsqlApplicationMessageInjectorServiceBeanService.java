/*
 * Provides the JAX-WS service class used to obtain client proxies for the injector service. Some
 * constructors take a caller-supplied WSDL URL, with an optional service name and features. The
 * others fall back to the built-in local WSDL URL through __getWsdlLocation, which rethrows any
 * failure from parsing that URL. The getPort methods return a proxy typed as the client interface
 * for the named port.
 */
package com.norvivan.rib.binding.subscriber.slave.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "PlsqlApplicationMessageInjectorServiceBeanService",
                  wsdlLocation = "http://localhost:7003/PlsqlApplicationMessageInjectorServiceBean/PlsqlApplicationMessageInjectorServiceBeanService?wsdl",
                  targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService")
public class PlsqlApplicationMessageInjectorServiceBeanService extends Service {

    /**
     * Set once in the static block; exactly one of this location and the stored exception is
     * non-null.
     */
    private final static URL PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_WSDL_LOCATION;
    private final static WebServiceException PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_EXCEPTION;
    /**
     * Service name used by every constructor that does not take one. The port name used below
     * shares this namespace but has its own local name.
     */
    private final static QName PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_QNAME = new QName("http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService", "PlsqlApplicationMessageInjectorServiceBeanService");

    // A malformed WSDL location is reported when a service is constructed, not at class load.
    static {
        URL url = null;
        WebServiceException xe = null;
        try {
            url = new URL("http://localhost:7003/PlsqlApplicationMessageInjectorServiceBean/PlsqlApplicationMessageInjectorServiceBeanService?wsdl");
        } catch (MalformedURLException e) {
            xe = new WebServiceException(e);
        }
        PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_WSDL_LOCATION = url;
        PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_EXCEPTION = xe;
    }

    /**
     * Constructors that take a URL never read the built-in location, so a stored URL exception
     * does not affect them.
     */
    public PlsqlApplicationMessageInjectorServiceBeanService(URL wsdlLocation) {
        super(wsdlLocation, PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_QNAME);
    }

    public PlsqlApplicationMessageInjectorServiceBeanService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_QNAME, features);
    }

    public PlsqlApplicationMessageInjectorServiceBeanService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public PlsqlApplicationMessageInjectorServiceBeanService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * Uses the built-in WSDL URL, so construction fails with the stored WebServiceException if
     * that URL could not be built.
     */
    public PlsqlApplicationMessageInjectorServiceBeanService() {
        super(__getWsdlLocation(), PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_QNAME);
    }

    public PlsqlApplicationMessageInjectorServiceBeanService(WebServiceFeature... features) {
        super(__getWsdlLocation(), PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_QNAME, features);
    }


    /**
     * 
     * @return
     *     returns PlsqlApplicationMessageInjectorServiceBean
     */
    @WebEndpoint(name = "PlsqlApplicationMessageInjectorServiceBeanPort")
    public PlsqlApplicationMessageInjectorServiceBean getPlsqlApplicationMessageInjectorServiceBeanPort() {
        // The port QName must name a port in the loaded WSDL; the returned proxy implements the
        // client interface's ping and inject.
        return super.getPort(new QName("http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService", "PlsqlApplicationMessageInjectorServiceBeanPort"), PlsqlApplicationMessageInjectorServiceBean.class);
    }

    /**
     * 
     * @param features
     *     features to configure on the proxy
     * @return
     *     returns PlsqlApplicationMessageInjectorServiceBean
     */
    @WebEndpoint(name = "PlsqlApplicationMessageInjectorServiceBeanPort")
    public PlsqlApplicationMessageInjectorServiceBean getPlsqlApplicationMessageInjectorServiceBeanPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService", "PlsqlApplicationMessageInjectorServiceBeanPort"), PlsqlApplicationMessageInjectorServiceBean.class, features);
    }

    /**
     * Throws the same stored exception instance on every call instead of trying to build the URL
     * again.
     */
    private static URL __getWsdlLocation() {
        if (PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_EXCEPTION != null) {
            throw PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_EXCEPTION;
        }
        return PLSQLAPPLICATIONMESSAGEINJECTORSERVICEBEANSERVICE_WSDL_LOCATION;
    }

}
