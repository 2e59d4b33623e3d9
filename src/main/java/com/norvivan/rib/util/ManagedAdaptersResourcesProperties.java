package com.norvivan.rib.util;

import com.norvivan.rib.collab.RibSettingsOutOfSyncException;

import java.io.Closeable;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads property file adapters-resources.properties which
 * is used to retrieve each resource name and description from the
 * adapaters it represents (an example is the resource for Admin UI that
 * may be referred as AdminUI and it's description is the Admin
 * User Interface).
 */
public final class ManagedAdaptersResourcesProperties {


    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/ManagedAdaptersResourcesProperties.java,v 1.7 2007/12/16 08:31:11 rdev Exp $";

    /** Logger */
    private Logger LOG = LoggerFactory.getLogger(getClass());

    /** property file */
    private Properties props;

    /** instance */
    private static ManagedAdaptersResourcesProperties instance;

    //Constants
    /** Property filename */
    public static String PROPS_FILE_NAME = "adapters-resources.properties";

    /** Suffixes for the property keys */
    public static final String ADAPTER_NAME_EXTENSION = "name";
    public static final String ADAPTER_DESC_EXTENSION = "desc";

    /** Property filename before the application name prefix is applied */
    private static final String baseFileName = PROPS_FILE_NAME;


    /**
     * Get instance
     * @return ManagedAdaptersResourcesProperties
     */
    public static ManagedAdaptersResourcesProperties getInstance() {
        // Locking on the class ensures only one instance is created. If the constructor's load
        // throws, instance stays null and the next call tries again.
        synchronized (ManagedAdaptersResourcesProperties.class) {
            if (instance == null) {
                instance = new ManagedAdaptersResourcesProperties();
            }

            return instance;
        }
    }


    /**
     * ManagedAdaptersResourcesProperties.
     */
    private ManagedAdaptersResourcesProperties() {
        LOG.debug(VERSION_STR);
        props = new Properties();
        reload();
    }


    public void reload() {
        InputStream in = null;
        try {

            // PROPS_FILE_NAME is rewritten on every reload. baseFileName keeps the unprefixed name
            // captured when the class is loaded, so repeated reloads do not stack prefixes. For example,
            // app name "abc" gives "abc-adapters-resources.properties".
            PROPS_FILE_NAME = RibProperties.getInstance().getRibAppName() + "-" + baseFileName;

            String msg = "Trying to load " + PROPS_FILE_NAME + " from class.path=" + System.getProperty("java.class.path");
            System.out.println(msg);
            LOG.debug(msg);

            in = getClass().getClassLoader().getResourceAsStream(PROPS_FILE_NAME);
            if (in == null) {
                throw new RuntimeException("Error: " + PROPS_FILE_NAME + " not found in class.path=" + System.getProperty("java.class.path"));
            }

            URL url = getClass().getResource("/" + PROPS_FILE_NAME);
            msg = PROPS_FILE_NAME + " loaded from " + url;
            System.out.println(msg);
            LOG.debug(msg);

            // Loads into the existing Properties without clearing it, so a key removed from the
            // file keeps its old value after a reload.
            props.load(in);

            LOG.debug("Loading adapters-resources settings from: " + PROPS_FILE_NAME);

            //Order the keys
            Iterator<Object> i = new TreeSet<Object>(props.keySet()).iterator();
            Object prop;
            while (i.hasNext()) {
                prop = i.next();
                LOG.debug(prop + "=" + props.get(prop));
            }

        } catch (Exception e) {
            e.printStackTrace();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            LOG.error(trace.toString());
            // Any failure, including a missing file, is rethrown as RibSettingsOutOfSyncException.
            // The stream is still closed in finally.
            throw new RibSettingsOutOfSyncException("ERROR: Can't load properties from \"" +
                PROPS_FILE_NAME + "\" (the directory it is in should be in " +
                "the CLASSPATH):  " + e.toString());
        } finally {
            closeResource(in);
        }
    }

    /**
     * Looks up "<AdapterName>.desc" and returns null when the key is absent. getResourceName does
     * the same with ".name".
     */
    public String getResourceDesc(String AdapterName) {
        return props.getProperty(AdapterName + "." + ADAPTER_DESC_EXTENSION);
    }

    public String getResourceName(String AdapterName) {
        return props.getProperty(AdapterName + "." + ADAPTER_NAME_EXTENSION);
    }

    /** Helper method to close resource. */
    private void closeResource(Closeable closeableResource) {
        try {
            if (closeableResource != null)
                closeableResource.close();
        } catch (Exception e) {
            // Supress exception
        }
    }
}
