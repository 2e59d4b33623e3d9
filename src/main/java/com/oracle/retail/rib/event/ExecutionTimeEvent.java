package com.oracle.retail.rib.event;

import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;

/**
 * Defines an event for capturing the execution time of an adapter.
 */
public class ExecutionTimeEvent extends RibEvent{

	/**
	 * This is set once at construction and stored exactly as passed, in whatever unit the caller
	 * measured.
	 */
	private final long executionTime;
	
	/**
	 * Construct a new instance of ExecutionTimeEvent that contains the associated adapter instance and timestamp.
	 * @param adaptorInstance
	 * @param eventTimestamp
	 * @param executionTime
	 */
	public ExecutionTimeEvent(AdaptorInstance adaptorInstance, Calendar eventTimestamp, long executionTime){
		super(adaptorInstance, eventTimestamp);
		this.executionTime = executionTime;
	}
	
	/**
	 * Construct a new instance of ExecutionTimeEvent that contains the associated adapter instance.  The current system time will be used as the timestamp.
	 * @param adaptorInstance
	 * @param executionTime
	 */
	public ExecutionTimeEvent(AdaptorInstance adaptorInstance, long executionTime){
		// The timestamp is taken when the event is built, not when a handler later processes it.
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
