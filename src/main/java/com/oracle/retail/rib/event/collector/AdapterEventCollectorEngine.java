package com.oracle.retail.rib.event.collector;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.Subscribe;
import com.oracle.retail.rib.event.EventUtils;
import com.oracle.retail.rib.event.ExecutionTimeEvent;
import com.oracle.retail.rib.event.IntegrationApiExecutionTimeEvent;
import com.oracle.retail.rib.event.statistics.PublisherStatistics;
import com.oracle.retail.rib.event.statistics.SubscriberStatistics;
import com.oracle.retail.rib.monitor.repository.RibAppSystemStateRepository;
import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Defines the event bus used to gather and publish statistics from the adapters.
 * Events can be posted using the event bus contained within this enum.  The Guava event bus is used for processing the events.  The 
 * event bus is configured to use asynchronous message dispatches.
 */
public enum AdapterEventCollectorEngine {

	/**
	 * Enum constants are initialised before the static fields and block below, so INSTANCE already
	 * exists when it is registered.
	 */
	INSTANCE;
	
	/**
	 * The event bus instance that can be used to post events to the handlers of this enum.
	 */
	public final static AsyncEventBus eventBus;
	
	private static RibAppSystemStateRepository ribAppSystemStateRepository = RibAppSystemStateRepository.INSTANCE;
	/**
	 * The lock object used when processing subscriber adapter statistics
	 */
	private static Object subscriberLockObject = new Object();
	/**
	 * The lock object used when processing publisher adapter statistics
	 */
	private static Object publisherLockObject = new Object();
	
	static{
		// A cached pool reuses idle threads and starts a new one when none is free, so posting
		// never waits for a handler.
		ExecutorService service = Executors.newCachedThreadPool();
		
		eventBus = new AsyncEventBus(service);
		// Registration scans INSTANCE for @Subscribe methods; all three handlers receive events
		// only through this call.
		eventBus.register(INSTANCE);
	}
	
	/**
	 * Capture an adapter execution time event.
	 * @param event
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void handleExecutionTimeEvent(ExecutionTimeEvent event){		
		//Get the relevant information from the event.
		final AdaptorInstance adaptorInstance = event.getAdaptorInstance();
		final Calendar eventTimeStamp = event.getEventTimestamp();
		
		//Get the statistics object from the repository, increment the event count and set execution time statistics.
		if(EventUtils.ADAPTER_PUBLISHER.equalsIgnoreCase(EventUtils.getAdapterType(adaptorInstance))){
			// @AllowConcurrentEvents lets handlers run in parallel. The read, update and
			// write-back of one adapter's statistics must therefore happen under a single lock, or
			// concurrent events lose counts.
			synchronized(publisherLockObject){
				PublisherStatistics pubStats = ribAppSystemStateRepository.getStatisticsForPublisherAdapter(adaptorInstance);
				// The first event for an adapter creates its statistics. The set call below stores
				// it, so that call must stay inside the lock.
				if(pubStats == null)
					pubStats = new PublisherStatistics();
				
				pubStats.updateEventCount(eventTimeStamp);
				pubStats.updateExecutionTime(eventTimeStamp, event.getExecutionTime());
				
				pubStats.setMostRecentEvent(eventTimeStamp);
				pubStats.setMostRecentAdapterExecutionTime(event.getExecutionTime());
				ribAppSystemStateRepository.setStatisticsForPublisherAdapter(adaptorInstance, pubStats);
			}
		}
		else if(EventUtils.ADAPTER_SUBSCRIBER.equalsIgnoreCase(EventUtils.getAdapterType(adaptorInstance))){
			// This lock is shared with the integration API handler because both update the same
			// SubscriberStatistics. Separate locks would let one handler's write-back overwrite
			// the other's changes.
			synchronized(subscriberLockObject){
				SubscriberStatistics subStats = ribAppSystemStateRepository.getStatisticsForSubscriberAdapter(adaptorInstance);
				if(subStats == null)
					subStats = new SubscriberStatistics();
				
				subStats.updateEventCount(eventTimeStamp);
				subStats.updateExecutionTime(eventTimeStamp, event.getExecutionTime());
				
				subStats.setMostRecentEvent(eventTimeStamp);
				subStats.setMostRecentAdapterExecutionTime(event.getExecutionTime());
				ribAppSystemStateRepository.setStatisticsForSubscriberAdapter(adaptorInstance, subStats);
			}
		}
	}
	
	/**
	 * Capture a integration API execution time event.
	 * @param event
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void handleIntegrationApiExecutionTimeEvent(IntegrationApiExecutionTimeEvent event){
		//Get the relevant information from the event.
		final AdaptorInstance adaptorInstance = event.getAdaptorInstance();
		final Calendar eventTimeStamp = event.getEventTimestamp();
		
		//Get the statistics object from the repository and set the integration API execution time statistics.
		if(EventUtils.ADAPTER_SUBSCRIBER.equalsIgnoreCase(EventUtils.getAdapterType(adaptorInstance))){
			// This is the same lock as the subscriber branch of the execution time handler, for
			// the reason given there.
			synchronized(subscriberLockObject){
				SubscriberStatistics subStats = ribAppSystemStateRepository.getStatisticsForSubscriberAdapter(adaptorInstance);
				if(subStats == null)
					subStats = new SubscriberStatistics();
				
				subStats.updateIntegrationApiExecutionTime(eventTimeStamp, event.getExecutionTime());
				
				subStats.setMostRecentApiExecutionTime(event.getExecutionTime());
				// Writing back is what stores a newly created object. An existing one is written
				// back as well, so both cases leave the repository current.
				ribAppSystemStateRepository.setStatisticsForSubscriberAdapter(adaptorInstance, subStats);
			}
		}
	}
	
	/**
	 * The message bus will post DeadEvents for any message that fail to reach a subscriber.  This method prevents any additional processing when this occurs.
	 * @param deadEvent
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void handleDeadEvent(DeadEvent deadEvent){
		//Do nothing.
	}
}
