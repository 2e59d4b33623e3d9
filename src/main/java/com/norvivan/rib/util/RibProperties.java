/*
 * Holds one process-wide configuration map, created lazily and backed by a java.util.Properties.
 * The constructor loads rib-system.properties from the classpath, and setRibAppName later loads
 * the application's own file into the same map, so keys loaded later overwrite earlier ones. Each
 * reload then applies overrides read from a runtime-config DAO found over JNDI. The typed getters
 * go through getPropertyValueForPropertyKey, which falls back to
 * RibPropertiesDefaultAndDescriptionConstants and caches that default in the map. updateProperty
 * and setPropertyValueForPropertyKey change the map and persist the change through the same DAO
 * under the current ribAppName.
 */
package com.norvivan.rib.util;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RibProperties{
    /**
     * Header string that the static initialiser logs once at debug level when the class is first
     * initialised.
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibProperties.java,v 1.38 2010/05/06 18:58:05 devuser Exp $";
    private static Logger logger = LoggerFactory.getLogger(RibProperties.class);

    /**
     * The single map shared by every reload, getter and update. reload adds to it without
     * clearing, so keys from an earlier file remain unless a later file or override replaces them.
     * getProps hands out this same object.
     */
    private Properties props = new Properties();
    /**
     * Public mutable static that setRibAppName sets to ribAppName + ".properties". Until then it
     * is null, and the warning and log texts below print it as "null".
     */
    public static String APPLICATION_PROPS_FILE_NAME = null;
    /**
     * Loaded first, by the constructor, so the application file loaded later can override any of
     * its keys.
     */
    public static final String SYSTEM_PROPS_FILE_NAME = "rib-system.properties";

    // Hospitalization properties
    private static final String HOSPITAL_ATTEMPT_MAX = "hospital.attempt.max";
    private static final String HOSPITAL_ATTEMPT_DELAY = "hospital.attempt.delay";
    private static final String HOSPITAL_ATTEMPT_INCREMENT = "hospital.attempt.delayIncrement";

    // Shutdown properties
    private static final String ADAPTER_SHUTDOWN_REPAVE_LEAD_TIME = "rib.adapter.shutdown.repave.lead.time";
    private static final String REPAVE_NOTIFICATION_LEAD_TIME     = "repave.notification.lead.time";

    // Retry properties
    private static final String NUM_OF_RECORDS_RETRY = "numOfRecordsToRetry";

    /**
     * The constructor copies this key's value into the JVM system property
     * payload.xml.schema.base.url.
     */
    private static final String XML_SCHEMA_BASE_URL = "xml_schema_base_url";

    // mail server properties
    private static final String MAIL_SMTP_HOST = "mail.smtp.host";
    private static final String MAIL_SMTP_PORT = "mail.smtp.port";
    private static final String MAIL_SMTP_FROM = "mail.smtp.from";
    private static final String MAIL_SMTP_TO   = "mail.smtp.to.list";

    // HTTP Port properties
    private static final String WAR_HTTP_PORT = "war.http.port";
    private static final String WAR_HTTP_PROTOCOL = "war.http.protocol";

    // Publisher properties
    private static final String ALERT_PUBLISHER_IMPL = "alertPublisherImpl";
    private static final String RIB_PUBLISHER_IMPL = "ribPublisherImpl";
    private static final String RIB_JMS_HOSTNAME = "rib.jms.hostname";
    private static final String RIB_JMS_PORT = "rib.jms.port";

    private static final String FACILITY_TYPE_DEFAULT = "facility_type.default";
    /**
     * Full facility keys take the form facility_id.<type>.<location>; getAllFacilityIDs matches on
     * facility_id.<type> as a prefix.
     */
    private static final String FACILITY_ID_PREFIX = "facility_id";

    private static final String LOG_DIR_DEFAULT = "log.default.file_path";


    private static final boolean TRIMMED_VALUES = true;
    /**
     * Used as a suffix in <location>.post_process, which names a stream, and as a prefix in
     * post_process.<stream>.<step>, which names each step's class.
     */
    private static final String PP_PROP_PREFIX = "post_process";

    private static final String DEFAULT_MESSAGESELECTORCHECK = "default.MessageSelectorCheck";

    // Subscriber properties
    private static final String SUBSCRIBER_CALL_INJECTOR = "subscriber.call_injector";

    private static final String RIB_JNDI_URL = "rib.jndi.url";

    private static final String PUBLISHER_FORCE_HOSPITAL = "publisher.force_hospital";

    //JMS writer property
    private static final String RIB_JMS_WRITE_FILE = "rib.jms.write_file";
    
    /**
     * Unlike the other key constants, the key text here is the mixed-case literal
     * FixedRecordEncoding.
     */
    private static final String fixedRecordEncoding = "FixedRecordEncoding";

    //WLS wallet properties
    private static final String WLS_WALLET_FILE_LOCATION = "wls.wallet.file.location";
    
    private static final String WLS_WALLET_MAP_NAME = "wls.wallet.map.name";

    private static final String WLS_WALLET_USER_ALIAS = "wls.wallet.user.alias";
    
    private static final String INJECTOR_SERVICE_ENDPOINT_URL = "injector.service.endpoint.url";

    private static final String SLAVE_PLSQL_INJECTOR_SERVICE_ENDPOINT_URL = "slave.plsql.injector.service.endpoint.url";

    private static final String SLAVE_PLSQL_PUBLISHER_SERVICE_ENDPOINT_URL = "slave.plsql.publisher.service.endpoint.url";

    private static final String INJECTOR_SERVICE_SECURITY_POLICYNAME = "injector.service.security.policyname";

    private static final String DESTINATION_RETAIL_APP_TYPE = "destination.retail.appType";

    /**
     * reload copies this exact key into the JVM system properties whenever the map holds it.
     */
    public static final String OAUTH2_AUTHORIZATION_SERVER_URL = "oauth2.default.authorizationServerUrl";

    /**
     * reload copies every key that starts with this text into the JVM system properties, not only
     * the exact key.
     */
    public static final String OAUTH2_ACCESS_SCOPE = "oauth2.default.scopeOfAccess";

    public static final String ENABLE_GLOBAL_EMAIL_ALERT = "enable.global.email.alert";

    public static final String INJECTOR_SERVICE_APP_TYPE = "injector.service.appType";

    // Singleton instance, volatile for thread-safe singleton creation
    private static volatile RibProperties instance;

    static {
        // Runs once, when the class is initialised, before any instance exists.
        logger.debug(VERSION_STR);
    }
    
	/**
	 * Returns the RibProperties singleton instance.
	 * @return RibProperties singleton instance.
	 * @throws IOException if there is an error loading the properties from the file.
	 */
	public static RibProperties getInstance() throws IOException {
		// double-checked locking pattern prevents excessive synchronization
		if(instance == null) {
            // The second null check inside the lock is needed because another thread may have
            // built the instance while this one waited. The volatile field makes the fully
            // constructed object visible to threads that skip the lock.
            synchronized(RibProperties.class) {
	            if(instance == null) {
    	            // If the constructor throws IOException, the field stays null and the next
    	            // call tries the whole construction again.
    	            instance = new RibProperties();
                }
            }
        }

		return instance;
	}

        /**
         * Convenience method which catches recoverable exceptions.
         * @return RibProperties singleton instance.
         * @throws RuntimeException if an IOException occurs.
         */
        public static RibProperties instance() {
                RibProperties instance = null;
                try {
                        // Same instance as getInstance; only the checked IOException is turned
                        // into an unchecked RuntimeException, after logging it.
                        instance = RibProperties.getInstance();
                } catch(IOException e) {
                        String eMsg = "Unable to create " + RibProperties.class.getName() + " instance.";
                        logger.error(eMsg, e);
                        throw new RuntimeException(eMsg, e);
                }
                return instance;
        }
        
        /**
         * Cache for the JNDI lookup below; it is filled on first use and reused by reload,
         * updateProperty and setPropertyValueForPropertyKey.
         */
        RuntimeConfigOverrideDao runtimeConfigOverrideDao;
        private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao() {
            final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
            if(runtimeConfigOverrideDao == null) {
                  try
                  {
                    // A new InitialContext is created for the lookup. Any failure here, including
                    // a naming error or a failed cast, becomes a RuntimeException rather than the
                    // IOException that reload declares.
                    Context context = new InitialContext();
                    runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
                  }
                  catch (Exception e) {
                    String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
                    logger.error(eMsg, e);
                    throw new RuntimeException(eMsg, e);
                  }
            }
            return runtimeConfigOverrideDao;
        }

	/**
	 * ribAppName is still null during construction, so the override lookup inside this first
	 * reload is made with a null application name.
	 */
	private RibProperties() throws IOException {
		reload(SYSTEM_PROPS_FILE_NAME);

		// exposes the XML schema base URL (from the properties) as a system property
		logger.debug("Trying to set System property name(payload.xml.schema.base.url).");
		// System.setProperty rejects a null value with NullPointerException. That happens here if
		// neither the file nor the defaults table gives xml_schema_base_url a value, and it makes
		// getInstance fail.
		System.setProperty("payload.xml.schema.base.url", getXmlSchemaBaseUrl());
		logger.debug("System property name(payload.xml.schema.base.url) set to value("+
			System.getProperty("payload.xml.schema.base.url")+").");
	}

	/**
	 * Loads properties(key, value) from specified property file.
	 * @throws IOException - if property file (propsFileName) cannot be found.
	 */
	public void reload(String propsFileName) throws IOException{
		InputStream in = null;
		try {
            String logMsg = "Trying to load "+propsFileName+" from class.path="+System.getProperty("java.class.path");
            // The search path is written to stdout as well as the debug log, so it shows up even
            // when debug logging is off.
            System.out.println(logMsg);
			logger.debug(logMsg);
			in = getClass().getClassLoader().getResourceAsStream(propsFileName);

			// This RuntimeException is thrown inside the try block, so the catch below turns it
			// into an IOException that names the file.
			if(in == null) {
				throw new RuntimeException("Error: "+propsFileName+" not found in class.path="+
					System.getProperty("java.class.path")+".");
            }

            // Resolves the same name as an absolute resource only to report where it came from;
            // the URL is used for logging and may be null.
            URL url = getClass().getResource("/"+propsFileName);
            String loadFileFromMsg = propsFileName+" loaded from "+url;
            System.out.println(loadFileFromMsg);

            logger.debug(loadFileFromMsg);

			// load adds to the existing map, and a duplicate key replaces the earlier value. For
			// example, if rib-system.properties sets hospital.attempt.max=5 and the application
			// file sets 3, the value after both reloads is 3.
			props.load(in);

			logger.debug("Loading RIB settings from: " + propsFileName);

			Set<Object> keys = props.keySet();

			// Iterates a sorted TreeSet copy of the keys, so the debug log lists them in order.
			// The export checks below run over the whole map, including keys left by earlier
			// loads.
			for(Iterator<Object> i = new TreeSet<Object>(keys).iterator(); i.hasNext();) {
				Object prop = i.next();
				if(prop.equals(OAUTH2_AUTHORIZATION_SERVER_URL)) {
					// Exact match on the authorization server key; its value is exported as a JVM
					// system property.
					System.setProperty(prop.toString(), props.get(prop).toString());
				}
				// Prefix match, so a key such as oauth2.default.scopeOfAccess.orders is exported
				// as well as the bare key.
				if(prop.toString().startsWith(OAUTH2_ACCESS_SCOPE)) {
					System.setProperty(prop.toString(), props.get(prop).toString());
				}
				logger.debug(prop + "=" + props.get(prop));
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Every exception from the steps above is rethrown as IOException, with the original
			// exception's toString appended to the message.
			throw new IOException(
				"ERROR: Can't load properties from \"" +
				propsFileName +
				"\" (the directory it is in should be in " +
				"the CLASSPATH)." + e.toString() + ".");
		}
		finally {
			// Runs on success and on failure, so the classpath stream is always released.
			closeResource(in);
		}
		// This step runs only when the file loaded, because failures above leave by the throw.
		// Overrides stored for the current app name are applied last, so they win over both
		// property files. A failed DAO lookup here surfaces as a RuntimeException, not an
		// IOException.
		List<RuntimeConfigOverride> ribAppProperties = getRuntimeConfigOverrideDao()
                .findRuntimeConfigOverride(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, ribAppName);
		if(!ribAppProperties.isEmpty()) {
            ribAppProperties.forEach(ribprop -> {
                    // Rows with a null override value are skipped and leave the file value in
                    // place. The key pattern is used as a literal key, not as a pattern.
                    if (ribprop.getOverrideValue() != null) {
                        props.setProperty(ribprop.getKeyPattern(), ribprop.getOverrideValue());
                    }
                });
		}
	}


	public int getHospitalAttemptMax() {
		// The value arrives trimmed, so " 5 " parses as 5. A non-numeric value, or a null from a
		// key that has neither a file value nor a default, makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getPropertyValueForPropertyKey(HOSPITAL_ATTEMPT_MAX)) ;
	}
	public String getDefaultValueForHospitalAttemptMax() {
	    // Reads the defaults table directly, so it reports the shipped default whatever the files
	    // or overrides currently set.
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(HOSPITAL_ATTEMPT_MAX);
	}
	public String getDescriptionForHospitalAttemptMax() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(HOSPITAL_ATTEMPT_MAX);
	}

	public int getHospitalAttemptDelay() {
		return Integer.parseInt(getPropertyValueForPropertyKey(HOSPITAL_ATTEMPT_DELAY));
	}
	public String getDefaultValueForHospitalAttemptDelay() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(HOSPITAL_ATTEMPT_DELAY);
	}
	public String getDescriptionForHospitalAttemptDelay() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(HOSPITAL_ATTEMPT_DELAY);
	}

	public int getHospitalAttemptDelayIncrement() {
		return Integer.parseInt(getPropertyValueForPropertyKey(HOSPITAL_ATTEMPT_INCREMENT)) ;
	}
	public String getDefaultValueForHospitalAttemptDelayIncrement() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(HOSPITAL_ATTEMPT_INCREMENT);
	}
	public String getDescriptionForHospitalAttemptDelayIncrement() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(HOSPITAL_ATTEMPT_INCREMENT);
	}

        public int getAdapterShutdownRepaveLeadTime() {
                return Integer.parseInt(getPropertyValueForPropertyKey(ADAPTER_SHUTDOWN_REPAVE_LEAD_TIME)) ;
        }
        public String getDefaultValueForAdapterShutdownRepaveLeadTime() {
            return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(ADAPTER_SHUTDOWN_REPAVE_LEAD_TIME);
        }
	public String getDescriptionForAdapterShutdownRepaveLeadTime() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(ADAPTER_SHUTDOWN_REPAVE_LEAD_TIME);
	}

        public int getRepaveNotificationLeadTime() {
                return Integer.parseInt(getPropertyValueForPropertyKey(REPAVE_NOTIFICATION_LEAD_TIME));
        }
        public String getDefaultValueForRepaveNotificationLeadTime() {
            return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(REPAVE_NOTIFICATION_LEAD_TIME);
        }
        public String getDescriptionForRepaveNotificationLeadTime() {
            return RibPropertiesDefaultAndDescriptionConstants.getDescription(REPAVE_NOTIFICATION_LEAD_TIME);
        }

    public long getNumOfRecordsRetry() {
        // Parsed as long; it has the same failure cases as the int getters above.
        return Long.parseLong(getPropertyValueForPropertyKey(NUM_OF_RECORDS_RETRY));
    }
    public String getDefaultValueForNumOfRecordsRetry() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(NUM_OF_RECORDS_RETRY);
    }
    public String getDescriptionForNumOfRecordsRetry() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(NUM_OF_RECORDS_RETRY);
    }

    public String getMailSmtpFrom() {
        return getPropertyValueForPropertyKey(MAIL_SMTP_FROM);
    }
    public String getDefaultValueForMailSmtpFrom() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(MAIL_SMTP_FROM);
    }
    public String getDescriptionForMailSmtpFrom() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(MAIL_SMTP_FROM);
    }

    public String getMailSmtpHost() {
        return getPropertyValueForPropertyKey(MAIL_SMTP_HOST);
    }
    public String getDefaultValueForMailSmtpHost() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(MAIL_SMTP_HOST);
    }
    public String getDescriptionForMailSmtpHost() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(MAIL_SMTP_HOST);
    }

    public String getMailSmtpPort() {
        return getPropertyValueForPropertyKey(MAIL_SMTP_PORT);
    }
    public String getDefaultValueForMailSmtpPort() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(MAIL_SMTP_PORT);
    }
    public String getDescriptionForMailSmtpPort() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(MAIL_SMTP_PORT);
    }

    public String getMailSmtpTo() {
        return getPropertyValueForPropertyKey(MAIL_SMTP_TO);
    }
    public String getDefaultValueForMailSmtpTo() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(MAIL_SMTP_TO);
    }
    public String getDescriptionForMailSmtpTo() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(MAIL_SMTP_TO);
    }

    public String getAlertPublisherImpl() {
    	return getPropertyValueForPropertyKey(ALERT_PUBLISHER_IMPL);
    }
	public String getDefaultValueForAlertPublisherImpl() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(ALERT_PUBLISHER_IMPL);
	}
	public String getDescriptionForAlertPublisherImpl() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(ALERT_PUBLISHER_IMPL);
	}

	public String getRibJmsHostname(){
		return getPropertyValueForPropertyKey(RIB_JMS_HOSTNAME);
	}

	public String getRibJmsHostname(String jmsServerID){
		// Builds a per-server key: jmsServerID "jms1" gives rib.jms.jms1.hostname. It does not
		// fall back to rib.jms.hostname, only to whatever default the table holds for the composed
		// key.
		String key = "rib.jms."+ jmsServerID + ".hostname";
		return getPropertyValueForPropertyKey(key);
	}

	public String getDefaultValueForRibJmsHostname() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(RIB_JMS_HOSTNAME);
	}
	public String getDescriptionForRibJmsHostname() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(RIB_JMS_HOSTNAME);
	}

        public String getRibJmsPort(){
                return getPropertyValueForPropertyKey(RIB_JMS_PORT);
        }

	public String getRibJmsPort(String jmsServerID){
		// Per-server key in the same shape: "jms1" gives rib.jms.jms1.port.
		String key = "rib.jms."+ jmsServerID + ".port";

		return getPropertyValueForPropertyKey(key);
	}

        public String getDefaultValueForRibJmsPort() {
            return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(RIB_JMS_PORT);
        }
        public String getDescriptionForRibJmsPort() {
            return RibPropertiesDefaultAndDescriptionConstants.getDescription(RIB_JMS_PORT);
        }

	public String getRibPublisherImpl() {
        return getPropertyValueForPropertyKey(RIB_PUBLISHER_IMPL);
	}
	public String getDefaultValueForRibPublisherImpl() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(RIB_PUBLISHER_IMPL);
	}
	public String getDescriptionForRibPublisherImpl() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(RIB_PUBLISHER_IMPL);
	}

    public long getWarHttpPort() {
        // The port is parsed as long, so a non-numeric value throws NumberFormatException.
        return Long.parseLong(getPropertyValueForPropertyKey(WAR_HTTP_PORT));
    }

    public String getWarHttpProtocol() {
        return getPropertyValueForPropertyKey(WAR_HTTP_PROTOCOL);
    }

        public String getWlsWalletFileLocation() {
                return getPropertyValueForPropertyKey(WLS_WALLET_FILE_LOCATION);
        }

        public String getWlsWalletMapName() {
                return getPropertyValueForPropertyKey(WLS_WALLET_MAP_NAME);
        }

        public String getWlsWalletUserAlias() {
                return getPropertyValueForPropertyKey(WLS_WALLET_USER_ALIAS);
        }

	public String getDefaultValueForWarHttpPort() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(WAR_HTTP_PORT);
	}
	public String getDescriptionForWarHttpPort() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(WAR_HTTP_PORT);
	}

    public String getDefaultFacilityType() {
    	return getPropertyValueForPropertyKey(FACILITY_TYPE_DEFAULT);
    }
	public String getDefaultValueForDefaultFacilityType() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(FACILITY_TYPE_DEFAULT);
	}
	public String getDescriptionForDefaultFacilityType() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(FACILITY_TYPE_DEFAULT);
	}

	public String getXmlSchemaBaseUrl() {
        return getPropertyValueForPropertyKey(XML_SCHEMA_BASE_URL);
	}
	public String getDefaultValueForXmlSchemaBaseUrl() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(XML_SCHEMA_BASE_URL);
	}
	public String getDescriptionForXmlSchemaBaseUrl() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(XML_SCHEMA_BASE_URL);
	}

    public String getFacilityID(String facilityType, String locationID){
		// Example: facilityType "DC" and locationID "100" give the key facility_id.DC.100.
		String key = FACILITY_ID_PREFIX + '.' + facilityType + '.' + locationID;

		return getPropertyValueForPropertyKey(key);
	}

    public boolean doMessageSelectorCheck(){
        String val = getPropertyValueForPropertyKey(DEFAULT_MESSAGESELECTORCHECK);
        // Only "true", in any letter case, enables the check. The call is made on the value
        // itself, so a key with neither a file value nor a default throws NullPointerException.
        if (val.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    public boolean getDefaultValueForMessageSelectorCheck(){
        // Boolean.valueOf yields false for null and for any text other than "true", ignoring case.
        return Boolean.valueOf(RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(DEFAULT_MESSAGESELECTORCHECK));
    }

    public String getDescriptionForMessageSelectorCheck()
    {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(DEFAULT_MESSAGESELECTORCHECK);
    }

	public Set<String> getAllFacilityIDs(String facilityType) {
        String key = FACILITY_ID_PREFIX+"."+facilityType;
		// A plain startsWith match without a trailing dot, so type "DC" also collects the values
		// of keys such as facility_id.DC2.5. Results go into a HashSet, which drops duplicate IDs
		// and keeps no order.
		return getMatchingProperties(key, TRIMMED_VALUES);
	}

        public Integer getNumThreads(String messageFamily){
                String key = "mfm." + messageFamily + ".total_threads";
                // "1" is used only when the lookup, including the defaults table, yields null.
                // Integer.valueOf throws NumberFormatException for non-numeric text.
                return Integer.valueOf(getTrimmedProperty(key, "1"));
        }

        public int getNumOfMessagesPerCommit(String familyName, int defaultValue){
            // The family name is upper-cased for the key: "order" gives ORDER.messagePerCommit.
            String key = familyName.toUpperCase() + ".messagePerCommit";
            try {
                String result = getStringProp(key, Integer.toString(defaultValue));
                // A value that fails to parse is caught below and the caller's default is
                // returned. The warning then says "unable to find" even though the key was
                // present.
                return Integer.parseInt(result);
            } catch (Exception nfe){
                logger.warn("Unable to find property("+key+") in "+RibProperties.APPLICATION_PROPS_FILE_NAME+" and "+SYSTEM_PROPS_FILE_NAME+
                    ". Defaulting to "+defaultValue+".");
                return defaultValue;
            }
        }

	public String getDCDestID(){
		String prop = "dc_dest_id";
		return getPropertyValueForPropertyKey(prop);
	}

	public String getSubscriberCallInjector() {
		return getPropertyValueForPropertyKey(SUBSCRIBER_CALL_INJECTOR);
	}
	public String getInjectorServiceEndPointUrl() {
		return getPropertyValueForPropertyKey(INJECTOR_SERVICE_ENDPOINT_URL);
	}

	public String getInjectorServiceAppType() {
		return getPropertyValueForPropertyKey(INJECTOR_SERVICE_APP_TYPE);
	}

	public String getRemotePlsqlInjectorServiceEndPointUrl() {
		return getPropertyValueForPropertyKey(SLAVE_PLSQL_INJECTOR_SERVICE_ENDPOINT_URL);
	}

	public String getRemotePlsqlPublisherServiceEndPointUrl() {
		return getPropertyValueForPropertyKey(SLAVE_PLSQL_PUBLISHER_SERVICE_ENDPOINT_URL);
	}

    public boolean isInjectorServiceRestType() {
    	// The literal is the receiver of equalsIgnoreCase, so a missing value yields false rather
    	// than an exception; isInjectorServiceSoapType works the same way.
    	return "rest-app".equalsIgnoreCase(getPropertyValueForPropertyKey(DESTINATION_RETAIL_APP_TYPE));
    }
	public boolean isInjectorServiceSoapType() {
		return "soap-app".equalsIgnoreCase(getPropertyValueForPropertyKey(DESTINATION_RETAIL_APP_TYPE));
	}
    public boolean isGlobalEmailAlertEnabled() {
        // toLowerCase is called on the value directly, so a missing key with no default throws
        // NullPointerException. Boolean.valueOf already ignores case.
        return Boolean.valueOf(getPropertyValueForPropertyKey(ENABLE_GLOBAL_EMAIL_ALERT).toLowerCase());
    }
	public String getInjectorServiceSecurityPolicyName() {
		return getPropertyValueForPropertyKey(INJECTOR_SERVICE_SECURITY_POLICYNAME);
	}

	public String getDefaultValueForSubscriberCallInjector() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(SUBSCRIBER_CALL_INJECTOR);
	}
	public String getDescriptionForSubscriberCallInjector() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(SUBSCRIBER_CALL_INJECTOR);
	}

        public String getLogDefaultFilePath() {
        	return getPropertyValueForPropertyKey(LOG_DIR_DEFAULT);
        }
	public String getDefaultValueForLogDefaultFilePath() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(LOG_DIR_DEFAULT);
	}
	public String getDescriptionForLogDefaultFilePath() {
	    return RibPropertiesDefaultAndDescriptionConstants.getDescription(LOG_DIR_DEFAULT);
	}

        public String getRibJndiUrl() {
                return getPropertyValueForPropertyKey(RIB_JNDI_URL);
        }
     public String getDefaultValueForRibJndiUrl() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(RIB_JNDI_URL);
     }
     public String getDescriptionForRibJndiUrl() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(RIB_JNDI_URL);
     }

    public String getPublisherForceHospital() {
        return getPropertyValueForPropertyKey(PUBLISHER_FORCE_HOSPITAL);
    }
    public String getDefaultValueForPublisherForceHospital() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(PUBLISHER_FORCE_HOSPITAL);
    }
    public String getDescriptionForPublisherForceHospital() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(PUBLISHER_FORCE_HOSPITAL);
    }

    public String getRibJMSWriteFile() {
        return getPropertyValueForPropertyKey(RIB_JMS_WRITE_FILE);
    }
    public String getDefaultValueForRibJMSWriteFile() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(RIB_JMS_WRITE_FILE);
    }
    public String getDescriptionForRibJMSWriteFile() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(RIB_JMS_WRITE_FILE);
    }

    public String getFixedRecordEncoding() {
        return getPropertyValueForPropertyKey(fixedRecordEncoding);
    }
    public String getDefaultValueForFixedRecordEncoding() {
        return RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(fixedRecordEncoding);
    }
    public String getDescriptionForFixedRecordEncoding() {
        return RibPropertiesDefaultAndDescriptionConstants.getDescription(fixedRecordEncoding);
    }

        public String getIDPackageName(String ewayName){
                // Example: ewayName "x" gives the key eway.x.PackageNameForID.
                String key = "eway."+ewayName+".PackageNameForID";
                return getTrimmedProperty(key);
        }
        public String getMessageTypePackageName(String ewayName){
                String key = "eway."+ewayName+".PackageNameForMessageType";
                return getTrimmedProperty(key);
        }


	// Returns null if there is no value for the specific key.
	public Long getLongProp(String key){
		// val is null only when neither the map nor the defaults table has the key. The second
		// lookup on the next line returns the same text, since the first may already have cached
		// the default.
		String val = getTrimmedProperty(key);
		if(val != null){
			Long value = Long.valueOf(getTrimmedProperty(key));
			logger.debug("Using key("+key+") value("+value+").");
			return value;
		}
		else{
			return null;
		}
	}

        public Long getLongProp(String key, long defaultVal){
                // The caller's defaultVal applies only when the defaults table also has nothing.
                // For example, if the table says "10" and the caller passes 5, the result is 10.
                // Because the caller's default is non-empty, the null branch is reached only in
                // that way.
                String val = getTrimmedProperty(key, Long.toString(defaultVal));
                if(val != null){
                        Long value = Long.valueOf(getTrimmedProperty(key, Long.toString(defaultVal)));
                        logger.debug("Using key("+key+") value("+value+").");
                        return value;
                 }
                 else{
                        return null;
                 }
        }


	// Returns null if there is no value for the specific key.
	public String getStringProp(String key) {
		// Returns null when the key has neither a value nor a default, after logging the not-found
		// message at info level.
		String value = logWarningIfEmpty(key, getTrimmedProperty(key));
		logger.debug("Using key("+key+") value("+value+").");

		return value;
	}

    public String getStringProp(String key, String defaultValue) {
        // The same precedence applies: map value, then the defaults table, then the caller's
        // defaultValue.
        String value = logWarningIfEmpty(key, getTrimmedProperty(key, defaultValue));
        logger.debug("Using key("+key+") value("+value+").");
        return value;
    }

	/**
	 * If the input value is null, a warning message is logged
	 */
	private String logWarningIfEmpty(String key, String value) {
		// The message text says WARNING but is written at info level, and only when info logging
		// is enabled.
		if (value == null && logger.isInfoEnabled()) {
			logger.info(getWarningMessage(key));
		}
		return value;
	}

	/**
	 * If the input value is an empty set, a warning message is logged
	 */
	private Set<String> logWarningIfEmpty(String key, Set<String> values) {
		// The set variant logs the same message when no key matched the prefix.
		if (values.isEmpty() && logger.isInfoEnabled()) {
			logger.info(getWarningMessage(key));
		}
		return values;
	}

	/**
	 * Returns a warning message regarding non-existence of a property key either in {@link #APPLICATION_PROPS_FILE_NAME} or
	 * {@link #SYSTEM_PROPS_FILE_NAME}
	 */
	private String getWarningMessage(String key) {
		return "WARNING: Cannot find the property \"" + key + "\" in both \"" +APPLICATION_PROPS_FILE_NAME +
			"\" and  \"" + SYSTEM_PROPS_FILE_NAME + "\".\n" +
			"If you see a NullPointerException soon, this " +
			"missing property may be the cause.";
	}

    /**
     * Returns a set of values (getTrimmedProperty) with the values of
     * all properties starting with key.
     */
    private Set<String> getMatchingProperties(String key, boolean trimValues){
        Set<String> values = new HashSet<String>();
        String val;
        // Iterates a snapshot of the keys, so puts made by the lookups inside the loop, or by
        // other threads, don't disturb the iteration over the live map.
        for (Iterator<Object> keys = new ArrayList<Object>(props.keySet()).iterator(); keys.hasNext();) {
            // The cast assumes String keys; a non-String key placed through getProps() would throw
            // ClassCastException here.
            String prop = (String)keys.next();
            if(prop.toString().startsWith(key)){
                if(trimValues) {
                    // Both branches end in getPropertyValueForPropertyKey, which trims, so the
                    // stored values come back trimmed either way.
                    val = getTrimmedProperty(prop);
                }
                else {
                    val = getProperty(prop);
                }
                values.add(val);
            }
        }

        return logWarningIfEmpty(key, values);
    }

    private String getProperty(String key) {
    	return getPropertyValueForPropertyKey(key);
    }

    private String getProperty(String key, String defaultValue, boolean printWarn) {
        // A null or blank caller default is replaced by the defaults-table value. Unlike
        // getPropertyValueForPropertyKey, this path neither caches that default in the map nor
        // trims the result.
        if ((defaultValue != null) ) {
            if (defaultValue.trim().length() <= 0) {
            	defaultValue = RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(key);
            }
        } else {
        	defaultValue = RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(key);
        }

        // Warns only when the key is absent from the map itself; after any getter has cached a
        // default for the key, no warning appears.
        if (printWarn && props.getProperty(key) == null) {
            logger.warn("Could not find property("+key+") in both " +
                APPLICATION_PROPS_FILE_NAME + " and " + SYSTEM_PROPS_FILE_NAME +
                ". Using default value(" + defaultValue + ").");
        }

        // The default is returned only when the map lacks the key; a key with a blank value
        // returns that blank value.
        return props.getProperty(key, defaultValue);    	
    }
    
    private String getTrimmedProperty(String key) {
        // An empty default means "no caller default", because the check below ignores blank
        // defaults.
        return getTrimmedProperty(key, "");
    }

    private String getTrimmedProperty(String key, String defaultValue) {
    	String value = getPropertyValueForPropertyKey(key);
    	// The caller's default is used only when the lookup, which already consults the defaults
    	// table, returned null. Example: key absent, no table default, caller "1", result "1".
    	return (value == null && defaultValue != null && defaultValue.trim().length() > 0) ? defaultValue.trim() : value;
    }
	public static String getEnvVal(String val) {
		// Reads a JVM system property, not an operating-system environment variable.
		return System.getProperty(val);
	}

    /**
     * Returns the name (key) of a defined stream for the specified location.
     *
     * @param location
     *        an item's location
     * @return the name (key) of a defined stream for the specified location; null if not found.
     */
    public String getPostProcessStreamName(String location) {
        // Example: location "store" looks up store.post_process. The value is not trimmed, and no
        // warning is logged when it is missing.
        return getProperty(location+"."+PP_PROP_PREFIX, null, false);  // Do not log a warning for default values
    }

    /**
     * Returns a sorted list of step names for the specified stream name.
     *
     * @param streamName
     *        comes from getPostProcessStreamName
     * @return a sorted list of step names for the specified stream; an empty list if not found.
     */
    public List<String> getPostProcessStreamSteps(String streamName) {
        // The trailing dot keeps stream "A" from matching keys of stream "AB". Example: keys
        // post_process.s1.step2 and post_process.s1.step1 give ["step1", "step2"].
        String prefix = PP_PROP_PREFIX + "." + streamName + ".";
        return getPrefixedEndings(prefix);
    }

    /**
     * Returns the class name for a specified stream name and specified step.
     *
     * @param streamName
     *        comes from getPostProcessStreamName
     * @param stepName
     *        comes from getPostProcessStreamSteps
     * @return the value for the specified stream name and specified step; null if not found.
     */
    public String getPostProcessStreamClass(String streamName, String stepName) {
        // Example: stream "s1" and step "step1" give post_process.s1.step1; the value comes back
        // trimmed.
        String propName = PP_PROP_PREFIX + "."+streamName+"."+stepName;
        return getTrimmedProperty(propName);
    }

    
    public boolean isRemotePlsqlEnabled()
    {
        // Boolean.valueOf gives false for a missing value without a default, and for any text
        // other than "true".
        return Boolean.valueOf(getProperty("remote.plsql.enabled"));
    }
    
    private List<String> getPrefixedEndings(String prefix) {

        // Names come in the TreeSet's string order, so "step10" sorts before "step2".
        TreeSet<String> treeSet = getPropertyNamesWithPrefix(prefix);

        Iterator<String> iter = treeSet.iterator();

        List<String> al = new ArrayList<String>();

        String lastPrefix = "";
        while (iter.hasNext()) {
            String next = iter.next();

            if (!lastPrefix.equals(next)) {
                // Strips only the prefix and keeps any further dots: post_process.s1.a.b yields
                // "a.b".
                String ending = next.substring(prefix.length());
                al.add(ending);
            }
        }

        return al;
    }

    /**
     * Returns a TreeSet of property keys starting with a specified prefix.
     *
     * @param prefix - the prefix.
     * @return a TreeSet of property keys starting with a specified prefix.
     */
    public TreeSet<String> getPropertyNamesWithPrefix(String prefix) {
        // Natural String order; the keys come from a snapshot, as in getMatchingProperties.
        TreeSet<String> sortedPropNames = new TreeSet<String>();

        for (Iterator<Object> keys = new ArrayList<Object>(props.keySet()).iterator(); keys.hasNext();) {
            String nextKey = (String)keys.next();
            if (nextKey.startsWith(prefix)) {
                sortedPropNames.add(nextKey);
            }
        }
        return sortedPropNames;
    }
    
    /**
     * Set only by setRibAppName. Override reads in reload and every DAO write use this field
     * directly, not the fallback in getRibAppName.
     */
    private String ribAppName;

    public String getRibAppName() {
        String localRibAppName = null;
        if(ribAppName == null) {
            // Falls back to the JVM system property ribAppName without storing it in the field.
            localRibAppName = System.getProperty("ribAppName");
        }
        else {
            localRibAppName = ribAppName;
        }
        return localRibAppName;
    };
   
    public void setRibAppName(String ribApp) throws IOException {
        // Normalises the name to start at "rib-": "rib-rms" is kept and "app-rib-rms" becomes
        // "rib-rms", using the last occurrence. A name with no "rib-" makes lastIndexOf return -1,
        // and substring then throws StringIndexOutOfBoundsException.
        if (ribApp.startsWith("rib-")) {
            this.ribAppName=ribApp;
        }
        else {
                this.ribAppName=ribApp.substring(ribApp.lastIndexOf("rib-"));
        }  	
        // The public static file name changes before reload runs, so if that reload fails, both
        // the name and ribAppName already hold the new value.
        APPLICATION_PROPS_FILE_NAME=ribAppName+".properties";
        //for updating rib properties with latest file
        reload(APPLICATION_PROPS_FILE_NAME);
        
    }
    
    public Properties getProps() {
        // Returns the live map, not a copy. Changes made through it are seen by every getter but
        // are not persisted through the DAO.
        return props;
    }
    
    /**
     * Retrieve the value of property using its key.
     * 
     * @param key
     * @return property value
     */
    private String getPropertyValueForPropertyKey(String key) {
    	// Lookup order is the map first (files, overrides and cached defaults), then the defaults
    	// table.
    	String value = props.getProperty(key);
    	
    	if (value == null) {
    		String description = RibPropertiesDefaultAndDescriptionConstants.getDescription(key);
    		String defaultValue = RibPropertiesDefaultAndDescriptionConstants.getDefaultValue(key);

    		//store the default value of the property so that it is present for subsequent calls
    		if (key != null && defaultValue != null) {
    		    props.put(key, defaultValue);
    		}
    		logger.debug("Could not find property value for\"" + key + "\" in both \""+
    		    APPLICATION_PROPS_FILE_NAME + "\" and \"" + SYSTEM_PROPS_FILE_NAME + "\".\n" +
				"Using default value(" + defaultValue + ")." +
				"\nProperty Description - " + description + "." +
				"\nIf the default value(" + defaultValue + ") is NOT correct according to the runtime environment, " +
					"then please set the appropriate value in either " +
					APPLICATION_PROPS_FILE_NAME + " or in "+
					SYSTEM_PROPS_FILE_NAME + ".");
    		// Returns null only when the defaults table also has no value for the key.
    		return (defaultValue != null) ? defaultValue.trim() : defaultValue;
    		
    	}
		logger.debug("Property key("+key+") value("+value.trim()+").");
		// Stored values keep any surrounding whitespace; it is trimmed on each read.
		return value.trim();
    }

	/**
	 * Returns the description for the given property, taken from
	 * RibPropertiesDefaultAndDescriptionConstants.
	 * @param key the property key
	 * @return the description for the given property, null if NOT found.
	 */
	public String getDescription(String key) {
		String description = RibPropertiesDefaultAndDescriptionConstants.getDescription(key);
		return description;
	}

	/**
	 * Closes the resource (even if it is null).
	 *
	 * @param closeableResource - the resource to close.
	 */
	private void closeResource(Closeable closeableResource) {
		try {
			if (closeableResource != null) {
				// Close failures are swallowed so they don't replace the outcome of the load
				// itself.
				closeableResource.close();
			}
		}
		catch (Exception e) {
			// Ignore
		}
	}

	public boolean isRemotePlsqlSlaveApp()
	{
	    // Parsed with Boolean.valueOf, so a missing value without a default gives false.
	    return Boolean.valueOf(getProperty("remote.plsql.slave.app"));
	}
	
	public boolean getEnableDynamicAdapterSelection()
	{
	    // A missing value without a default gives false.
	    return Boolean.valueOf(getProperty("enableDynamicAdapterInstanceSelection"));
	}

    public boolean isRibAppEnabled() {
        // Uses the exact key IsRibAppEnabled, capital first letter included.
        return Boolean.valueOf(getProperty("IsRibAppEnabled"));
    }

    public String getDestinationAppType() {
        return getPropertyValueForPropertyKey(DESTINATION_RETAIL_APP_TYPE);
    }

    // update the in-memory properties and persist the override through the runtime config DAO
    // key -> existing key   updatedKey -> Updated new key
    public void updateProperty(String key, String value, String updatedKey) throws IOException{
        // There are three cases. Equal keys update a value in place. The literal key "Add new
        // property here" marks a brand new property. Any other pair renames key to updatedKey,
        // both in memory and in the override store.
        if(key.equals(updatedKey)) //if existing and update key are equal, update same key
            setPropertyValueForPropertyKey(key, value);
        else if(key.equals("Add new property here")) {//if newly added property, just store updatedKey and value
            // Changes memory first and then persists, so a failing save leaves the new key in the
            // map but not in the store.
            props.put(updatedKey, value);
            getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, updatedKey, value, ribAppName);
        }
        else { // else remove existing (key) property and store new (updatedKey) property
            // A rename drops the old key from memory and from this app's override rows before the
            // new key is saved.
            props.remove(key);
            props.put(updatedKey, value);
            getRuntimeConfigOverrideDao().removeKey(ribAppName, key);
            getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, updatedKey, value, ribAppName);
        }
    }

    public void setPropertyValueForPropertyKey(String key, String value) throws IOException {
        // replace changes only keys already in the map. A key that was never loaded or cached is
        // not added in memory, but it is still saved through the DAO and appears after the next
        // reload.
        props.replace(key, value);
        getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.RIB_PROPERTIES, key, value, ribAppName);
    }
}
