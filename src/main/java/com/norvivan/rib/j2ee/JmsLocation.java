package com.norvivan.rib.j2ee;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SUMMARY
 * 
 * Represents a JMS location made of an application name and an
 * adaptor instance.
 */
public final class JmsLocation {
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/JmsLocation.java,v 1.4 2007/06/12 18:03:32 devuser1 Exp $";

	private final Logger LOG = LoggerFactory.getLogger(this.getClass());
	private String appName;
	private final AdaptorInstance adaptorInstance;

	public JmsLocation(String jmsLocation) {
		LOG.debug(VERSION_STR);

		// The application name is everything up to the first underscore
		Pattern pattern = Pattern.compile(".+?_");
		Matcher matcher = pattern.matcher(jmsLocation);
		if (matcher.find()) {

			LOG.debug(
				"I found the text \""
					+ matcher.group()
					+ "\" starting at "
					+ "index "
					+ matcher.start()
					+ " and ending at index "
					+ matcher.end()
					+ ".");

			String localAppName = matcher.group();
			// Removes the trailing underscore that the match includes.
			localAppName = localAppName.substring(0, localAppName.length() - 1);
			LOG.debug("appName=" + localAppName);
			setAppName(localAppName);

			String localAdaptorInstance =
				jmsLocation.substring(matcher.end());
			adaptorInstance = new AdaptorInstance(localAdaptorInstance);

		} else {
			// Input with no underscore after its first character is rejected.
			throw new IllegalArgumentException(jmsLocation + " does not follow "
							+ "the format "
							+ "<appName>_<family><ToFamily2>_"
							+ "<type>_<channelNumber>");
		}
	}

	/**
	 * Constructor for JmsLocation.
	 * 
	 * @param appName name of the application.
	 * @param adaptorInstance adaptorInstance portion of the JmsLocation.
	 */
	public JmsLocation(String appName, AdaptorInstance adaptorInstance) {
		LOG.debug(VERSION_STR);

		// Only adaptorInstance is checked, so appName may be null.
		if (adaptorInstance == null) {
			throw new IllegalArgumentException("adaptorInstance cannot be null.");
		}
		setAppName(appName);
		this.adaptorInstance = adaptorInstance;
	}
	
	public String toString() {
		// Joins the parts with one underscore, matching the split made by the parsing constructor.
		return getAppName() + "_" + adaptorInstance.toString();
	}

	/**
	 * Returns the appName.
	 * 
	 * @return String
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Returns the adaptorInstance.
	 * 
	 * @return AdaptorInstance
	 */
	public AdaptorInstance getAdaptorInstance() {
		return adaptorInstance;
	}

	/**
	 * Sets the appName.
	 * 
	 * @param appName The appName to set
	 */
	private void setAppName(String appName) {
		this.appName = appName;
	}
}
