/*
 * Holds one application's RIB settings in a Properties map filled from runtime-config override
 * rows that the database stores under the RIB_PROPERTIES source and this application's name. A
 * single instance is created lazily under double-checked locking, and its constructor loads the
 * rows at once through reload. The data-access object is found by JNDI on first use and then
 * reused. Lookups fall back to built-in defaults and cache them in the map. Writes update the map,
 * save to the database and then reload.
 */
package com.norvivan.rib.util;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RibAppProperties {
	private final static Logger logger = LoggerFactory.getLogger(RibAppProperties.class);
	private final Properties props;
	public static String APPLICATION_PROPS_FILE_NAME=null;
	/**
	 * Volatile is needed for double-checked locking, so that a thread that sees a non-null value
	 * also sees the object fully built.
	 */
	private static volatile RibAppProperties instance;
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor builds the file name and calls reload.
	 */
	private final String ribAppName = RibProperties.instance().getRibAppName();
	/**
	 * Null until getRuntimeConfigOverrideDao first runs; after that the same object serves every
	 * reload and save.
	 */
	RuntimeConfigOverrideDao runtimeConfigOverrideDao;
  
    public static RibAppProperties getInstance() throws IOException{
		//Making singleton thread safe
        if (instance == null) {
            synchronized (RibAppProperties.class) {
                if (instance == null) {
                    instance = new RibAppProperties();
                }
            }
        }
        return instance;
    }
	
    private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao(){
    	final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
    	// The lookup runs only while the cache is empty; a failed lookup leaves it null, so the
    	// next call tries again.
    	if (runtimeConfigOverrideDao == null) {
    		try {
    			Context context = new InitialContext();
    			runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context
    					.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
    		} catch (Exception e) {
    			String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
                logger.error(eMsg, e);
                // Wrapped as unchecked, so reload and setPropertyValueForPropertyKey receive it as
                // a RuntimeException.
                throw new RuntimeException(eMsg, e);
    		}
    	}
    	return runtimeConfigOverrideDao;
    }
    
    /**
     * Turns the checked IOException from getInstance into a RuntimeException, for callers that
     * cannot declare it.
     */
    public static RibAppProperties instance() {
        try {
            return getInstance();
        } catch (IOException e) {
            String eMsg = "Unable to create " + RibAppProperties.class.getName() + " instance.";
            logger.error(eMsg, e);
            throw new RuntimeException(eMsg, e);
        }
    }
	
	 /**
     * Constructs the RibAppProperties object and loads its properties from the database.
     */
	private RibAppProperties() throws IOException {
		props = new Properties();
		// For an application named "myapp" this gives "myapp.properties".
		APPLICATION_PROPS_FILE_NAME = ribAppName+".properties";
		reload();
	}
	
	public void reload_old(String propsFileName) throws IOException {
		InputStream in = null;
		try {
			String logMsg = "Trying to load " + propsFileName + " from class.path=" + System.getProperty("java.class.path");
			System.out.println( logMsg );
            logger.debug(logMsg);
			in = getClass().getClassLoader().getResourceAsStream(propsFileName);
			if (in == null) {
				throw new RuntimeException("Error: "+propsFileName+" not found in class.path=" + System.getProperty("java.class.path") + ".");
			}
			URL url = getClass().getResource( "/"+propsFileName );
			String loadFileFromMsg = propsFileName + " loaded from "+url;
			System.out.println(loadFileFromMsg);
			logger.debug(loadFileFromMsg);
        	props.load(in);
            logger.debug ("Loading RIB settings from: " +  propsFileName);
            Set<Object> keys = props.keySet();
            new TreeSet<Object>(keys).forEach(prop -> logger.debug(prop+"="+ props.get(prop)));
        }
        catch (IOException | RuntimeException e) {
        	logger.error(e.getMessage(), e);
            throw new IOException("ERROR: Can't load properties from \""+propsFileName+"\" ("+
                    				"the directory it is in should be in the " +
                    				"CLASSPATH)."+e.toString()+".");
        }
        finally {
        	// Runs on every path; closeResource accepts the null stream left when the resource is
        	// not found.
        	closeResource(in);
        }
	}
	
	
	public void reload() throws IOException {
		try {
			String logMsg = "Trying to load  from Database";
			System.out.println( logMsg );
            logger.debug(logMsg);
            // Each returned row's key pattern becomes a property key and its override value the
            // value. setProperty replaces matching keys and leaves other keys in place; an empty
            // list leaves the map unchanged.
            List<RuntimeConfigOverride> ribAppProperties = getRuntimeConfigOverrideDao().findRuntimeConfigOverride(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, ribAppName);
            if (!ribAppProperties.isEmpty()){
            	ribAppProperties.forEach((ribprop) -> {props.setProperty(ribprop.getKeyPattern(),ribprop.getOverrideValue());});
            }
 
        }
        catch (RuntimeException e) {
        	logger.error(e.getMessage(), e);
            throw new RuntimeException("ERROR: Can't load properties from Database."+e.toString()+".");
        }
         
	}
	
	public Properties getProps(){
		return this.props;
	}
	
	/**
	 * Order: the map changes first, then the row is saved, then reload applies every stored row
	 * again, so the map ends in step with the database.
	 */
	public void setPropertyValueForPropertyKey(String key, String value) throws IOException{
		props.remove(key);
		props.setProperty(key, value);
		getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, key, value, ribAppName);
		this.reload();
	}
	
    private String getProperty(String key){
    	return getPropertyValueForPropertyKey(key);
    }
    
    public boolean getEnableDynamicAdapterSelection () {
    	// Boolean.valueOf gives true only for "true" in any letter case; a missing key with no
    	// default gives null and so false.
    	return Boolean.valueOf(this.getProperty("enableDynamicAdapterInstanceSelection")).booleanValue();
    }
    
	private String getPropertyValueForPropertyKey(final String key){
		//first try to obtain the value from the loaded props;
		//if property value is not found then use the default value hardcoded in 
		//the enumeration for this property constant 
		
		String value = props.getProperty(key);
		// A key found here returns at once, trimmed. Otherwise the default is cached untrimmed: a
		// default of " 5 " is stored as " 5 " and returned as "5", and later calls find " 5 " and
		// trim it the same way. With no default, nothing is stored and null is returned.
		if (value == null){
			String description = RibPropertiesDefaultAndDescriptionConstants.getDescription(key);
			String defaultValue = RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(key);
			//let's put this property and value in the props so that we don't
			//loop through this code again and again when this property is being looked up
			if (key != null && defaultValue != null){
				props.put(key, defaultValue);
			}
			logger.debug("Could not find property value for\"" + key + "\" " +
					"in both \"" + RibProperties.APPLICATION_PROPS_FILE_NAME + "\" " +
							"and " + "\"rib-system.properties" + "\".\n" +
									"Using default value("+defaultValue+").\n" +
											"Property Description - " + description + "." + "\n" +
													"If the default value("+defaultValue+") is NOT correct according to the runtime environment, " +
													"then please set the appropriate value in either " + RibProperties.APPLICATION_PROPS_FILE_NAME +
													" or in " + "rib-system.properties" + ".");
			return (defaultValue != null)?defaultValue.trim():defaultValue;
		}else {
			logger.debug("Property key("+key+") value("+value.trim()+").");
		}
		return value.trim();
	}

	/**
	 * Exceptions from close are swallowed so that cleanup never replaces the outcome of the load.
	 */
	private void closeResource( Closeable closeableResource ) {
        try {
            if (closeableResource != null) {
            	closeableResource.close();
            }
        }
        catch (Exception e) {
        }
    }
}
