package com.oracle.retail.rib.event;

import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;

/**
 * Defines the base class for all of the RIB collector engine events.
 */
public abstract class RibEvent {

	private final AdaptorInstance adaptorInstance;
	private final Calendar eventTimestamp;
	
	/**
	 * Construct a new instance of RibEvent that contains the associated adapter instance.  The event timestamp is set to now.
	 * @param adaptorInstance
	 */
	public RibEvent(AdaptorInstance adaptorInstance) {
		this.adaptorInstance = adaptorInstance;
		// This uses the default time zone and locale, and the time is fixed when the event is
		// built.
		this.eventTimestamp = Calendar.getInstance();
	}
	/**
	 * Construct a new instance of RibEvent that contains the associated adapter instance and event timestamp.
	 * @param adaptorInstance
	 * @param eventTimestamp
	 */
	public RibEvent(AdaptorInstance adaptorInstance, Calendar eventTimestamp) {
		this.adaptorInstance = adaptorInstance;
		// The given calendar itself is stored, not a copy, so later changes by the caller show
		// through getEventTimestamp.
		this.eventTimestamp = eventTimestamp;
	}
	/**
	 * Get the AdaptorInstance for which this event was generated.
	 * @return
	 */
	public AdaptorInstance getAdaptorInstance(){
		return this.adaptorInstance;
	}
	/**
	 * Get the timestamp at which this event was generated.
	 * @return
	 */
	public Calendar getEventTimestamp(){
		return this.eventTimestamp;
	}
}
