/*
 * Registers a "changeIntervalForAll" MBean operation for one adapter type and, when it is invoked,
 * passes the new interval to every adapter management MBean of that type through the application
 * MBean server. Each target MBean is called by the operation name "changeInterval" with a
 * java.lang.Long signature. If any step fails, the error is logged, published as an alert carrying
 * the exception's message and stack trace, and then rethrown to the caller.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TimerAdapterTypesMgmtBean extends ControllableAdapterTypesMgmtBean {

	private static final long serialVersionUID = 1438419077757982103L;
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/TimerAdapterTypesMgmtBean.java,v 1.8 2010/04/30 21:03:05 devone Exp $";
	
	protected Logger LOG = LoggerFactory.getLogger(this.getClass());

	protected TimerAdapterTypesMgmtBean(String type) {
		super(type);
		
		LOG.debug(VERSION_STR);
		
		{
			String operationName = "changeIntervalForAll";
			String[] paramaterNames = {"newInterval"};
			String[] parameterTypes = {"java.lang.Long"};
			String[] parameterDescs = {"New Interval for all MBeans of this type."};
			String description = "Change interval for all MBeans of this type.";
			String returnType = "void";
			int impact = MBeanOperationInfo.ACTION;
				
			addMBeanOperation(operationName, paramaterNames, parameterTypes, 
				parameterDescs, description, returnType, impact);
		}
	}

	/**
	 * Calls run one by one, and the first invoke that throws ends the loop. MBeans reached earlier
	 * keep the new interval, and later ones are never called. An empty set of names invokes
	 * nothing and raises no error.
	 */
	public void changeIntervalForAll(Long newInterval) throws Exception {

		try {
			Set<ObjectName> objectNames = this.returnAllAdapterManagementObjectNames();

			MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();

			Iterator<ObjectName> i = objectNames.iterator();

			while(i.hasNext()) {
				ObjectName objectName = i.next();

				String method = "changeInterval";
				
				Object[] params = {newInterval};
				
				// JMX uses this signature to pick the target operation, so it matches the single
				// Long parameter of changeInterval.
				String[] sig = {"java.lang.Long"};
				
				server.invoke(objectName, method, params, sig);
			}
		}
		catch(Exception e) {
			String errorDesc = "Could not change intervals for type: "+type;
			LOG.error(errorDesc, e);
			this.publishAlert(errorDesc, e);
			// The original exception is rethrown after the alert, so the caller sees the same
			// failure that was logged.
			throw(e);
		}
	}

	/**
	 * The alert title is "MBean error in: " plus the type. The body is the description, three line
	 * breaks, then a delimited root-cause section with the message and the full stack trace. A
	 * null message is appended as the text "null".
	 */
	private void publishAlert(String errorDescription, Exception e) {
		String NL = System.getProperty("line.separator");
		StringBuffer message = new StringBuffer();
		StringWriter out =  new StringWriter() ;
		e.printStackTrace(new PrintWriter(out));
		message.append(errorDescription);
		message.append(NL);
		message.append(NL);
		message.append(NL);
		message.append("=============Root Cause Begin====================");
		message.append(NL);
		message.append("Error Message : ")
		.append(e.getMessage())
		.append(NL)
		.append("Error StackTrace : ")
		.append(out.toString());
		message.append(NL)
		.append("=============Root Cause End====================");
		Alert alert = new Alert("MBean error in: "+this.getType(), message.toString());
		AlertPublisher alertPublisher = AlertPublisherFactory.getAlertPublisher();
		alertPublisher.publish(alert);
	}
}
