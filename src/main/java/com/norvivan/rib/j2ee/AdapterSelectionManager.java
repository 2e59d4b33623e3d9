/*
 * Keeps one process-wide list of adapter class definitions that are in scope for this application,
 * loaded when the single instance is created. Loading reads stored override rows for the app name,
 * splits each value on commas and keeps names that match a configured adapter instance; saving
 * groups the list by adapter type and writes one comma-joined row per type. A load failure is
 * stored rather than thrown, and every later query or change of the list rethrows it until
 * resetFileLoadingException is called. File-based variants read and write a properties file beside
 * the app's adapters XML resource instead of the database.
 */
package com.norvivan.rib.j2ee;

import com.google.common.collect.HashMultimap;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.util.RibProperties;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdapterSelectionManager
{
    protected final transient Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Single calls on the synchronized wrapper are thread-safe, and compound use goes through this
     * class's synchronized methods. Duplicates are allowed, and entries compare by their string
     * form.
     */
    private final List<AdaptorClassDef> adaptersInScopeList = Collections
            .synchronizedList(new ArrayList<AdaptorClassDef>());
    private String ADAPTERS_IN_SCOPE_PROPS_FILE_NAME;
    private String ribAppName;
    /**
     * Set only when a load fails and cleared only by resetFileLoadingException; a later successful
     * load leaves it in place.
     */
    private RuntimeException loadingException;
    /**
     * Created during class initialization, so the constructor's load runs the first time the class
     * is used.
     */
    private static final AdapterSelectionManager INSTANCE = new AdapterSelectionManager();
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls the load.
     */
    ManagedAdaptersFactory managedAdapterFactory = ManagedAdaptersFactory.getInstance();
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;

    private AdapterSelectionManager()
    {
        // Any load error is caught inside and kept in loadingException, so building the singleton
        // does not fail on it.
        this.loadAdapterClassDefInScopeInfo();
    }

    public static final AdapterSelectionManager currentInstance()
    {
        return INSTANCE;
    }

    private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao()
    {
        String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
        // Looked up once and then cached; every caller shown holds this object's lock while
        // calling it.
        if (runtimeConfigOverrideDao == null)
        {
            try
            {
                Context context = new InitialContext();
                runtimeConfigOverrideDao = (RuntimeConfigOverrideDao)context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
            }
            catch (Exception e)
            {
                final String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
                LOG.error(eMsg, e);
                // A failed lookup becomes an unchecked exception; the database load stores it in
                // loadingException while the save logs and rethrows it.
                throw new RuntimeException(eMsg, e);
            }
        }
        return runtimeConfigOverrideDao;
    }

    public synchronized void loadAdapterClassDefInScopeInfo_OLD()
    {
        InputStream is = null;
        try
        {
            ribAppName = RibProperties.getInstance().getRibAppName();
            ADAPTERS_IN_SCOPE_PROPS_FILE_NAME = ribAppName + "-adapters-in-scope.properties";
            LOG.info("Attempting to load from file, " + "properties...");
            is = getClass().getClassLoader().getResourceAsStream(ADAPTERS_IN_SCOPE_PROPS_FILE_NAME);
            // Only an empty list is filled, so reloading first needs a clear; a missing resource
            // leaves the list as it was.
            if (is != null && adaptersInScopeList.isEmpty())
            {
                Properties props = new Properties();
                props.load(is);
                // The TreeSet sorts the keys so adapters are added in key order; each value is
                // split on commas and every name trimmed.
                new TreeSet<Object>(props.keySet()).stream().map(prop -> props.get(prop).toString().split(","))
                        .forEachOrdered((adapterslist) ->
                {
                    for (String adapterName : adapterslist)
                    {
                        LOG.info("Adding adapter in scope: " + adapterName);
                        adaptersInScopeList.add(new AdaptorClassDef(adapterName.trim()));
                    }
                });
            }
        }
        catch (IOException e)
        {
            final String eMsg = "Unable to load *-adapters-in-scope.properties file.";
            LOG.error(eMsg, e);
            // Only IO errors are stored here; runtime errors leave this method uncaught.
            loadingException = new RuntimeException(eMsg, e);
        }
        finally
        {
            closeResource(is);
        }
    }

    public synchronized void loadAdapterClassDefInScopeInfo()
    {
        try
        {
            List<String> allAdaptersList = new ArrayList<>();
            // Class definition names of every configured adapter instance, used below to reject
            // names that have no instance.
            managedAdapterFactory.getAllAdapterInstances().forEach((rec) ->
            {
                allAdaptersList.add(rec.getAdaptorClassDef().toString());
            });
            ribAppName = RibProperties.getInstance().getRibAppName();
            List<RuntimeConfigOverride> propInScopeList = getRuntimeConfigOverrideDao().findRuntimeConfigOverride(
                    RuntimeConfigOverride.ConfigSourceName.RIB_APP_ADAPTERS_IN_SCOPE_PROPERTIES, ribAppName);
            // The guard keeps a populated list from gaining duplicates; to reload, call
            // resetFileLoadingException, then clear, then this method, since clear rethrows any
            // stored failure.
            if (adaptersInScopeList.isEmpty() && !propInScopeList.isEmpty())
            {
                Properties props = new Properties();
                propInScopeList.forEach((prop) ->
                {
                    // Rows with a null value are skipped, since Properties cannot hold null
                    // values.
                    if (prop.getOverrideValue() != null)
                    {
                        props.setProperty(prop.getKeyPattern(), prop.getOverrideValue());
                    }
                });
                new TreeSet<Object>(props.keySet()).stream().map(prop -> props.get(prop).toString().split(","))
                        .forEachOrdered((adapterslist) ->
                {
                    for (String adapterName : adapterslist)
                    {
                        // Example: a row value 'productToRms_xmlrpc, itemToRms_xmlrpc' yields two
                        // trimmed names, each added only if some adapter instance has that class
                        // definition string.
                        if (allAdaptersList.contains(adapterName.trim()))
                        {
                            LOG.info("Adding adapter in scope: " + adapterName);
                            adaptersInScopeList.add(new AdaptorClassDef(adapterName.trim()));
                        }
                        else
                        {
                            LOG.info("Cann't add " + adapterName + " in scope. "
                                    + "Please make sure adapter is available in rib-<app>-adapters.xml.");
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            final String eMsg = "Unable to load *-adapters-in-scope.properties from database.";
            LOG.error(eMsg, e);
            // Any exception, such as a failed lookup or a database error, ends here and is kept
            // for later rethrowing.
            loadingException = new RuntimeException(eMsg, e);
        }
    }

    public synchronized void saveAdapterClassDefInScopeInfo_OLD()
    {
        // The target path depends on ribAppName and the properties file name, which only the
        // file-based load sets.
        OutputStream os = null;
        Properties props = new Properties();
        try
        {
            // Get the properties file path
            final String propertiesFilePath = new File(getClass().getResource("/" + ribAppName + "-adapters.xml")
                    .getPath()).getParent();
            // Get the adapters-in-scope properties file path
            String adaptersInscopePropFile = propertiesFilePath + "/" + ADAPTERS_IN_SCOPE_PROPS_FILE_NAME;
            // Open the file to write
            os = new FileOutputStream(adaptersInscopePropFile);

            LOG.info("Writing to the properties file " + adaptersInscopePropFile + ".");
            // Use multimap to populate the properties object
            HashMultimap<String, String> multiMap = HashMultimap.create();
            adaptersInScopeList.forEach((adatorClassDef) ->
            {
                // Keyed by type so adapters sharing a type end up on one line; the hash set drops
                // duplicate names.
                multiMap.put(adatorClassDef.getType(), adatorClassDef.toString().trim());
            });
            // Populate the properties, one entry per adapter type
            multiMap.keySet().forEach((key) ->
            {
                Set<String> adapters = multiMap.get(key);
                String adaptersStr = Arrays.toString(adapters.toArray(new String[adapters.size()]));

                // Arrays.toString gives '[a, b]'; stripping the brackets leaves 'a, b', which the
                // loaders split on commas and trim back into names. Order within a type follows
                // the hash set, not the list.
                props.setProperty(key + "-in-scope-list", adaptersStr.substring(1, adaptersStr.length() - 1));
            });
            // Save properties to file
            props.store(os, null);
        }
        catch (IOException io)
        {
            LOG.error("Issue with writing to the properties file ", io);
        }
        finally
        {
            closeResource(os);
        }
    }

    /**
     * Every row for this app is removed, then one row is saved per adapter type. Exceptions are
     * logged and rethrown, and no stored loading failure is checked first.
     */
    public synchronized void saveAdapterClassDefInScopeInfo()
    {
        try
        {
            LOG.info("Saving adapters in scope to database.");
            // Group the adapters by type
            HashMultimap<String, String> multiMap = HashMultimap.create();
            adaptersInScopeList.forEach((adatorClassDef) ->
            {
                // Example: entries productToRms_xmlrpc and itemToRms_xmlrpc both map to key
                // xmlrpc, so one row named xmlrpc-in-scope-list is saved with both names joined by
                // a comma and a space.
                multiMap.put(adatorClassDef.getType(), adatorClassDef.toString().trim());
            });
            // Reset properties
            getRuntimeConfigOverrideDao().remove(
                    RuntimeConfigOverride.ConfigSourceName.RIB_APP_ADAPTERS_IN_SCOPE_PROPERTIES, ribAppName);
            // Save one entry per adapter type
            multiMap.keySet().forEach((key) ->
            {
                Set<String> adapters = multiMap.get(key);
                String adaptersStr = Arrays.toString(adapters.toArray(new String[adapters.size()]));

                getRuntimeConfigOverrideDao().save(
                        RuntimeConfigOverride.ConfigSourceName.RIB_APP_ADAPTERS_IN_SCOPE_PROPERTIES, key
                                + "-in-scope-list", adaptersStr.substring(1, adaptersStr.length() - 1), ribAppName);
            });
        }
        catch (Exception io)
        {
            LOG.error("Issue with saving to database.", io);
            throw new RuntimeException("Issue with saving to database.", io);
        }
    }

    public static boolean isDynamicAdapterClassDefSelectionEnabled()
    {        
        return RibProperties.instance().getEnableDynamicAdapterSelection();
    }

    public synchronized void clearAdapterClassDefInScopeInfo()
    {
        // Each list method checks for a stored load failure first and rethrows it, so nothing can
        // be read or changed until it is reset.
        testFileLoadingException();
        adaptersInScopeList.clear();
    }

    public synchronized boolean isAdapterClassDefInScope(AdaptorClassDef adapterClassDef)
    {
        testFileLoadingException();
        return adaptersInScopeList.contains(adapterClassDef);
    }

    public synchronized boolean addAdapterClassDefIntoCurrentScope(AdaptorClassDef adapterClassDef)
    {
        testFileLoadingException();
        LOG.info("Adding adapter in scope -" + adapterClassDef);
        // Always true from the underlying list; an entry already present is added again, and
        // nothing is persisted until a save.
        return adaptersInScopeList.add(adapterClassDef);
    }

    public synchronized boolean removeAdapterClassDefFromCurrentScope(AdaptorClassDef adapterClassDef)
    {
        testFileLoadingException();
        // Removes only the first equal entry, comparing by string form.
        return adaptersInScopeList.remove(adapterClassDef);
    }

    public synchronized List<AdaptorClassDef> listAdapterClassDefInScope()
    {
        testFileLoadingException();
        // A copy is returned so callers cannot change the shared list or hit concurrent
        // modification while iterating.
        List<AdaptorClassDef> listCopy = new ArrayList<>(adaptersInScopeList);
        return listCopy;
    }

    private synchronized void testFileLoadingException() throws RuntimeException
    {
        if (loadingException != null)
        {
            throw loadingException;
        }
    }

    /**
     * Clears the exception variable so the caller can retry again
     */
    public synchronized void resetFileLoadingException()
    {
        // Does not reload; the caller must clear the list and call a load method again.
        loadingException = null;
    }

    private void closeResource(Closeable closeableResource)
    {
        try
        {
            // Null is allowed because a stream may never have been opened; close errors are
            // ignored.
            if (closeableResource != null)
            {
                closeableResource.close();
            }
        }
        catch (IOException e)
        {
            // do nothing
        }
    }

}
