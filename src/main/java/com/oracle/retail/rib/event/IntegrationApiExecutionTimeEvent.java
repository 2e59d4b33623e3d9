package com.oracle.retail.rib.event;

import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;

/**
 * Defines an event that contains the execution time of the Integration API.
 */
public class IntegrationApiExecutionTimeEvent extends RibEvent {
	
	/**
	 * This is a separate class from ExecutionTimeEvent, so the bus routes it only to the
	 * integration API handler and never to the adapter execution time handler.
	 */
	private final long executionTime;
	
	/**
	 * Construct a new instance of IntegrationApiExecutionTimeEvent that contains the associated adapter instance and timestamp.
	 * @param adaptorInstance
	 * @param eventTimestamp
	 * @param executionTime
	 */
	public IntegrationApiExecutionTimeEvent(AdaptorInstance adaptorInstance, Calendar eventTimestamp, long executionTime){
		super(adaptorInstance, eventTimestamp);
		this.executionTime = executionTime;
	}
	
	/**
	 * Construct a new instance of IntegrationApiExecutionTimeEvent that contains the associated adapter instance.  The current system time will be used as the timestamp.
	 * @param adaptorInstance
	 * @param executionTime
	 */
	public IntegrationApiExecutionTimeEvent(AdaptorInstance adaptorInstance, long executionTime){
		// The timestamp is captured here at construction, before the asynchronous dispatch.
		super(adaptorInstance);
		this.executionTime = executionTime;
	}

	
	/**
	 * Get the execution time store in this event.
	 * @return
	 */
	public long getExecutionTime(){
		return this.executionTime;
	}
}
