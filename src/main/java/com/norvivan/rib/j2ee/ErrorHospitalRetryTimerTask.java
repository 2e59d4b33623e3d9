/*
 * Timer tick that drives hospital retries for one adapter instance. Each tick looks up the local
 * home of the retry bean by JNDI name and creates a bean. It then calls retry() repeatedly until
 * it returns zero or the task is cancelled, and for "sub_hosp" instances it then loads poison
 * messages. An inUse flag makes a tick that starts while another is running on the same task only
 * log a warning. A failure publishes an alert, shuts the adapter down and cancels the task. Each
 * tick binds the adapter instance to the thread logger and releases it in finally.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hospital retry Timer task.
 */
public class ErrorHospitalRetryTimerTask 
	extends AbstractHospitalTimerAdapterTask
{

	private static final String VERSION_STR = 
	    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/ErrorHospitalRetryTimerTask.java,v 1.20 2010/09/09 18:17:49 rroe Exp $";

	private static final String PREFIX_HOSPITAL = "hospitalretry";
	/**
	 * Instance logger, replaced by getSafeLog with one named after the adapter instance.
	 */
	private Logger LOG = LoggerFactory.getLogger(PREFIX_HOSPITAL);
	/**
	 * Static, so all task instances share one lazily created JNDI context.
	 */
	private static Context jndiContext;
	/**
	 * True for the length of a tick on this task; the finally block resets it even when the tick
	 * fails.
	 */
	private boolean inUse;


	public ErrorHospitalRetryTimerTask()
	{
	    LOG.debug(VERSION_STR);
	    inUse = false;
	}
	
	
	@Override
	public void run()
	{
	    try {
	        // Rebinds the thread logger before any other work, so every message in this tick goes
	        // to the adapter instance's logger.
	        LOG = getSafeLog();
	        //if dynamic adapter class def selection feature is enabled,
	        //verify the currently running adapter class def is still in current adapter class def
	        //selection scope else skip processing
	        if (AdapterSelectionManager.isDynamicAdapterClassDefSelectionEnabled()) {
                AdapterSelectionManager adapterSelectionManager = AdapterSelectionManager.currentInstance();
                // A null adapter instance passes null to the scope check rather than failing.
                if (!adapterSelectionManager.isAdapterClassDefInScope((adapterInstance == null)?null
                        :adapterInstance.getAdaptorClassDef())) {
                    // The outer finally still releases the thread logger on this early return.
                    return; //skip
                }
            } else {
                LOG.debug("No dynamic adapter selection so process event.");
            }
            if (!inUse) 
	        {
		        try 
		        {
		            inUse = true;
		        	
		            LOG.debug( ">>>>>>>>>>>>>>>Time's up!<<<" 
		            		+ getAdapterInstance()
		                    + "<<<<<<<<<<<<<<<<<");
		        
		            boolean localLookupFailed= false;
		        	Object objref = null;
		        	try 
		        	{
		        		// A null JNDI context from getJndiContext throws here too and is handled
		        		// as a failed lookup.
		        		objref = getJndiContext().lookup(ErrorHospitalRetryLocalHome.JNDI_NAME);
		        	} 
		        	catch (Exception e) 
		        	{
		        		LOG.warn("Local lookup of the EJB failed, will try the remote lookup");
		        		localLookupFailed = true;
		        	}
		        	
		        	// After a failed lookup the tick only logs its warnings and ends without
		        	// calling the bean.
		        	if (!localLookupFailed)
		        		callLocalHospitalRetryEjb(objref);

		        	
		            LOG.debug( ">>>>>>>>>>>>>>>Time's up done.<"
		            		+ "<<" + getAdapterInstance()
		                    + "<<<<<<<<<<<<<<<<<");
		        } 
		        catch (Exception e) 
		        {
		            String subjectString = 
		            	"Error calling retry for reason code: " + reasonCode;
		            LOG.error(subjectString, e);
		            // Any failure alerts, shuts the adapter down and cancels this task, so later
		            // ticks of this task do not run.
		            publishAlert(subjectString, subjectString, e);
		            performShutdownOnly();
		            cancel();
		        }
		        finally
		        {
		            inUse = false;
		        }
	        } 
	        else
		    {
	            LOG.warn( "Timer ignored, we don't want " 
	                	 + " to overload the server." );
		    }
        } finally {
            releaseSafeLog();
        }
	}


	
	/**
	 * Uses local EJB lookup to retry hospital.
	 * @param objref 
	 * @throws Exception 
	 */
	protected void callLocalHospitalRetryEjb(Object objref) throws Exception
	{
		try
		{
			LOG.debug("Getting from JNDI Hospital Retry EJB Local Home.");
			// Narrows the looked-up object to the local home type before create() is called.
			ErrorHospitalRetryLocalHome home = (ErrorHospitalRetryLocalHome)
			PortableRemoteObject.narrow(objref, ErrorHospitalRetryLocalHome.class);


			LOG.debug("Got Hospital Retry EJB Local Home from JNDI.");

			ErrorHospitalRetryLocal errorHospital =  home.create();

			LOG.debug("Created Remote Hospital Retry EJB instance.");

			// cancelTask is checked before every call, so a cancellation stops the loop before the
			// next retry; the loop also ends once a call returns zero or less.
			while ( !this.cancelTask 
					&&
					errorHospital.retry(this.getAdapterInstance().toString(), this.reasonCode) > 0 
					)
			{
				// The bean's retry() rebinds the thread logger itself, so it is rebound here
				// before logging each round.
				getSafeLog();
				LOG.debug("Hospital Retry for ReasonCode(" + this.reasonCode + ") done.");
			}
			
			String adapterInstance =this.getAdapterInstance().toString();
			
			// Poison messages should be inserted to hospital for only subscription adapters.Currently, poison messages are 
			// received only for the inbound subscription adapters.
			if(adapterInstance.contains("sub_hosp"))
			{
				LOG.info("Trying to insert poison message to hospital begins.");
				errorHospital.processPoisonMessages();
			}
			
			getSafeLog();
			if ( LOG.isDebugEnabled()  
				 && 
				 cancelTask 
				)
			{
				LOG.debug("<<<<<<<Current executing task has been cancelled, a new Task" 
                        + " will be created by another thread.>>>>>>>>");
			}
			LOG.debug("Calling Hospital Retry EJB end.");
		}
		catch (Exception e)
		{
			LOG.error("Hospital Retry EJB Exception caught", e);
			throw e;
		}

	}
	

    /**
     * A creation failure is only logged and null is returned, which makes the lookup in run() fail
     * and skip the bean call.
     */
    private Context getJndiContext()
    {
		try
    	{
			if (jndiContext == null)
			{
				jndiContext = new InitialContext();
			}
	    }
    	catch (Exception e)
    	{
    	   LOG.error("Error: Unable to get JNDI context.", e);
    	}
        return jndiContext;
    }
	    
    /**
     * With a null adapter instance the existing logger is kept and a warning is logged; otherwise
     * the thread and LOG are bound to the instance's name.
     */
    private Logger getSafeLog() 
    {
        releaseSafeLog();
        if (adapterInstance != null) {
            String name = adapterInstance.toString();
            String logName = name;
            Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(logName);
            LOG = LoggerFactory.getLogger(logName);
        } else if (LOG != null) {
            LOG.warn("Unable to create correct logger as adapterInstance is null.");
        }
        return LOG;
    }

    private void releaseSafeLog() {
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }
}
