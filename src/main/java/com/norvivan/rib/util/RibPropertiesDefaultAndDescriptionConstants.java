/*
 * Holds default values and descriptions for configuration property keys as private static String
 * constants, and looks them up by reflection. Each lookup turns the key into a field name by
 * replacing every dot with an underscore and adding "_defaultValue" or "_description", then reads
 * that field from this class. A key gets a real default or description only if a field with
 * exactly that name is declared here. When the field is not found, the code falls back to fixed
 * text: "Default description" for descriptions, and "1" or null for defaults.
 */
package com.norvivan.rib.util;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private, so only code in com.norvivan.rib.util can call the lookup methods. The private
 * constructor leaves these static methods as its only use.
 */
class RibPropertiesDefaultAndDescriptionConstants {

	/**
	 * Field names are the lookup contract. For example, key "hospital.attempt.max" maps to
	 * hospital_attempt_max_defaultValue, so renaming a field makes its key silently fall back
	 * instead of failing.
	 */
	private static final String hospital_attempt_max_defaultValue = "5";
	private static final String hospital_attempt_max_description = "This property refers to the maximum number of attempts to try to push this record through the RIB automatically, "
			+ "once this retry count is exceeded the message remains "
			+ "the Error Hospital DB but is no longer retried automatically.";
	
	private static final String hospital_attempt_delay_defaultValue = "2";
	private static final String hospital_attempt_delay_description = "This property refers to the value (in seconds) used to calculate the next attempt time.";
	
	private static final String hospital_attempt_delayIncrement_defaultValue = "8";
	/**
	 * With the defaults 2 and 8, the formula quoted here puts the third attempt at 2 + 8 * 3 = 26
	 * seconds.
	 */
	private static final String hospital_attempt_delayIncrement_description = "This property refers to Value (in seconds) used to calculate the next attempt time. "+ 
                                             "The next attempt time is calculated as: hospitalAttemptDelay + (hospitalAttemptDelyIncrement * attempt count). "+ 
	                                          "This is done so that the delay between each attempt is longer than the previous delay.";

	private static final String rib_adapter_shutdown_repave_lead_time_defaultValue = "5";
	private static final String rib_adapter_shutdown_repave_lead_time_description = "This property refers to Value (in minutes) used to trigger shut down call before scheduled repave, this lead time is configurable.";

	private static final String repave_notification_lead_time_defaultValue = "30";
	private static final String repave_notification_lead_time_description = "This property refers to Value (in minutes) used for repave notification.";

	private static final String numOfRecordsToRetry_defaultValue = "20";
	private static final String numOfRecordsToRetry_description = "This property refers to the maximum number of Error Hospital records to be retried in one Error hospital retry attempt. ";

	private static final String publisher_force_hospital_defaultValue = "false";
	private static final String publisher_force_hospital_description = "Property to force all incoming messages into the Error hospital instead of JMS.Should be false in the Production envvironment.";

	private static final String dtd_url_default_defaultValue = "http://localhost:8888/dtd/";
	private static final String dtd_url_default_description = "This property refers to the location of web application (rib-func-artifact) which has RIB related DTD files. It is used when building message payload.";

	private static final String xml_schema_base_url_defaultValue = "http://localhost:8888/retail/integration";
	private static final String xml_schema_base_url_description = "This property refers to the location of web application (rib-func-artifact) which has RIB related XML Schema (XSD) files.";

	/**
	 * The default here is the literal text "mail.smtp.host", not a resolvable host name.
	 */
	private static final String mail_smtp_host_defaultValue = "mail.smtp.host";
	private static final String mail_smtp_host_description = "This property is used to identify the smtp host to send out emails.This is not a mandatory property for RIB functioning.";

	private static final String mail_smtp_port_defaultValue = "25";
	private static final String mail_smtp_port_description = "This property is used to identify the smtp port to send out emails.This is not a mandatory property for RIB functioning.";

	private static final String mail_smtp_from_defaultValue = "admin@company.com";
	private static final String mail_smtp_from_description = "This property refers to the email id that the RIB platform needs to use to send the emails for administrative purposes."
			+ "This is not a mandatory property for RIB functioning.";

	private static final String mail_smtp_to_list_defaultValue = "admin@company.com";
	private static final String mail_smtp_to_list_description = "This property refers to the email id of the person who needs to get the emails from RIB platform for administrative purposes."
			+ "This is not a mandatory property for RIB functioning. This could be a comma separated list of email ids.";

	private static final String war_http_port_defaultValue = "9080";
	/**
	 * These two keys have defaults but no matching _description fields, so getDescription returns
	 * "Default description" for them.
	 */
	private static final String enableDynamicAdapterInstanceSelection_defaultValue = "false";
	private static final String IsRibAppEnabled_defaultValue = "true";
	private static final String war_http_port_description = "This property refers to the port number used by Web based Hospital Retry Admin Tool.";

	private static final String alertPublisherImpl_defaultValue = "com.norvivan.rib.alert.impl.NullAlertPublisher,com.norvivan.rib.alert.impl.JmxAlertPublisher";
	private static final String alertPublisherImpl_description = "This property refers to the java implementation/interface that need to be used for sending RIB alerts.";

	private static final String ribPublisherImpl_defaultValue = "com.norvivan.rib.j2ee.J2eeJMSPublisher";
	private static final String ribPublisherImpl_description = "This property refers to the JMS Publisher implementation that needs to be used for publishing RIB messages.";

	private static final String ribBindingImpl_defaultValue = "com.norvivan.rib.binding.impl.castor.CastorBindingImpl";
	private static final String ribBindingImpl_description = "This property states the implementation class that is used for converting XML messages into Java classes and vice-versa. ";

	private static final String rib_jms_hostname_defaultValue = "localhost";
	private static final String rib_jms_hostname_description = "This property is used to identify the JMS server hostname.";

	private static final String rib_jms_port_defaultValue = "25053";
	private static final String rib_jms_port_description = "This property is used to identify the JMS server port in which the JMS server is listening for messages.";

	private static final String default_MessageSelectorCheck_defaultValue = "false";
	private static final String default_MessageSelectorCheck_description = "When this property value is set to true, all adapters that subscribe to JMS topics will verify that their message selector is set up properly "
			+ "on their durable subscriber within the JMS server.";

	private static final String facility_id_defaultValue = "facility_id";
	private static final String facility_id_description = "This property is used to refer to the Warehouse routing configuration."
			+ "The value of this property is used to construct the facility type.";

	private static final String dc_dest_id_defaultValue = "*";
	private static final String dc_dest_id_description = "This property is used to refer to the Warehouse Distribution center. Destination ID";

	private static final String facility_type_default_defaultValue = "PROD";
	private static final String facility_type_default_description = "Specifies the default facility type to be used by RDM publishing adapters for calls to RDM.";

	private static final String multichannel_ind_defaultValue = "MPHYS";
	private static final String multichannel_ind_description = "This property has been deprecated.";

	private static final String locale_country_defaultValue = "US";
	private static final String locale_country_description = "This property refers to the ISO country code, for the language in which all logging should be done.";

	private static final String locale_language_defaultValue = "EN";
	private static final String locale_language_description = "This property refers to the ISO language code, for the language in which all logging should be done.";

	private static final String locale_variant_defaultValue = "US_EN";
	private static final String locale_variant_description = "This property refers to the language variant for the locale in which the Rib will be running.";

	private static final String log_default_file_path_defaultValue = "/files0/RIB/RIBLOGS/";
	private static final String log_default_file_path_description = "This property refers to the path where RIB and Timings log files will be written.  "
			+ "It must end with a directory separator '/' or ''.";
	private static final String subscriber_call_injector_defaultValue = "true";
	private static final String subscriber_call_injector_description = "When true, this property states that the subscriber should call the exposed Injector interface for all susbcriber adapters.";

	private static final String rib_jndi_url_defaultValue= "localhost:2809";
	private static final String rib_jndi_url_description = "This property refers to the JNDI url where different RIB objects are bound to a JNDI name. ";

	private static final String rib_jms_write_file_defaultValue = "false";
	private static final String rib_jms_write_file_description = "When true, this property states that the log files need to be written in the location mentioned in the log.default.file_path property.";

	private static final String FixedRecordEncoding_defaultValue = "ksc5601";
	private static final String FixedRecordEncoding_description = "This property states the ISO encoding value.";

	/**
	 * These two are public, so code in the package can read them directly as well as through the
	 * lookup methods.
	 */
	public static final String enable_global_email_alert_defaultValue = "true";
	public static final String enable_global_email_alert_description = "This property should be set to true for receiving email notifications from rib application on any rib event.";

	/**
	 * Used only to log, at debug level, lookups that find no matching field.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(RibPropertiesDefaultAndDescriptionConstants.class);

	private RibPropertiesDefaultAndDescriptionConstants() {
	}


	/**
	 * Returns the text of the key's _description constant, or "Default description" when no such
	 * field exists.
	 */
	public static String getDescription(String key)  {
		// Only dots are mapped, so a key containing characters such as hyphens can never match a
		// field and falls back. This runs outside the try, so a null key throws
		// NullPointerException to the caller rather than reaching the fallback.
		String variableName = key.replace('.', '_');
		String descriptionFieldName = variableName.trim() + "_description";
		Field DESCRIPTION_Field = null;
		String description = null;

		try {
			// getDeclaredField searches only this class, private fields included, and throws
			// NoSuchFieldException when the name is absent; that exception is what sends unknown
			// keys to the catch below.
			DESCRIPTION_Field = RibPropertiesDefaultAndDescriptionConstants.class
					.getDeclaredField(descriptionFieldName);
			if (DESCRIPTION_Field != null) {
				// The field is static, so the argument to get is ignored. Reading a private field
				// works here because the reflective access comes from the declaring class itself.
				description = (String) DESCRIPTION_Field.get("");
				return description;
			} else {

				logger.debug("There is NO description available for property "
						+ key + ".");

				return "Default description";
			}
		} catch (Exception e) {
			logger.debug("There is NO description available for property "
					+ key + ".");

			return "Default description";
		}

	}

	/**
	 * Returns the key's _defaultValue constant. For example, "rib.jms.port" gives "25053". Unknown
	 * keys containing "messagePerCommit" or "maxNodesPerMessages" yield "1", and other unknown
	 * keys yield null.
	 */
	public static String getDefaultValue(String key) {

		// As in getDescription, the key is converted before the try, so a null key raises
		// NullPointerException here. The second trim on the next line has no further effect.
		String variableName = key.replace('.', '_').trim();
		String defaultValueFieldName = variableName.trim() + "_defaultValue";
		Field defaultValueField = null;
		String defaultValue = null;

		try {
			defaultValueField = RibPropertiesDefaultAndDescriptionConstants.class
					.getDeclaredField(defaultValueFieldName);
			if (defaultValueField != null) {
				// Returns the constant directly, so callers receive strings such as "false" or "5"
				// and must parse them themselves.
				defaultValue = (String) defaultValueField.get("");
				return defaultValue;
			} else {
				// Matching is by substring anywhere in the key, so for example
				// "sub.messagePerCommit.x" also gets "1".
				if (key.contains("messagePerCommit")
						|| key.contains("maxNodesPerMessages")) {
					logger.debug("There is NO default value available for property "
							+ key
							+ "."
							+ "Unable to provide any value for this property. Defaulting to "
							+ 1 + ".");
					return "1";

				} else {
					logger.debug("There is NO default value available for property "
							+ key
							+ ". "
							+ "Unable to provide any value for this property. Returning null. "
							+ "\n Please provide appropriate values for this property in the "
							+ RibProperties.APPLICATION_PROPS_FILE_NAME
							+ " or in "
							+ "rib-system.properties"
							+ " to avoid this situation.");

					return null;
				}
			}

		} catch (Exception e) {
			// The usual path for unknown keys. For these two key patterns, the catch logs and
			// falls through to the final return "1" below instead of returning inside the catch.
			if (key.contains("messagePerCommit")
					|| key.contains("maxNodesPerMessages")) {
				logger.debug("There is NO default value available for property "
						+ key
						+ "."
						+ "Unable to provide any value for this property. Defaulting to "
						+ 1 + ".");
			} else {
				// The logged message names both the application properties file from RibProperties
				// and rib-system.properties as places to set the value.
				logger.debug("There is NO default value available for property "
						+ key
						+ ". "
						+ "Unable to provide any value for this property. Returning null. "
						+ "\n Please provide appropriate values for this property in the "
						+ RibProperties.APPLICATION_PROPS_FILE_NAME
						+ " or in "
						+ "rib-system.properties"
						+ " to avoid this situation.");
				// Callers must handle null for any unknown key that does not match either of the
				// two patterns above.
				return null;
			}
		}

		// Reached only after the catch handles a messagePerCommit or maxNodesPerMessages key. For
		// example, "x.maxNodesPerMessages" has no field x_maxNodesPerMessages_defaultValue, so it
		// ends here with "1".
		return "1";

	}
}
