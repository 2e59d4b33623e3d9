package com.norvivan.rib.domain.hospital.bo;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.util.Date;

/**
 * getLocation joins the adapter class location and instance number as
 * "<adapterClassDefLocation>_<instanceNumber>", so setLocation takes the same form back. Attempt
 * counts are short, which caps them at 32767.
 */
public interface HospitalEntry {
    /** Version string for auto-updated CVS info. */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/bo/HospitalEntry.java,v 1.10 2010/04/30 21:03:01 jdoe Exp $";
    
    /**
     * @return messageNum
     */
    public long getMessageNum();

    /**
     * @param messageNum
     */
    public void setMessageNum(long messageNum);

    /**
     * @return location
     * 
     * This composite entity is comprised of AdapterClassDefLocation and
     * AdapterInstanceNumber
     */
    public String getLocation();

    /**
     * @param loc
     */
    public void setLocation(String loc);

    /**
     * @return getAdapterClassDefLocation
     */
    public String getAdapterClassDefLocation();

    /**
     * @param adpClassDefLoc
     */
    public void setAdapterClassDefLocation(String adpClassDefLoc);

    /**
     * @return inQueue
     */
    public boolean getInQueue();

    /**
     * @param inQueue
     */
    public void setInQueue(boolean inQueue);

    /**
     * @return attemptCount
     */
    public short getAttemptCount();

    /**
     * @param attemptCount
     */
    public void setAttemptCount(short attemptCount);

    /**
     * @return maxAttempts
     */
    public short getMaxAttempts();

    /**
     * @param maxAttempts
     */
    public void setMaxAttempts(short maxAttempts);

    /**
     * @return nextAttemptTime
     */
    public Date getNextAttemptTime();

    /**
     * @param nextAttempt
     */
    public void setNextAttemptTime(Date nextAttempt);

    /**
     * @return deletePending
     */
    public boolean getDeletePending();

    /**
     * @param deletePending
     */
    public void setDeletePending(boolean deletePending);

    /**
     * @return topicName
     */
    public String getTopicName();

    /**
     * @param topicName
     */
    public void setTopicName(String topicName);

    /**
     * @return jmsQueueId
     */
    public String getJmsQueueId();

    /**
     * @param jmsQueueId
     */
    public void setJmsQueueId(String jmsQueueId);

    /**
     * @return reason code
     */
    public String getReasonCode();

    /**
     * @param reasonCode
     */
    public void setReasonCode(String reasonCode);

    /**
     * @return ribMessage
     */
    public RibMessage getRibMessage();

    /**
     * @param ribMessage
     */
    public void setRibMessage(RibMessage ribMessage);

    /**
     * Redeclaring these adds no obligation, since Object already supplies them. HospitalEntryImpl
     * defines identity by messageNum alone.
     */
    public String toString();

    public boolean equals(Object o);

    public int hashCode();
}
