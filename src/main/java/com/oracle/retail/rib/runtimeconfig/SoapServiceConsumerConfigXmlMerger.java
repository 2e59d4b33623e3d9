package com.oracle.retail.rib.runtimeconfig;

import com.oracle.retail.integration.common.webservice.soap_service_consumer_config.SoapServiceConsumerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Applies the runtime overrides of soap-service-consumer-config.xml to its in-memory content. The
 * keys are those the injector configuration page saves: injector-... for the injector services
 * and remote-... for the remote services, each with service-endpoint-wsdl-location-url and
 * security-policy-config-ref-id.
 */
public class SoapServiceConsumerConfigXmlMerger {

    /**
     * Sets the overridden values into the consumers of the content, choosing them as the
     * configuration page does, and returns the content.
     */
    public SoapServiceConsumerConfig merge(SoapServiceConsumerConfig content, Map<String, String> overrides) {
        for (SoapServiceConsumerConfig.SoapServiceConsumer consumer : content.getSoapServiceConsumer()) {
            String url = consumer.getServiceEndpointWsdlLocationUrl();
            if (!url.contains("Aggregator") && url.toLowerCase().contains("inject")) {
                apply(consumer, "injector", overrides);
            } else if (!url.contains("Aggregator") && url.contains("Remote")) {
                apply(consumer, "remote", overrides);
            }
        }
        return content;
    }

    private void apply(SoapServiceConsumerConfig.SoapServiceConsumer consumer, String prefix,
            Map<String, String> overrides) {
        String url = overrides.get(prefix + "-service-endpoint-wsdl-location-url");
        String policyId = overrides.get(prefix + "-security-policy-config-ref-id");
        if (url != null) {
            // the page saves one URL for all the consumers of the prefix (the last one it changed):
            // each takes its scheme, host and port and keeps its own path, as the page does in memory
            try {
                URL saved = new URL(url);
                consumer.setServiceEndpointWsdlLocationUrl(new URL(saved.getProtocol(), saved.getHost(), saved.getPort(),
                    new URL(consumer.getServiceEndpointWsdlLocationUrl()).getFile()).toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Unable to apply the saved URL(" + url + ").", e);
            }
        }
        if (policyId != null) {
            consumer.setSecurityPolicyConfigRefId(policyId);
        }
    }
}
