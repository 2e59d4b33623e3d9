/*
 * Schedules an adapter task on a java.util.Timer at a fixed period and lets callers stop it,
 * restart it or change its interval. Every start cancels the current task and timer, builds a
 * fresh task of the same class, copies its properties over by reflection, and schedules it on a
 * new Timer. The shared lock serializes interval changes with these stop and start steps, and
 * runtimeState records the outcome. Failures to start or stop are logged, published as an alert
 * and rethrown.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.util.RibProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the scheduler for the adapter timer's
 * 
 */
public class TimerAdapterCaller{
	
    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/TimerAdapterCaller.java,v 1.17 2009/03/13 22:10:13 devuser1 Exp $";

    /**
     * Static and reassigned by getSafeLog, so a swap there changes the logger used by every
     * instance.
     */
    private static Logger LOG = LoggerFactory.getLogger(TimerAdapterCaller.class);

    // scheduler parameters
    private long interval;
    /**
     * Guards interval changes and the stop/start sequence; Java monitors are reentrant, so
     * startTimer can call stopTimer while already holding it.
     */
    private final Object lock;

    /**
     * Replaced by a fresh copy on every start, because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private AbstractTimerAdapterTask adapterTask;
    
    /**
     * Also replaced on every start, since a cancelled Timer rejects new schedules.
     */
    private Timer timer;


    /**
     * Holds either "stopped" or "running", and is returned by the start and stop methods.
     */
    private String runtimeState;

    /**
     * The adapter timer task is passed into the constructor together with
     * the interval in seconds.
     */
    public TimerAdapterCaller(AbstractTimerAdapterTask adapterTask, String intervalString) {
    	LOG.debug(VERSION_STR);
        lock = new Object();
        // The timer exists from construction, but nothing is scheduled until startTimer runs.
        timer = new Timer();
        this.runtimeState= "stopped";        
    	this.adapterTask = adapterTask;
        // A null or non-numeric string leaves interval at its default 0, and Timer.schedule then
        // rejects the zero period when startTimer runs.
        initInterval(intervalString);
    }

    /**
     * initInterval from adapter instance setting
     * 
     * @param intervalString
     */
    public void initInterval(String intervalString) {
        // A parse failure is logged and swallowed, so the previous interval stays; the value is in
        // seconds and is scaled to milliseconds in startTimer.
        try {
            if (intervalString != null) {
                // synchronized update
                synchronized (lock) {
                    this.interval = Long.parseLong(intervalString);
                }
            }
        }
        catch (NumberFormatException e) {
            String errorString = "Error: interval is not an long.";
            System.out.println(errorString);
            LOG.error(errorString, e);
        }
    }

    /**
     * setInterval interface used by the adapter timer mbean.
     * 
     * @param intervalLong long
     */
    public void setInterval(long intervalLong) throws Exception{
        // synchronized update
        synchronized (lock) {
            this.interval = intervalLong;
            // Stop and restart both run under the lock, so the new period takes effect at once and
            // no other caller sees a half-replaced timer.
            stopTimer();
    		startTimer();
        }
    }

    /**
     * setInterval interface used by the adapter timer mbean.
     * 
     * @param intervalLong long
     * @param stopFlag boolean, when true the timer is not restarted
     */
    public void setInterval(long intervalLong, boolean stopFlag) throws Exception{
        // synchronized update
        synchronized (lock) {
            this.interval = intervalLong;
            // With stopFlag true only the stored value changes, and it takes effect at the next
            // startTimer.
            if(!stopFlag){
                stopTimer();
                startTimer();
            }
        }
    }

    

    public long getInterval() {
        return interval;
    }

    /**
     * Cancels the current task and timer; if either cancel throws IllegalStateException, that
     * exception is logged, alerted and rethrown.
     */
    public String stopTimer() throws IllegalStateException{
        try{
	        synchronized (lock) {
				// cancel the currently running task (if applicable)
				adapterTask.cancel();
				// stop timer
				timer.cancel();
		    	this.runtimeState= "stopped";        
	        }
        }catch (IllegalStateException ignore){
            String errorDesc = "Could not stop timer " + adapterTask.getAdapterInstance()+":" + ignore;
            LOG.error(errorDesc, ignore);
            publishAlert(errorDesc, ignore);
            throw ignore;
        }
    	return this.runtimeState;
    }

    public String startTimer() throws Exception{
        synchronized (lock) {
    		// Called under the lock, so no other start can slip in between. Both the old task and
    		// the old timer must be cancelled before they are replaced below.
    		this.stopTimer();
        	try { 	
        		// Class.newInstance needs an accessible no-argument constructor on the task's
        		// concrete class.
        		AbstractTimerAdapterTask newTimerTaskInstance =(AbstractTimerAdapterTask) adapterTask.getClass().newInstance();
        		copyProperties(newTimerTaskInstance, adapterTask);
        		adapterTask = newTimerTaskInstance;
        		// Get the timer slow down factor
				// Valid when remote PL/SQL is enabled.
				int slowDownFactor = 1;
				// With remote PL/SQL enabled, the period is multiplied by the system property
				// remote.plsql.timerSlowDownFactor, or by 5 when that property is absent or not an
				// integer.
				if(RibProperties.instance().isRemotePlsqlEnabled()){
					slowDownFactor = Integer.getInteger("remote.plsql.timerSlowDownFactor", 5);					
				}
			
				timer = new Timer();
				// A delay of 0 runs the task at once, then every interval*slowDownFactor seconds;
				// for example, interval 30 with factor 5 gives 1000*30*5 = 150000 ms. A
				// non-positive period makes Timer.schedule throw, which lands in the catch below.
				timer.schedule(adapterTask, 0, 1000*interval*slowDownFactor);
				this.runtimeState= "running";
            }
        	catch (Exception e){
			// The exception is logged, sent as an alert and rethrown unchanged; runtimeState stays
			// "stopped" because stopTimer ran first.
			String errorDesc = "Could not start timer " + adapterTask.getAdapterInstance();
	        LOG.error(errorDesc, e);
            publishAlert(errorDesc, e);	        
			throw e;
        	}
        }
    	return this.runtimeState;
    }

    /**
     * Drops any logger bound to the calling thread, binds this class name for it, then refetches
     * the shared static LOG and returns it.
     */
    static Logger getSafeLog() {
        releaseSafeLog();
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(TimerAdapterCaller.class.getName());
        LOG = LoggerFactory.getLogger(TimerAdapterCaller.class);
        return LOG;
    }
    
    static void releaseSafeLog() {
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }
    
    public String getRuntimeState(){
    	return this.runtimeState;
    }
    
    public void setAdapterTask(AbstractTimerAdapterTask adapterTask) {
		this.adapterTask = adapterTask;
	}

	public AbstractTimerAdapterTask getAdapterTask() {
		return adapterTask;
	}

	/**
	 * The alert body is the description and three line breaks, followed by a Root Cause block with
	 * the exception message and full stack trace; the subject names the task's adapter instance.
	 */
	private void publishAlert(String errorDescription, Exception e) {
		String NL = System.getProperty("line.separator"); // get the new line character
		StringBuffer messsage = new StringBuffer();
		// Print the Throwable and its stack trace
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		messsage.append(errorDescription);
		messsage.append(NL);
		messsage.append(NL);
		messsage.append(NL);
		messsage.append("=============Root Cause Begin====================");
		messsage.append(NL);
		messsage.append("Error Message : ")
				.append(e.getMessage()).append(
						NL).append("Error StackTrace : ").append(
						out.toString());
		messsage.append(NL);
		messsage.append("=============Root Cause End====================");

		Alert alert = new Alert("MBean error in: "
				+ adapterTask.getAdapterInstance(), messsage.toString());

		AlertPublisher alertPublisher = AlertPublisherFactory
				.getAlertPublisher();
		alertPublisher.publish(alert);

	}
	/**
	 * Copies state from the old task to the new one by pairing fields with public methods. Fields
	 * come from every class that declares one of the object's public methods, Object included.
	 * Matching is by substring on upper-cased names, so a field pairs with any method whose name
	 * contains its name and "GET" or "SET"; when several match, the last in getMethods order wins.
	 * Only fields with both a getter and a setter are copied, passing the getter's result straight
	 * into the setter.
	 */
	void copyProperties(Object newTimerTaskInstance, Object adapterTask){  
		  Map<String, Method> mapOfGetterMethods = null;
		  Map<String, Method> mapOfSetterMethods = null;
		  try {
			  Method [] methods = adapterTask.getClass().getMethods();
			  adapterTask.getClass().getFields();
			  mapOfGetterMethods = new HashMap<String, Method>();
			  mapOfSetterMethods = new HashMap<String, Method>();
			  Set <Field> fieldSet = new HashSet<Field>();
			  for(Method method : methods  ) {
				  Class methodDeclaringClass = method.getDeclaringClass();
				  fieldSet.addAll(Arrays.asList(methodDeclaringClass.getDeclaredFields()));	    			  
			  }
			  for(Field fld : fieldSet ){
				  for(Method method : methods  ) {
					  String fldName = fld.getName();
					  String mtdName = method.getName().toUpperCase();
					  if (mtdName.contains(fldName.toUpperCase()) 
								  && mtdName.contains("GET"))
						  mapOfGetterMethods.put(fldName, method);
					  if (mtdName.contains(fldName.toUpperCase()) 
								  && mtdName.contains("SET"))
						  mapOfSetterMethods.put(fldName, method);
				  }  
			  }  //All the field Setter and Getter methods are in mapOfGetterMethods,mapOfSetterMethods respectively
			  for(Field fld : fieldSet ){
				  String fildName = fld.getName();
				 if(mapOfGetterMethods.get(fildName)!=null && mapOfSetterMethods.get(fildName)!=null){
					 Method setterMethod = mapOfSetterMethods.get(fildName);
					 Method getterMethod = mapOfGetterMethods.get(fildName);  
					 setterMethod.invoke(newTimerTaskInstance, (getterMethod.invoke(adapterTask)));
				 }
			  }  
			  
		  }catch (IllegalArgumentException e) {
		   // Reflection failures, including a matched method with the wrong argument count, are
		   // logged and rethrown as RuntimeException carrying only the message.
		   LOG.error("Error Copying values.", e.getMessage());
	       throw new RuntimeException(e.getMessage());
		  } catch (IllegalAccessException e) {  
			  LOG.error("Error Copying values..", e.getMessage());
		      throw new RuntimeException(e.getMessage());
		  }
		  catch (InvocationTargetException e) {
			  LOG.error("Error Copying values..", e.getMessage());
		      throw new RuntimeException(e.getMessage());
		  }
		  mapOfGetterMethods = null;
		  mapOfSetterMethods = null;
	}
}
