package com.oracle.retail.rib.event.collector;

import com.oracle.retail.rib.event.ExecutionTimeEvent;
import com.oracle.retail.rib.event.IntegrationApiExecutionTimeEvent;
import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;

/**
 * Defines an API for posting statistics events that will be received by subscribers registered on 
 * {@link AdapterEventCollectorEngine#eventBus}.  The event bus is configured to use asynchronous event 
 * dispatches so the collectXXXEvent methods will not block.
 * 
 */
public class AdapterEventCollector {

	/**
	 * Create an {@link ExecutionTimeEvent} and publish it.  The event timestamp will be set to the current system time.
	 * @param adaptorInstance
	 * @param executionTime
	 */
	public void collectExecutionTimeEvent(AdaptorInstance adaptorInstance, long executionTime){
		// Posting returns at once and the handler runs later on the engine's thread pool.
		// Statistics may not yet include this event when the call returns.
		ExecutionTimeEvent event = new ExecutionTimeEvent(adaptorInstance, executionTime);
		AdapterEventCollectorEngine.eventBus.post(event);
	}
	
	/**
	 * Create an {@link ExecutionTimeEvent} and publish it.
	 * @param adaptorInstance
	 * @param eventTimestamp
	 * @param executionTime
	 */
	public void collectExecutionTimeEvent(AdaptorInstance adaptorInstance, Calendar eventTimestamp, long executionTime){
		// This overload stamps the event with the caller's time of measurement rather than the
		// time of posting.
		ExecutionTimeEvent event = new ExecutionTimeEvent(adaptorInstance, eventTimestamp, executionTime);
		AdapterEventCollectorEngine.eventBus.post(event);
	}

	/**
	 * Create an {@link IntegrationApiExecutionTimeEvent} and publish it.  The event timestamp will be set to the current system time.
	 * @param adaptorInstance
	 * @param executionTime
	 */
	public void collectIntegrationApiExecutionTimeEvent(AdaptorInstance adaptorInstance, long executionTime){
		// Only subscriber adapters record this event; for a publisher adapter the engine ignores
		// it.
		IntegrationApiExecutionTimeEvent event = new IntegrationApiExecutionTimeEvent(adaptorInstance, executionTime);
		AdapterEventCollectorEngine.eventBus.post(event);
	}
	
	/**
	 * Create an {@link IntegrationApiExecutionTimeEvent} and publish it.
	 * @param adaptorInstance
	 * @param eventTimestamp
	 * @param executionTime
	 */
	public void collectIntegrationApiExecutionTimeEvent(AdaptorInstance adaptorInstance, Calendar eventTimestamp, long executionTime){
		IntegrationApiExecutionTimeEvent event = new IntegrationApiExecutionTimeEvent(adaptorInstance, eventTimestamp, executionTime);
		AdapterEventCollectorEngine.eventBus.post(event);
	}
}
