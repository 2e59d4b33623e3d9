package oracle.retail.integration.framework.common.service;

import com.norvivan.rib.util.RibProperties;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the interface to implementation mapping of retail-service-impl.properties and the
 * implementation classes resolved from it. A package may hold variants ("interface@appType")
 * picked by an app type: the rib property named by "package@setting", or the value last forced
 * through forceUpdatePojoConfigCache.
 */
public final class CacheEngine {

    private static final Logger LOG = LoggerFactory.getLogger(CacheEngine.class);

    static final String CONFIG_FILE = "retail-service-impl.properties";

    private static final Properties CONFIG = loadConfig();

    /** package name -> app type ("" when the package follows no app type). */
    private static final Map<String, String> APP_TYPES = new ConcurrentHashMap<String, String>();

    /** interface name -> implementation class, following the app type of its package. */
    private static final Map<String, Class<?>> POJO_CONFIG_CACHE = new ConcurrentHashMap<String, Class<?>>();

    private CacheEngine() {
    }

    private static Properties loadConfig() {
        Properties props = new Properties();
        try (InputStream in = CacheEngine.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in == null) {
                throw new RetailConfigurationException("Service mapping not found on the classpath", CONFIG_FILE);
            }
            props.load(in);
        } catch (java.io.IOException e) {
            throw new RetailConfigurationException("Unable to read service mapping", CONFIG_FILE, e);
        }
        return props;
    }

    /**
     * Switches the implementations of the interfaces in the package to those of the app type,
     * e.g. "rest-app" for the subscriber binding. Interfaces with no variant for it keep their
     * default implementation.
     */
    public static void forceUpdatePojoConfigCache(String packageName, String appType) {
        LOG.info("Package " + packageName + " now uses the implementations of app type " + appType + ".");
        APP_TYPES.put(packageName, appType);
        POJO_CONFIG_CACHE.keySet().removeIf(name -> name.startsWith(packageName + ".")
                && name.lastIndexOf('.') == packageName.length());
    }

    /**
     * The implementation class mapped for the interface.
     *
     * @param followAppType true to take the variant of the package's app type when there is one
     * @throws RetailConfigurationException when the interface is not mapped or its class is missing
     */
    static Class<?> getImplementationClass(Class<?> type, boolean followAppType) {
        if (!followAppType) {
            return loadClass(type.getName(), null);
        }
        return POJO_CONFIG_CACHE.computeIfAbsent(type.getName(),
                name -> loadClass(name, getAppType(type.getPackage().getName())));
    }

    private static String getAppType(String packageName) {
        return APP_TYPES.computeIfAbsent(packageName, pkg -> {
            String setting = CONFIG.getProperty(pkg + "@setting");
            String value = setting == null ? null : RibProperties.instance().getProps().getProperty(setting);
            return value == null ? "" : value.trim();
        });
    }

    private static Class<?> loadClass(String interfaceName, String appType) {
        String className = null;
        if (appType != null && !appType.isEmpty()) {
            className = CONFIG.getProperty(interfaceName + "@" + appType);
        }
        if (className == null) {
            className = CONFIG.getProperty(interfaceName);
        }
        if (className == null) {
            throw new RetailConfigurationException("No implementation mapped for " + interfaceName, CONFIG_FILE);
        }
        try {
            LOG.debug("Implementation of " + interfaceName + " is " + className + ".");
            return Class.forName(className.trim());
        } catch (ClassNotFoundException e) {
            throw new RetailConfigurationException("Implementation class " + className + " of "
                    + interfaceName + " not found", CONFIG_FILE, e);
        }
    }
}
