package com.norvivan.rib.collab.tafr;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tafr property file manager.
 */
public final class TafrProperties {
	private static final String VERSION_STR = 
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/TafrProperties.java,v 1.8 2007/12/16 08:31:14 asmith Exp $";
    private static Logger logger = LoggerFactory.getLogger(TafrProperties.class);
		
    static {
        logger.debug(VERSION_STR);
    }
    
    private Properties props = new Properties();
    
    /** Name of properties file. */
    private static final String TAFR_PROPS_FILE_NAME = "tafr.properties";
    
    private static TafrProperties instance;

    
    /**
     *  Gets the <code>TafrProperties</code> singleton, loading the propeties on
     * the first call.
     * 
     * @return <code>TafrProperties</code> singleton
     * @throws IOException If getting properties from file fails.
     */
    public static TafrProperties getInstance() throws IOException {
        // Lazy singleton locked on the class. If the first load throws, instance stays null and
        // the next call tries again.
        synchronized(TafrProperties.class) {
            if (instance == null) {
                instance = new TafrProperties();
            }
            return instance;
        }
    }
    
    /**
     * Consructor, loading the properties from file.
     * 
     * @throws IOException If getting properties from file fails.
     */
    private TafrProperties() throws IOException {
        reload();
    }
  
    /**
     * (Re)loads properties from file, logging any properties
     * found.
     * @throws IOException If anything goes wrong with this.
     */
    public void reload() throws IOException {
		InputStream is = null;
		try {
		    System.err.println("Attempting to load from file, " + TAFR_PROPS_FILE_NAME + "...");
			is = getClass().getClassLoader()
				.getResourceAsStream( TAFR_PROPS_FILE_NAME);

            if (is != null) {
                // Loads onto the existing Properties, so a reload overwrites keys present in the
                // file but keeps keys the file no longer has.
                props.load(is);

                // Sorted copy of the keys, so the logged listing is in key order.
                Iterator<Object> i = new TreeSet<Object>(props.keySet()).iterator();
                while (i.hasNext()) {
                    Object prop = i.next();
                    if  (logger.isInfoEnabled())
                        logger.info(prop + "=" + props.get(prop));
                }
            } else {
                // A missing file is not an error. The properties keep their previous contents,
                // which are empty on the first load.
                System.err.println("Unable to load from file(" + TAFR_PROPS_FILE_NAME + ")...InputStream is null.");
            }

		} catch (Exception e) {
		    StringWriter trace = new StringWriter();
		    e.printStackTrace(new PrintWriter(trace));
		    if  (logger.isInfoEnabled())
		        logger.info(trace.toString());
		    // Any failure, including unchecked ones, is rethrown as IOException carrying the
		    // cause's text.
		    throw new IOException("ERROR: Can't load properties from \""
			  				+ TAFR_PROPS_FILE_NAME + "\" (the directory it is in should"
			  				+ " be in the CLASSPATH):  "		
			  				+ e.toString());
		} finally {
			// Close errors are ignored so they cannot replace an exception from the load.
			closeResource(is);
		}
	}
	
    /**
     * Method which provides the messaging family for the collaboration
     * 
     * @param ewayName the name of the EWAY
     * @param collabName the name of the collaboration
     * @return The messaging family as defined in the properties file
     */
	public String getMessageFamily(String ewayName, String collabName) {
		// Key is "<ewayName>.<collabName>.messageFamily". Returns an empty string when absent.
		return getTrimmedProperty(
			ewayName + "." + collabName + ".messageFamily", "");
	}
	
    /**
     * Method which provides the Tafr Instance for the collaboration
     * 
     * @param ewayName the name of the EWAY
     * @param collabName the name of the collaboration
     * @return The Tafr class as defined in the properties file
     */
	public String getTafrClassName(String ewayName, String collabName) {
		return getTrimmedProperty(
			ewayName + "." + collabName + ".tafrClass", "");
	}

	public Long getLongProp(String key) {
		// A missing key yields an empty string, which Long.valueOf rejects with
		// NumberFormatException.
		return Long.valueOf(getTrimmedProperty(key));
	}
	
	public Long getLongProp(String key, long defaultVal) {
		return Long.valueOf(getTrimmedProperty(key,
									Long.toString(defaultVal)));
	}
	
	public String getStringProp(String key) {
		return logWarningIfEmpty(key, getTrimmedProperty(key));
	}

	private String logWarningIfEmpty(String key, String value) {
		if (value == null || value.length() == 0) {
		    if (logger.isInfoEnabled())
			logger.info(getWarningMessage(key));
		}
		return value;
	}

	private String getWarningMessage(String key) {
		return "WARNING: Cannot find the property \"" + key + "\" in \""
			+ TAFR_PROPS_FILE_NAME + "\"." + "\n"
			+ "If you see a NullPointerException"
			+ " soon, this missing property may be the cause.";
	}

	private String getProperty(String key, String defaultValue) {
		// Defaults pass through the same $name$ conversion as stored values.
		return convertEnvironmentVariables(props.getProperty(key, defaultValue));
	}
	
	private String getTrimmedProperty(String key) {
		return getTrimmedProperty(key, "");
	}
	
	private String getTrimmedProperty(String key, String defaultValue) {
		return getProperty(key, defaultValue).trim();
	}
	
	public String getTrimmedConvertedVal(String property) {
		return getTrimmedProperty(property);
	}
	
	public String convertEnvironmentVariables(String val) {
		StringBuffer sbuf = new StringBuffer();
		// Each '$' toggles name mode, and text between a pair is replaced by the system property
		// of that name. With base=/opt set, "$base$/tafr" gives "/opt/tafr". An unset property
		// appends "null", and an unmatched '$' treats the rest of the string as a name.
		StringTokenizer tokenizer = new StringTokenizer(val, "$", true);
		boolean isEnv = false;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.equals("$") ) {
				if (isEnv) {
					isEnv = false;
				} else {
					isEnv = true;
				}
				continue;
			}
			if (isEnv) {
				token = getEnvVal(token);
			}
			sbuf.append(token);
		}
		return sbuf.toString();
	}
		
	public static String getEnvVal(String val) {
		// Reads a JVM system property, not an environment variable. Returns null when unset.
		return System.getProperty(val);
	}
	
	private void closeResource(Closeable closeableResource) {
		try {
		    if (closeableResource != null) {
        		closeableResource.close();
            }
		}
		catch (Exception e) {
		}
	}
}
