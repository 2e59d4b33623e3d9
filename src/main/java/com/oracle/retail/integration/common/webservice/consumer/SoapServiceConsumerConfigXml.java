package com.oracle.retail.integration.common.webservice.consumer;

import com.oracle.retail.integration.common.webservice.soap_service_consumer_config.SoapServiceConsumerConfig;

import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads soap-service-consumer-config.xml from the classpath and answers questions about its
 * content.
 */
public class SoapServiceConsumerConfigXml {
    private static final Logger LOG = LoggerFactory.getLogger(SoapServiceConsumerConfigXml.class);

    public static final String SOAP_SERVICE_CONSUMER_CONFIG_XML = "soap-service-consumer-config.xml";

    private final SoapServiceConsumerConfig content;

    public SoapServiceConsumerConfigXml(SoapServiceConsumerConfig content) {
        this.content = content;
    }

    /**
     * The configuration in effect: soap-service-consumer-config.xml as WebServiceConsumerFactory
     * holds it for the SOAP clients, parsed on first use, with the runtime overrides merged into it.
     * @throws RuntimeException if the file is missing or can't be parsed.
     */
    public static SoapServiceConsumerConfigXml loadAndParseSoapServiceConsumerConfigXml() {
        return new SoapServiceConsumerConfigXml(WebServiceConsumerFactory.currentSoapServiceConsumerConfigXmlContent());
    }

    /**
     * Parses soap-service-consumer-config.xml from the classpath.
     * @throws RuntimeException if the file is missing or can't be parsed.
     */
    static SoapServiceConsumerConfig parse() {
        try (InputStream in = SoapServiceConsumerConfigXml.class.getClassLoader()
                .getResourceAsStream(SOAP_SERVICE_CONSUMER_CONFIG_XML)) {
            if (in == null) {
                throw new RuntimeException(SOAP_SERVICE_CONSUMER_CONFIG_XML + " not found in classpath.");
            }
            LOG.debug("Parsing " + SOAP_SERVICE_CONSUMER_CONFIG_XML + ".");
            return (SoapServiceConsumerConfig) JAXBContext
                .newInstance(SoapServiceConsumerConfig.class).createUnmarshaller().unmarshal(in);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Unable to parse " + SOAP_SERVICE_CONSUMER_CONFIG_XML + ".", e);
        }
    }

    public SoapServiceConsumerConfig getContent() {
        return content;
    }

    public List<SoapServiceConsumerConfig.SoapServiceConsumer> getSoapServiceConsumerLst() {
        return content.getSoapServiceConsumer();
    }

    public List<Object> getAllAvailableSecurityPolicies() {
        return content.getSecurityPolicies();
    }

    /**
     * @return the consumer configured for the port type, or null.
     */
    public SoapServiceConsumerConfig.SoapServiceConsumer soapServiceConsumerForPortType(String portTypeClassName) {
        for (SoapServiceConsumerConfig.SoapServiceConsumer consumer : content.getSoapServiceConsumer()) {
            if (portTypeClassName.equals(consumer.getServicePortTypeClassName())) {
                return consumer;
            }
        }
        return null;
    }

    /**
     * @return the remote service user name alias of the policy with the id, or null when no policy
     *         has that id.
     */
    public String remoteServiceUserNameAliasForPolicyId(String policyId) {
        for (Object policy : content.getSecurityPolicies()) {
            SoapServiceConsumerConfig.SecurityPolicy p = (SoapServiceConsumerConfig.SecurityPolicy) policy;
            if (p.getId().equals(policyId)) {
                return p.getRemoteServiceUserNameAlias();
            }
        }
        return null;
    }
}
