/*
 * Keeps one process-wide record of this application's state: name, status, start time, CPU and
 * memory figures, statistics per publisher, subscriber and hospital adapter, and error hospital
 * counts per adapter class. Other code writes values in through the setters and reads them back,
 * and toString renders the whole record as text.
 */
package com.oracle.retail.rib.monitor.repository;

import com.oracle.retail.rib.event.statistics.ErrorHospitalStatistics;
import com.oracle.retail.rib.event.statistics.HospitalAdapterStatistics;
import com.oracle.retail.rib.event.statistics.PublisherStatistics;
import com.oracle.retail.rib.event.statistics.SubscriberStatistics;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.util.RibProperties;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum RibAppSystemStateRepository {
	INSTANCE;
	// Application Statistics
	private String ribAppName;
	/**
	 * Defaults to the time the enum constant is created, and setRibAppUpSince replaces it. The
	 * getter hands out the stored Calendar itself, so changes a caller makes to it change the
	 * stored time.
	 */
	private Calendar ribAppUpSince = Calendar.getInstance();
	/**
	 * Starts as RUNNING; only setRibAppStatus(null) leads to STOPPED, which the getter then stores
	 * in place of the null.
	 */
	private String ribAppStatus = "RUNNING";
	/**
	 * The CPU and memory figures stay 0 until set; the repository only stores them and never
	 * computes them.
	 */
	private float currentCpu;
	private float freeMemory;
	private float currentMemory;
	private float maxMemory;
	/**
	 * Static, so shared by INSTANCE. ConcurrentHashMap rejects null keys and values, so the map
	 * setters below throw NullPointerException on null, and lookups depend on AdaptorInstance's
	 * equals and hashCode.
	 */
	private static final Map<AdaptorInstance, PublisherStatistics> publisherStatsMap = new ConcurrentHashMap<>();
	private static final Map<AdaptorInstance, SubscriberStatistics> subscriberStatsMap = new ConcurrentHashMap<>();
	private static final Map<AdaptorInstance, HospitalAdapterStatistics> hospitalStatsMap = new ConcurrentHashMap<>();
	private static final Map<String,ErrorHospitalStatistics> messagesInErrorHospitalforAdapterMap = new ConcurrentHashMap<>();


	/**
	 * Returns a live key-set view: later puts and resets show up in it, and removing a key here
	 * removes its statistics from the map.
	 */
	public Set<AdaptorInstance> getPublisherAdapters() {
		return publisherStatsMap.keySet();
	}
	public Set<AdaptorInstance> getSubscriberAdapters() {
		return subscriberStatsMap.keySet();
	}
	public Set<AdaptorInstance> getHospitalAdapters() {
		return hospitalStatsMap.keySet();
	}
	/**
	 * Null when no statistics were stored for this adapter.
	 */
	public HospitalAdapterStatistics getStatisticsForHospitalAdapter(final AdaptorInstance adaptorInstance){
		return hospitalStatsMap.get(adaptorInstance);
	}
	/**
	 * Replaces any statistics already stored for the same adapter.
	 */
	public void setStatisticsForHospitalAdapter(final AdaptorInstance adaptorInstance,
			final HospitalAdapterStatistics hospitalAdapterStatistics) {
		hospitalStatsMap.put(adaptorInstance, hospitalAdapterStatistics);
	}

	public PublisherStatistics getStatisticsForPublisherAdapter(final AdaptorInstance adaptorInstance){
		return publisherStatsMap.get(adaptorInstance);
	}
	public void setStatisticsForPublisherAdapter(final AdaptorInstance adaptorInstance,
			final PublisherStatistics publisherStatistics) {
		publisherStatsMap.put(adaptorInstance, publisherStatistics);
	}

	public SubscriberStatistics getStatisticsForSubscriberAdapter(final AdaptorInstance adaptorInstance){
		return subscriberStatsMap.get(adaptorInstance);
	}
	public void setStatisticsForSubscriberAdapter(final AdaptorInstance adaptorInstance,
			final SubscriberStatistics subscriberStatistics) {
		subscriberStatsMap.put(adaptorInstance, subscriberStatistics);
	}

	/**
	 * Looks the name up lazily and caches it. Example: with no name configured, the first call
	 * stores "rib-notset", so later calls skip RibProperties; a later setRibAppName(null) makes
	 * the next call look it up again.
	 */
	public String getRibAppName() {
		if(ribAppName==null){
			ribAppName = RibProperties.instance().getRibAppName();
		}

		if(ribAppName==null){
			ribAppName="rib-notset";
		}
		return ribAppName;
	}
	public void setRibAppName(String ribAppName) {
		this.ribAppName = ribAppName;
	}
	public Calendar getRibAppUpSince() {
		return ribAppUpSince;
	}
	public void setRibAppUpSince(Calendar ribAppUpSince) {
		this.ribAppUpSince = ribAppUpSince;
	}

	public float getCurrentCpu() {
		return currentCpu;
	}
	public void setCurrentCpu(float currentCpu) {
		this.currentCpu = currentCpu;
	}
	public float getFreeMemory() {
		return freeMemory;
	}
	public void setFreeMemory(float freeMemory) {
		this.freeMemory = freeMemory;
	}
	public float getCurrentMemory() {
		return currentMemory;
	}
	public void setCurrentMemory(float currentMemory) {
		this.currentMemory = currentMemory;
	}
	public float getMaxMemory() {
		return maxMemory;
	}
	public void setMaxMemory(float maxMemory) {
		this.maxMemory = maxMemory;
	}
	public String getRibAppStatus() {
		if(ribAppStatus==null){
			ribAppStatus="STOPPED";
		}
		return ribAppStatus;
	}
	public void setRibAppStatus(String ribAppStatus) {
		this.ribAppStatus = ribAppStatus;
	}

	/**
	 * Keys are adapter class definition strings, not AdaptorInstance objects; this is also a live
	 * view.
	 */
	public Set<String> getEHMessageAdaptersClassDef(){
		return messagesInErrorHospitalforAdapterMap.keySet();
	}
	public ErrorHospitalStatistics getEHMessageForAdapterClassDef(final String adapterClassDef){
		return  messagesInErrorHospitalforAdapterMap.get(adapterClassDef);
	}
	public void setEHMessageForAdapterClassDef(final String adapterClassDef,
			final ErrorHospitalStatistics errorHospitalStatistics){
		messagesInErrorHospitalforAdapterMap.put(adapterClassDef, errorHospitalStatistics);
	}

	public static RibAppSystemStateRepository getInstance(){
		return INSTANCE;
	}

	/**
	 * Empties only the error hospital counts; adapter statistics and app fields stay.
	 */
	public void resetMessagesInErrorHospitalforAdapterMap() {
		  messagesInErrorHospitalforAdapterMap.clear();
	}

	/**
	 * Clears all four maps but keeps the name, status, start time, CPU and memory values.
	 */
	public void resetAppSystemStateRepository() {
		publisherStatsMap.clear();
		subscriberStatsMap.clear();
		hospitalStatsMap.clear();
		messagesInErrorHospitalforAdapterMap.clear();
	}

	@Override
	public String toString() {
		// Reading name and status through their getters may load the name from RibProperties or
		// store STOPPED as a side effect.
		final StringBuilder sb = new StringBuilder();
		sb.append("App Stats:\n");
		sb.append("\tApp Name:").append(this.getRibAppName());
		sb.append("\tApp Status: ").append(this.getRibAppStatus());
		sb.append("\tApp UP since: ").append(this.getRibAppUpSince().getTime());
		sb.append("\tCurrent CPU: ").append(this.getCurrentCpu());
		sb.append("\tFree memory: ").append(this.getFreeMemory());
		sb.append("\tCurrent memory: ").append(this.getCurrentMemory());
		sb.append("\tMax memory: ").append(this.getMaxMemory());
		sb.append("\nSubscriber Stats:\n");
		// Iterating a ConcurrentHashMap entry set never throws ConcurrentModificationException.
		// Entries added or removed during the loop may or may not appear.
		for(Map.Entry<AdaptorInstance, SubscriberStatistics> entry:subscriberStatsMap.entrySet()){
			// Each entry is the key on its own line followed by the value's text; no newline is
			// added after the value, unlike in the hospital loop.
			sb.append(entry.getKey().toString()).append("\n");;
			sb.append(entry.getValue().toString());
		}
		sb.append("Publisher Stats:\n");
		for(Map.Entry<AdaptorInstance, PublisherStatistics> entry:publisherStatsMap.entrySet()){
			sb.append(entry.getKey().toString()).append("\n");;
			sb.append(entry.getValue().toString());
		}
		sb.append("Hospital Stats:\n");
		for(Map.Entry<AdaptorInstance, HospitalAdapterStatistics> entry:hospitalStatsMap.entrySet()){
			sb.append(entry.getKey().toString()).append("\n");;
			sb.append(entry.getValue().toString()).append("\n");
		}
		sb.append("Error Hospital DB Stats:\n");
		for(Map.Entry<String, ErrorHospitalStatistics> entry:messagesInErrorHospitalforAdapterMap.entrySet()){
			final String adapterclassdef = entry.getKey();
			final ErrorHospitalStatistics errorHospitalStatistics = entry.getValue();
			// One tab-separated line per adapter class: family, class definition, error count and
			// dependency count.
			sb.append("\tMessage Family: ").append(errorHospitalStatistics.getFamily());
			sb.append("\tAdapterClassDef: ").append(adapterclassdef);
			sb.append("\tError Count: ").append(errorHospitalStatistics.getErrorCount());
			sb.append("\tDependency Count: ").append(errorHospitalStatistics.getDependencyCount()).append("\n");
		}
		return sb.toString();
	}
}
