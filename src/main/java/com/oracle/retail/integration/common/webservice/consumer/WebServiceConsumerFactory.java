package com.oracle.retail.integration.common.webservice.consumer;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.oracle.retail.integration.common.webservice.soap_service_consumer_config.SoapServiceConsumerConfig;
import com.norvivan.rib.util.RibProperties;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out JAX-WS ports for the port types listed in soap-service-consumer-config.xml, bound to
 * the configured endpoint and carrying the credentials of the consumer's security policy. The
 * configuration is held in memory, where runtime overrides are merged into it; ports are cached
 * per port type until resetCache.
 */
public final class WebServiceConsumerFactory {
    private static final Logger LOG = LoggerFactory.getLogger(WebServiceConsumerFactory.class);

    private static SoapServiceConsumerConfig content;

    private static final Map<Class<?>, Object> ports = new ConcurrentHashMap<Class<?>, Object>();

    private WebServiceConsumerFactory() {
    }

    /**
     * Reads soap-service-consumer-config.xml unless it has been read already.
     */
    public static synchronized void lazyInitialize() {
        if (content == null) {
            content = SoapServiceConsumerConfigXml.parse();
        }
    }

    public static synchronized SoapServiceConsumerConfig currentSoapServiceConsumerConfigXmlContent() {
        lazyInitialize();
        return content;
    }

    public static synchronized void updateSoapServiceConsumerConfigXmlContentInMemory(
            SoapServiceConsumerConfig newContent) {
        content = newContent;
    }

    /**
     * Drops the cached ports, so the next ones are built from the current configuration.
     */
    public static void resetCache() {
        ports.clear();
    }

    /**
     * @return the port for the port type, as configured in soap-service-consumer-config.xml.
     * @throws RuntimeException if no consumer is configured for the port type.
     */
    public static <T> T getServicePort(Class<T> portType) {
        return portType.cast(ports.computeIfAbsent(portType, WebServiceConsumerFactory::createPort));
    }

    private static Object createPort(Class<?> portType) {
        SoapServiceConsumerConfigXml config = new SoapServiceConsumerConfigXml(currentSoapServiceConsumerConfigXmlContent());
        SoapServiceConsumerConfig.SoapServiceConsumer consumer = config.soapServiceConsumerForPortType(portType.getName());
        if (consumer == null) {
            throw new RuntimeException("No soap-service-consumer configured for port type(" + portType.getName()
                + ") in " + SoapServiceConsumerConfigXml.SOAP_SERVICE_CONSUMER_CONFIG_XML + ".");
        }
        String wsdlUrl = consumer.getServiceEndpointWsdlLocationUrl();
        String address = wsdlUrl.contains("?") ? wsdlUrl.substring(0, wsdlUrl.indexOf('?')) : wsdlUrl;

        WebService webService = portType.getAnnotation(WebService.class);
        String name = webService.name().isEmpty() ? portType.getSimpleName() : webService.name();
        QName portName = new QName(webService.targetNamespace(), name + "Port");
        Service service = Service.create(new QName(webService.targetNamespace(), name + "Service"));
        service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, address);
        Object port = service.getPort(portName, portType);

        Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
        String alias = config.remoteServiceUserNameAliasForPolicyId(consumer.getSecurityPolicyConfigRefId());
        if (alias != null) {
            CredentialStoreManager credentials = new CredentialStoreManager(
                Collections.singletonMap("credentialStoreType", "DB_STORE"), RibProperties.instance().getRibAppName());
            String userName = credentials.getUserName(alias);
            char[] password = credentials.getPassword(alias);
            if (userName != null && password != null) {
                requestContext.put(BindingProvider.USERNAME_PROPERTY, userName);
                requestContext.put(BindingProvider.PASSWORD_PROPERTY, new String(password));
            }
        }
        LOG.debug("Created port(" + portType.getName() + ") for endpoint(" + address + ") user alias(" + alias + ").");
        return port;
    }
}
