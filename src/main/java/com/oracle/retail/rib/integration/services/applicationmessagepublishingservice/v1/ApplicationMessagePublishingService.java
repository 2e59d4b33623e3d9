/*
 * Builds client proxies for the publishing service. When the class loads, the static block parses
 * a built-in WSDL URL once and keeps either the URL or the parse error. Constructors without a URL
 * read that location through __getWsdlLocation, which throws the saved error instead of passing
 * null on. The other constructors take the caller's WSDL URL, and optionally a service name and
 * features. After construction, getApplicationMessagePublishingPort returns the typed proxy.
 */
package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ApplicationMessagePublishingService", 
                  wsdlLocation = "file:/scratch/builduser/jenkins_home/workspace/22.0.xxx-int-build-and-bom/integration/rib/application-message-publishing-service-consumer/src/main/resources/ApplicationMessagePublishingService.wsdl",
                  targetNamespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1") 
public class ApplicationMessagePublishingService extends Service {

    /**
     * Non-null exactly when WSDL_EXCEPTION is null.
     */
    private final static URL WSDL_LOCATION;
    /**
     * Non-null only when the built-in URL failed to parse.
     */
    private final static WebServiceException WSDL_EXCEPTION;

    /**
     * Service name used by every constructor that is not given one.
     */
    private final static QName SERVICE = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "ApplicationMessagePublishingService");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // Parsing only checks the URL syntax, so a file that is missing fails later, when
            // Service reads it.
            url = new URL("file:/scratch/builduser/jenkins_home/workspace/22.0.xxx-int-build-and-bom/integration/rib/application-message-publishing-service-consumer/src/main/resources/ApplicationMessagePublishingService.wsdl");
        } catch (MalformedURLException ex) {
            // Kept and rethrown when the default WSDL location is requested
            e = new WebServiceException(ex);
        }
        // Assigned after the try block, so each final field is set exactly once on both paths.
        WSDL_LOCATION = url;
        WSDL_EXCEPTION = e;
    }

    /**
     * Pass a reachable WSDL URL here when the built-in location does not exist on this machine.
     */
    public ApplicationMessagePublishingService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ApplicationMessagePublishingService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Throws the saved WebServiceException if the built-in URL could not be parsed.
     */
    public ApplicationMessagePublishingService() {
        super(__getWsdlLocation(), SERVICE);
    }
    
    public ApplicationMessagePublishingService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    public ApplicationMessagePublishingService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ApplicationMessagePublishingService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    

    /**
     *
     * @return
     *     returns ApplicationMessagePublishingPortType
     */
    @WebEndpoint(name = "ApplicationMessagePublishingPort")
    public ApplicationMessagePublishingPortType getApplicationMessagePublishingPort() {
        // The port name must match a port in the WSDL. getPort returns a dynamic proxy that
        // implements the interface.
        return super.getPort(new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "ApplicationMessagePublishingPort"), ApplicationMessagePublishingPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ApplicationMessagePublishingPortType
     */
    @WebEndpoint(name = "ApplicationMessagePublishingPort")
    public ApplicationMessagePublishingPortType getApplicationMessagePublishingPort(WebServiceFeature... features) {
        // The features configure only this proxy, and unlisted features keep their defaults.
        return super.getPort(new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "ApplicationMessagePublishingPort"), ApplicationMessagePublishingPortType.class, features);
    }

    /**
     * Each call rethrows the same saved exception instance.
     */
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
