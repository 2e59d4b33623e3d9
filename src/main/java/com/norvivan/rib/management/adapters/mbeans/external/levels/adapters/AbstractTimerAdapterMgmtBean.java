package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.j2ee.TimerAdapterCaller;
import com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters.TimerAdapterManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * MBean that exposes attributes, operations, and notifications.
 */
public abstract class AbstractTimerAdapterMgmtBean extends
		AbstractAdapterMgmtBean implements TimerAdapterManager {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 5092845031521570780L;

	/**
	 * CVS header of this source file.
	 */
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/AbstractTimerAdapterMgmtBean.java,v 1.17 2010/04/07 15:42:12 asmith Exp $";

	private static final String INITIAL_STATE = "Initial State";
	private static final String INITIAL_STATE_DESC = "The initial state of the mbean";

	/**
	 * Suffix for the persisted override key. The adapter instance part "inst" becomes
	 * "inst_runtimeState".
	 */
	private static final String RUNTIME_STATE = "_runtimeState";

	// Notification types
	private String startNotifyType;
	private String stopNotifyType;
	private String startForcedNotifyType;


	private String runningNotifyType;
	private String failedNotifyType;
	private String adapterStatusUpdate;
	

    /**
     * Set only through setTimerAdapterCaller. Every timer operation dereferences it, so it must be
     * set before any of them is invoked.
     */
    TimerAdapterCaller timerAdapterCaller;
	


	// Map between adapter id and its timer wrapper instance.
    // This is used by startForced() to stop the running timer
    // and start the timer again.
	private static Map<String, TimerAdapterCaller> adapterIdToTimercallerMap = Collections
			.synchronizedMap(new HashMap<String, TimerAdapterCaller>());


	private String initialState;
    

	RuntimeConfigOverrideDao runtimeConfigOverrideDao;

	/**
	 * The lookup happens once and the result is cached in the field. Any failure is logged and
	 * rethrown unchecked. stop() and startForced() call this after the timer has already changed
	 * state, so a lookup failure reaches the caller after that change.
	 */
	private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao() {
		String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/"
				+ "rib-private-kernel-ejb"
				+ "/RuntimeConfigOverrideDao";

		if (runtimeConfigOverrideDao == null) {
			try {
				Context context = new InitialContext();

				this.runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context
						.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
			} catch (Exception e) {
				String eMsg = "Unable to look up ejb: "
						+ RUNTIME_CONFIG_EJB_JNDI_NAME;
				LOG.error(eMsg, e);
				throw new RuntimeException(eMsg, e);
			}
		}
		return this.runtimeConfigOverrideDao;
	}

	/**
	 * Sets the initial state, registers it as a read only attribute and
	 * registers the timer adapter operations and their notification types.
	 * 
	 * @param id
	 *            the id of the adapter being managed
	 * @param name
	 *            the name of the adapter being managed
	 * @param desc
	 *            the description of the adapter being managed
	 * @param initialState
	 *            the initial running state of this adapter
	 * 
	 */
	protected AbstractTimerAdapterMgmtBean(String id, String name, String desc,
			String initialState) {
		super(id, name, desc);

		
		LOG.debug(VERSION_STR);
		this.initialState = initialState;

		// getJmsLocation() relies on id, which the super constructor has already set.
		String appName = getJmsLocation().getAppName();
		String adaptorInstance = getJmsLocation().getAdaptorInstance().toString();
		
		LOG.debug("appName is " + appName + " and adaptor instance is "
				+ adaptorInstance);

		addMBeanAttribute(new Attribute(INITIAL_STATE, initialState),
				"java.lang.String", true, false, false,
				INITIAL_STATE_DESC);

		// Create notification types for each type of state change (to be thrown
		// when transitions occur)

		runningNotifyType = createNotificationType(appName, adaptorInstance,
				"runtimeState", "running");

		// The running and failed types are created before the operations because start and stop
		// list them among their notification types.
		failedNotifyType = createNotificationType(appName, adaptorInstance,
				"runtimeState", "failed");

		// Stored as "appName,adaptorInstance" and later split at the first comma. The part before
		// the comma is the application name and the part after is the instance. An application
		// name that contains a comma would shift that split.
		adapterStatusUpdate = appName + "," + adaptorInstance;

		// add the changeInterval operation
		String changeIntervalOperationName = "changeInterval";
		String[] changeIntervalParamaterNames = { "newInterval" };
		String[] changeIntervalParameterTypes = { "java.lang.Long" };
		String[] changeIntervalParameterDescs = { "New Interval for this MBeans." };
		String changeIntervalDescription = "Change interval for this MBeans.";
		String changeIntervalReturnType = "void";
		int changeIntervalImpact = 1;
		addMBeanOperation(changeIntervalOperationName,
				changeIntervalParamaterNames, changeIntervalParameterTypes,
				changeIntervalParameterDescs, changeIntervalDescription,
				changeIntervalReturnType, changeIntervalImpact);
		

		// add the getDelay operation
		String getDelayOperationName = "getDelay";
		String[] getDelayParamaterNames = new String[0];
		String[] getDelayParameterTypes = new String[0];
		String[] getDelayParameterDescs = new String[0];
		String getDelayDescription = "Get already set interval for this MBeans.";
		String getDelayReturnType = "long";
		int getDelayImpact = 1;		
		addMBeanOperation(getDelayOperationName, getDelayParamaterNames,
				getDelayParameterTypes, getDelayParameterDescs,
				getDelayDescription, getDelayReturnType, getDelayImpact);

		// add the start operation
		String startOperationName = "start";
		String[] startParamaterNames = new String[0];
		String[] startParameterTypes = new String[0];
		String[] startParameterDescs = new String[0];
		String startDescription = " Starts the adapter in the application "
				+ "only if its initialState attribute  is set to \"running\". "
				+ "This operations will return a String with the  adapter name "
				+ "and its state after invoking the start() operation. ";
		String startReturnType = "java.lang.String";
		int startImpact = 1;

		startNotifyType = createNotificationType(appName, adaptorInstance,
				"runtimeState", "starting");
		// start declares "starting" and "running". stop declares "stopping" and "failed".
		String[] startNotifyTypes = { this.startNotifyType, runningNotifyType };

		addMBeanOperation(startOperationName, startParamaterNames,
				startParameterTypes, startParameterDescs, startDescription,
				startReturnType, startNotifyTypes, startImpact);

		// add the stop operation
		String stopOperationName = "stop";
		String[] stopParamaterNames = new String[0];
		String[] stopParameterTypes = new String[0];
		String[] stopParameterDescs = new String[0];
		String stopDescription = " Stops the adapter in the application "
				+ "regardless its initialState  attribute value. This "
				+ "operations will return a String with the adapter  name and its "
				+ "state after invoking the stop() operation. ";
		String stopReturnType = "java.lang.String";
		int stopImpact = 1;

		stopNotifyType = createNotificationType(appName, adaptorInstance,
				"runtimeState", "stopping");
		String[] stopNotifyTypes = { this.stopNotifyType, failedNotifyType };

		addMBeanOperation(stopOperationName, stopParamaterNames,
				stopParameterTypes, stopParameterDescs, stopDescription,
				stopReturnType, stopNotifyTypes, stopImpact);

		// add the startForced operation
		String startForcedOperationName = "startForced";
		String[] startForcedParamaterNames = new String[0];
		String[] startForcedParameterTypes = new String[0];
		String[] startForcedParameterDescs = new String[0];
		String startForcedDescription = " Starts the adapter in the application"
				+ " regardless its initialState  attribute value. This "
				+ "operations will return a String with the adapter  name "
				+ "and its state after invoking the start() operation. ";
		String startForcedReturnType = "java.lang.String";
		int startForcedImpact = 1;

		// This builds the same string as startNotifyType, since both use the "starting" event.
		startForcedNotifyType = createNotificationType(appName,
				adaptorInstance, "runtimeState", "starting");
		String[] startForcedNotifyTypes = { this.startForcedNotifyType };

		addMBeanOperation(startForcedOperationName, startForcedParamaterNames,
				startForcedParameterTypes, startForcedParameterDescs,
				startForcedDescription, startForcedReturnType,
				startForcedNotifyTypes, startForcedImpact);

		// add the getInitialState operation
		String getInitialStateOperationName = "getInitialState";
		String[] getInitialStateParamaterNames = new String[0];
		String[] getInitialStateParameterTypes = new String[0];
		String[] getInitialStateParameterDescs = new String[0];
		String getInitialStateDescription = "Get initial state of this MBeans.";
		String getInitialStateReturnType = "java.lang.String";
		int getInitialStateImpact = 0;
		addMBeanOperation(getInitialStateOperationName,
				getInitialStateParamaterNames, getInitialStateParameterTypes,
				getInitialStateParameterDescs, getInitialStateDescription,
				getInitialStateReturnType, getInitialStateImpact);

		// add the returnStatus operation
		String returnStatusOperationName = "returnStatus";
		String[] returnStatusParamaterNames = new String[0];
		String[] returnStatusParameterTypes = new String[0];
		String[] returnStatusParameterDescs = new String[0];
		String returnStatusDescription = " Queries the runtime state of the adapter. This "
				+ "operations will return a  String with the adapter name and "
				+ "its runtime state. ";
		String returnStatusReturnType = "java.lang.String";
		int returnStatusImpact = 0;
		addMBeanOperation(returnStatusOperationName,
				returnStatusParamaterNames, returnStatusParameterTypes,
				returnStatusParameterDescs, returnStatusDescription,
				returnStatusReturnType, returnStatusImpact);

	}
	


	/**
	 * sets the Timer wrapper instance in the TimerAdapterCaller wrapper class.
	 * 
	 * @param timerAdapterCaller
	 */
	public void setTimerAdapterCaller(TimerAdapterCaller timerAdapterCaller) {
		this.timerAdapterCaller = timerAdapterCaller;
	}

	
	/**
	 * returns the Timer wrapper instance
	 * @return Returns the timerAdapterCaller.
	 */
	public TimerAdapterCaller getTimerAdapterCaller() {
		return timerAdapterCaller;
	}

	@Override
	public String getInitialState() {
		return this.initialState;
	}

    public long getInterval() {
        return this.timerAdapterCaller.getInterval();
    }

	/**
	 * @throws Exception
	 *             if starting the timer fails
	 * @return the String with the format of "<adapter id=\"foo\" name=\"Foo
	 *         Adapter\" state=\"bar\"/>" denoting the adapter's id, name, and
	 *         running state
	 */
	@Override
	public String start() throws Exception {
		String returnString = null;

		// The initialState match is case sensitive, and a null initialState throws here. Any value
		// other than "running" or "stopped" makes start() return null without touching the timer.
		if (this.initialState.equals("running")) {
			LOG.debug("invoking start operation...");
			sendOperationNotification(this.startNotifyType,
					"NOTIFICATION: Invoking start operation");
			String runtimeState;
			try {

				// On failure, a failed notification is sent before the exception is rethrown.
				// Unlike startForced(), start() never touches the persisted override.
				runtimeState = this.timerAdapterCaller.startTimer();

			} catch (Exception e) {
				LOG.error("failed to invoke start operation", e);
				sendOperationNotification(this.failedNotifyType,
						"NOTIFICATION: Failed to invoke start operation");
				throw e;
			}

			LOG.debug("start operation successfull, adapter now running");
			sendOperationNotification(runningNotifyType,
					"NOTIFICATION: Start operation successfull and adapter is now " +
					"running");

			returnString = buildReturnStatusString(runtimeState);

		} else if (this.initialState.equals("stopped")) {
			// With initialState "stopped" the timer is never started; the method only reports. A
			// runtime state other than stopped or running (case-insensitive) leaves returnString
			// null, and no notification is sent.
			String runtimeState = this.timerAdapterCaller.getRuntimeState();

			if (runtimeState.equalsIgnoreCase("stopped")) {
				LOG
						.debug("Failed to start adapter, initial state is set to stopped");
				sendOperationNotification(failedNotifyType,
						"NOTIFICATION: Failed to start adapter, initial state is set to stopped");

				returnString = buildReturnStatusStringWithInitialStoppedComment(runtimeState);
			} else if (runtimeState.equalsIgnoreCase("running")) {
				LOG
						.debug("Adapter is already running, maintaining its current state");
				sendOperationNotification(runningNotifyType,
						"NOTIFICATION: Adapter is already running, maintaining "
								+ "its current state");

				returnString = buildReturnStatusString(runtimeState);
			}

		}

		return returnString;
	}

	/**
	 * @throws Exception
	 *             if stopping or starting the timer fails
	 * @return the String with the format of "<adapter id=\"foo\" name=\"Foo
	 *         Adapter\" state=\"bar\"/>" denoting the adapter's id, name, and
	 *         running state
	 */
	@Override
	public synchronized String startForced() throws Exception {
		// The lock covers this instance only. The id-to-caller map is static and shared by every
		// instance.
		LOG.debug("invoking startForced operation...this instance : " + this);
		sendOperationNotification(startForcedNotifyType,
				"NOTIFICATION: Invoking startForced operation");
		String runtimeState;
		
		try {
			TimerAdapterCaller localTimerAdapterCaller = null;
			
			// The first call for an id registers this instance's caller, and that entry is never
			// replaced or removed in this class. Later calls stop the registered caller, which may
			// belong to another instance with the same id, and then start this instance's caller.
			if ((localTimerAdapterCaller = adapterIdToTimercallerMap
					.get(id )) == null ) {
				LOG.debug("======== Its the Firsttime call or timer is not running");
				adapterIdToTimercallerMap.put(id, this.timerAdapterCaller );
			} else {
				LOG.debug("======= Timer is already running...stop it");
				localTimerAdapterCaller.stopTimer();
			}

			runtimeState = this.timerAdapterCaller.startTimer();
			
		} catch (Exception e) {
			LOG.error("failed to invoke startForced operation", e);
			sendOperationNotification(this.failedNotifyType,
					"NOTIFICATION: Failed to invoke startForced operation");
			throw e;
		}
		LOG.debug("startForced operation successfull, adapter now running");
		sendOperationNotification(runningNotifyType,
				"NOTIFICATION: startForced operation successfull and adapter is now " +
				"running");
		
		// Delete the persisted "stopped" runtime state override.
			
		String adapterName = adapterStatusUpdate.substring(0, adapterStatusUpdate.indexOf(","));
		String adapterPropName = adapterStatusUpdate.substring(adapterStatusUpdate.indexOf(",")+1);
		// This key matches the one stop() saves, so a forced start clears a persisted "stopped"
		// state. It runs only after a successful start. An exception here escapes after the timer
		// is running and the running notification has been sent.
		getRuntimeConfigOverrideDao().removeKey(adapterName,adapterPropName+RUNTIME_STATE);
		
		return buildReturnStatusString(runtimeState);
	}

	/**
	 * @throws Exception
	 *             if stopping the timer fails
	 * @return the String with the format of "<adapter id=\"foo\" name=\"Foo
	 *         Adapter\" state=\"bar\"/>" denoting the adapter's id, name, and
	 *         stopped state
	 */
	@Override
	public String stop() throws Exception {
		// stopNotifyType is sent twice: once before the stop and once after the override is saved.
		LOG.debug("invoking stop operation...");
		sendOperationNotification(this.stopNotifyType,
				"NOTIFICATION: Invoking stop operation");
		String runtimeState;
		try {
			// The override is saved only after stopTimer succeeds. A failed save leaves the timer
			// stopped, skips the second notification and propagates the exception.
			runtimeState = this.timerAdapterCaller.stopTimer();
		} catch (Exception e) {
			LOG.error("failed to invoke stop operation", e);
			sendOperationNotification(this.failedNotifyType,
					"NOTIFICATION: Failed to invoke stop operation");
			throw e;
		}

		LOG.debug("successfully stopped the adapter");

		// Persist the "stopped" runtime state as an override of this
		// adapter's configuration
		getRuntimeConfigOverrideDao().save(
				RuntimeConfigOverride.ConfigSourceName.RIB_ADAPTERS_XML,
				adapterStatusUpdate.substring(adapterStatusUpdate.indexOf(",")+1)+ RUNTIME_STATE,
				"stopped", 
				adapterStatusUpdate.substring(0,
						adapterStatusUpdate.indexOf(",")));
		
		sendOperationNotification(this.stopNotifyType,
				"NOTIFICATION: Successfully stopped the adapter");

		return buildReturnStatusString(runtimeState);
	}
	
	/**
	 * Same timer and notification sequence as stop(), but nothing is persisted. A "stopped" state
	 * saved earlier by stop() is left as it is.
	 */
	public String stopOnly() throws Exception{
		LOG.debug("invoking stop operation...");
		sendOperationNotification(this.stopNotifyType,
				"NOTIFICATION: Invoking stop operation");
		String runtimeState;
		try {
			runtimeState = this.timerAdapterCaller.stopTimer();
		} catch (Exception e) {
			LOG.error("failed to invoke stop operation", e);
			sendOperationNotification(this.failedNotifyType,
					"NOTIFICATION: Failed to invoke stop operation");
			throw e;
		}

		LOG.debug("successfully stopped the adapter");

		// unlike stop(), no runtime state override is persisted
		
		sendOperationNotification(this.stopNotifyType,
				"NOTIFICATION: Successfully stopped the adapter");

		return buildReturnStatusString(runtimeState);
		
	}

	/**
	 * @return the String with the format of "<adapter id=\"foo\" name=\"Foo
	 *         Adapter\" state=\"bar\"/>" denoting the adapter's id, name, and
	 *         running state
	 */
	@Override
	public String returnStatus() throws Exception {
		String runtimeState = this.timerAdapterCaller.getRuntimeState();
		String state = "";
		state =  buildReturnStatusString(runtimeState);
		LOG.debug("buildReturnStatusString(runtimeState):" + state);
		return state;  
	}

	/**
	 * @throws Exception  if the interval can not be changed
	 * 		   
	 */
	@Override
	public void changeInterval(Long newInterval) throws Exception {
		String runtimeState = this.timerAdapterCaller.getRuntimeState();
		LOG.debug("The runtime state " + runtimeState);
		
		// The flag is true only when the runtime state equals "stopped", ignoring case. A null
		// newInterval throws at longValue().
		if (runtimeState.equalsIgnoreCase("Stopped")) {
			this.timerAdapterCaller.setInterval(newInterval
					.longValue(), true);
		} else{
			this.timerAdapterCaller.setInterval(newInterval
					.longValue(), false);
		}
	}

	/**
	 * @return the interval of the timer
	 */
	public long getDelay() {
		// This returns the same value as getInterval().
		return this.timerAdapterCaller.getInterval();
	} 

	private String buildReturnStatusString(String runtimeState) {
		StringBuffer returnString = new StringBuffer();
		returnString.append(buildReturnPrefix(runtimeState));
		returnString.append("/>");
		return returnString.toString();
	}

	/**
	 * Used only when start() refuses because initialState is "stopped". It closes the element with
	 * a comment child instead of "/>".
	 */
	private String buildReturnStatusStringWithInitialStoppedComment(
			String runtimeState) {
		StringBuffer returnString = new StringBuffer();
		returnString.append(buildReturnPrefix(runtimeState));
		returnString
				.append("> <comment value=\"Cannot start; initial state is set to stopped\"/> </adapter>");
		return returnString.toString();
	}

	/**
	 * Values are inserted unescaped. For id "7", name "Foo" and state "running" the result is
	 * <adapter id="7"  name="Foo" state="running" with two spaces before name and a trailing
	 * space. buildReturnStatusString then appends "/>".
	 */
	private String buildReturnPrefix(String runtimeState) {
		StringBuffer returnString = new StringBuffer();
		returnString.append("<adapter");
		returnString.append(" id=\"");
		returnString.append(this.id + "\" ");
		returnString.append(" name=\"");
		returnString.append(this.name + "\" ");
		returnString.append("state=\"");
		returnString.append(runtimeState + "\" ");
		return returnString.toString();
	}

	/**
	 * Creates a notification type by joining the long prefix, the adapter
	 * instance name, the event group, and the event with "." characters. The
	 * long prefix is defined as "com.oracle.rib.<AppName>"
	 * 
	 * @param appName
	 * @param adapterInstanceName
	 * @param eventGroup
	 * @param event
	 * @returns the dot delimited logical notification type as described in the
	 *          method signature
	 */
	private String createNotificationType(String appName,
			String adapterInstanceName, String eventGroup, String event) {
		LOG.debug("preparing notification type");
		// For example, app "app", instance "inst", group "runtimeState" and event "running" give
		// "com.oracle.rib.app.inst.runtimeState.running".
		StringBuffer sb = new StringBuffer();
		sb.append("com.oracle.rib.");
		sb.append(appName);
		sb.append(".");
		sb.append(adapterInstanceName);
		sb.append(".");
		sb.append(eventGroup);
		sb.append(".");
		sb.append(event);
		return sb.toString();
	}

}
