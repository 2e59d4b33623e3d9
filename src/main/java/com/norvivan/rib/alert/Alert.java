/*
 * Carries an alert's subject text, longer description and an optional type for an AlertPublisher
 * to send. The two-argument constructor tags both texts with the request.referer property when
 * running on Kubernetes, while the three-argument one can instead prefix the subject with host and
 * user name.
 */
package com.norvivan.rib.alert;

import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Alert
{


	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/Alert.java,v 1.6 2007/04/16 03:45:28 devuser1 Exp $";

	private String message;
	private String description;
	private String type;
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

	public Alert(String message, String description)
	{

		LOG.debug(VERSION_STR);
		this.message = message;
		this.description = description;
		//Adding the request referer property i.e., the app that is sending the alert
		//to be added to message only when running on kubernetes.
		if(RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
		String appSendingAlerts = "";
		try {
			// If getInstance throws IOException, the error is logged and appSendingAlerts stays
			// empty, so both texts are kept unchanged.
			String referer = RibProperties.getInstance().getProps().getProperty("request.referer");
			if (referer != null) {
				appSendingAlerts = "[ " + referer + " ]";
			}
		} catch (IOException e) {
			String errorDesc = "Unable to create " + RibProperties.class.getName() + " instance.";
			LOG.error(errorDesc, e);
		}
		// This passes whenever the lookup succeeded and the property is set, because the
		// surrounding brackets make the string non-empty.
		if(appSendingAlerts != null && !appSendingAlerts.isEmpty()) {
			// Example: message "Queue down" with referer app1 becomes "Queue down[ app1 ]", and
			// the description gets "[ app1 ]" on its own first line.
			this.message = message + appSendingAlerts;
			this.description = appSendingAlerts + "\n" + description;
		}
		}
	}

	public Alert(String message, String description, boolean addHostNametoSubject)
	{
		LOG.debug(VERSION_STR);
		// Example: on host node1 as user rib, "Queue down" becomes "[node1, rib] Queue down"; a
		// false flag keeps the message as given.
		this.message = addHostNametoSubject ? "[" + getHostName() + ", " + getUserName() + "] " + message :
				message;
		this.description = description;
	}

	public String getMessage()
	{
		return this.message;
	}

	public String getDescription()
	{
		return description;
	}

	public String getType()
	{
	  // Null unless setType is called, since neither constructor sets it.
	  return type;
	}

	public void setType( String type )
	{
	  this.type = type;
	}

	private String getHostName(){

		String hostName = "UnknownHost";
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			LOG.error("Unable to get hostname.",e);
		}

		return hostName;

	}

	private String getUserName()
	{
		return System.getProperty("user.name");
	}
}
