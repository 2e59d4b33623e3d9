/*
 * Reads the runtime overrides stored for the current rib application and pushes them into two
 * in-memory caches: the SOAP consumer configuration held by WebServiceConsumerFactory and the
 * logger levels kept by LoggerRegistry. refreshCache first fetches the consumer-config overrides
 * from RuntimeConfigOverrideDao and folds them into a key-to-value map.
 * SoapServiceConsumerConfigXmlMerger rewrites the current content with that map, the result is
 * stored back and the factory cache is reset. refreshCache then walks the logger-level overrides
 * and routes each one by its key prefix to the timings, audit or system registry.
 */
package com.oracle.retail.rib.runtimeconfig;

import com.oracle.retail.integration.common.logging.LoggerRegistry;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.util.RibProperties;

import java.util.List;
import java.util.TreeMap;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the stored runtime overrides to the in-memory configuration. An EJB of the kernel module,
 * looked up at java:app/rib-private-kernel-ejb/RuntimeConfigManager (no-interface view).
 */
@Stateless(name = "RuntimeConfigManager")
public class RuntimeConfigManager {
    private static final Logger LOG = LoggerFactory.getLogger(RuntimeConfigManager.class);

    /**
     * Injected by the container, so refreshCache only works on a container-managed instance, not
     * on one built with new.
     */
    @EJB
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;

    /**
     * Merges the soap-service-consumer-config.xml overrides of this rib application into the
     * content held by WebServiceConsumerFactory, and sets the saved logger levels into the
     * LoggerRegistry.
     */
    public void refreshCache() {
        // The application name scopes both queries, so overrides saved for another rib application
        // are never applied here.
        String ribAppName = RibProperties.instance().getRibAppName();

        List<RuntimeConfigOverride> consumerConfigProps = runtimeConfigOverrideDao.findRuntimeConfigOverride(
            RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML, ribAppName);
        // With no overrides, the consumer content and its cache are left as they are and no reset
        // happens.
        if (!consumerConfigProps.isEmpty()) {
            TreeMap<String, String> overrides = new TreeMap<String, String>();
            // The merger looks up only two keys per prefix, e.g.
            // injector-service-endpoint-wsdl-location-url; other keys in the map have no effect.
            consumerConfigProps.forEach(rec -> overrides.put(rec.getKeyPattern(), rec.getOverrideValue()));
            WebServiceConsumerFactory.updateSoapServiceConsumerConfigXmlContentInMemory(
                new SoapServiceConsumerConfigXmlMerger().merge(
                    WebServiceConsumerFactory.currentSoapServiceConsumerConfigXmlContent(), overrides));
            // The reset comes after the content is replaced, so anything rebuilt from the factory
            // reads the merged content.
            WebServiceConsumerFactory.resetCache();
            LOG.debug("Applied soap-service-consumer-config.xml overrides " + overrides + ".");
        }

        for (RuntimeConfigOverride rec : runtimeConfigOverrideDao.findRuntimeConfigOverride(
                RuntimeConfigOverride.ConfigSourceName.RIB_LOGGER_LEVEL, ribAppName)) {
            String name = rec.getKeyPattern();
            // A null value is skipped, which leaves the level the registry already holds for that
            // logger unchanged.
            if (rec.getOverrideValue() == null) {
                continue;
            }
            // The prefix is stripped before storing, e.g. rib-audit.adapters with value INFO goes
            // into the AUDIT registry under adapters; keys with none of the three prefixes are
            // ignored.
            if (name.startsWith("rib-timings.")) {
                LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS)
                    .put(name.replace("rib-timings.", ""), rec.getOverrideValue());
            } else if (name.startsWith("rib-audit.")) {
                LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.AUDIT)
                    .put(name.replace("rib-audit.", ""), rec.getOverrideValue());
            } else if (name.startsWith("rib-system.")) {
                LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM)
                    .put(name.replace("rib-system.", ""), rec.getOverrideValue());
            }
        }
    }
}
