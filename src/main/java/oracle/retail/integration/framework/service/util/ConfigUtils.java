package oracle.retail.integration.framework.service.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Reads the configuration files that ship on the classpath.
 */
public final class ConfigUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigUtils.class);

    private ConfigUtils() {
    }

    /**
     * Parses the named XML file, found at the root of the classpath, into a DOM document.
     *
     * @param configFile file name, e.g. rib-sim-adapters.xml
     * @throws RetailConfigurationException when the file is not found or can't be parsed
     */
    public static Document getXmlConfigAsW3CDocument(String configFile) {
        InputStream in = ConfigUtils.class.getClassLoader().getResourceAsStream(configFile);
        if (in == null) {
            throw new RetailConfigurationException("XML configuration not found on the classpath", configFile);
        }
        try (InputStream xml = in) {
            LOG.debug("Parsing XML configuration " + configFile + ".");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        } catch (Exception e) {
            throw new RetailConfigurationException("Unable to parse XML configuration", configFile, e);
        }
    }
}
