/*
 * JPA entity over the RIB_MESSAGE table holding one hospital entry. Each row carries retry state
 * (queue flag, attempt counts, next attempt time, delete flag), routing data (topic, JMS queue id,
 * reason code) and an embedded RIB message. The location string is not stored whole: setLocation
 * checks it against adapterInstancePattern, splits off the trailing instance number and keeps the
 * two parts in separate columns, and getLocation joins them again. setRibMessage links the
 * embedded message back to this entry, and equality and hashing rest only on the
 * sequence-generated message number.
 */
package com.norvivan.rib.domain.hospital.bo.impl;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Extends the interceptor base, so each entry carries the saved flag that onSave and onLoad set.
 */
@Entity
@Table(name = "RIB_MESSAGE")
public class HospitalEntryImpl extends HospitalEntryBusinessObjectInterceptor
        implements Serializable, HospitalEntry {
    private static final long serialVersionUID = 1L;

    /** Version string for auto-updated CVS info. */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/bo/impl/HospitalEntryImpl.java,v 1.12 2010/04/29 16:49:56 asmith Exp $";
    
    /**
     * Primary key drawn from RIB_MESSAGE_SEQ. allocationSize 1 makes each new row take the next
     * sequence value rather than one from a prefetched block. Until it is persisted or set by
     * hand, the field holds 0.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RIB_MESSAGE_SEQ_GENERATOR")
    @SequenceGenerator(
        name = "RIB_MESSAGE_SEQ_GENERATOR", 
        sequenceName = "RIB_MESSAGE_SEQ", 
        allocationSize = 1
    )    
    @Column(name = "MESSAGE_NUM", nullable = false)
    private long messageNum;

    /**
     * Location with the trailing instance number removed; abc-def1_Order_sub_12 is stored as
     * abc-def1_Order_sub. getLocation returns null whenever this is null.
     */
    @Column(name = "ADAPTER_CLASS_LOCATION", nullable = false, length=60)
    private String adapterClassDefLocation;
    
    /**
     * Numeric suffix split off by setLocation; 0 when the location is null.
     */
    @Column(name = "ADAPTER_INSTANCE_NUMBER", nullable = false, length=4)
    private short adapterInstanceNumber;
    
    @Column(name = "IN_QUEUE", nullable = false, length=1)
    private boolean inQueue;
    
    @Column(name = "ATTEMPT_COUNT", nullable = false, length=4)
    private short attemptCount;
    
    @Column(name = "MAX_ATTEMPTS", nullable = false, length=4)
    private short maxAttempts;
    
    /**
     * Only the ten-argument constructor or setNextAttemptTime fill this, so entries from the
     * seven-argument constructor start with null.
     */
    @Column(name = "NEXT_ATTEMPT_TIME", nullable = true, length=7)
    @Temporal (TemporalType.TIMESTAMP)
    private Date nextAttemptTime;
    
    @Column(name = "DELETE_PENDING", nullable = false, length=1)
    private boolean deletePending;

    @Column(name = "TOPIC_NAME", nullable = true, length=255)
    private String topicName;

    @Column(name = "JMS_QUEUE_ID", nullable = true, length=255)
    private String jmsQueueId;
    
    @Column(name = "REASON_CODE", nullable = false, length=10)
    private String reasonCode;
    
    /**
     * Holds the string last given to setLocation but is not persisted. getLocation rebuilds its
     * result from the two columns above and does not read this field.
     */
    @Transient
    private String location; // This is AdapterClassDefLocation_AdapterInstanceNumber
    
    /**
     * The message's mapped columns live in this same row; setRibMessage gives it a back-reference
     * to this entry.
     */
    @Embedded
    private RibMessageImpl ribMessageImpl;
    
    /**
     * The pattern wants letters, a hyphen, letters or digits, then underscore-separated letters,
     * letters and an instance number with no leading zero. abc-def1_Order_sub_12 matches;
     * abc-def1_Order_sub_012 and abc_Order_sub_1 do not.
     */
    private static final Pattern adapterInstancePattern = 
        Pattern.compile("([a-zA-Z])+-([a-zA-Z0-9])+_([a-zA-Z])+_([a-zA-Z])+_([1-9]\\d*)");
    
    /**
     * This constructor is provided in order to support persistence
     * 
     * @see com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory
     */
    public HospitalEntryImpl() {
        // Sets nothing; the persistence provider or later setter calls fill the fields.
        LOG.debug(VERSION_STR);
    }

    /**
     * Fully initializing constructor for HospitalEntryImpl
     * 
     * @param location
     * @param inQueue
     * @param attemptCount
     * @param maxAttempts
     * @param nextAttemptTime
     * @param deletePending
     * @param topicName
     * @param jmsQueueId
     * @param reasonCode
     * @param ribMessage
     */
    public HospitalEntryImpl(String location, boolean inQueue,
            short attemptCount, short maxAttempts, Date nextAttemptTime,
            boolean deletePending, String topicName, String jmsQueueId,
            String reasonCode, RibMessage ribMessage) {
        LOG.debug(VERSION_STR);
        // setLocation runs first and may throw IllegalArgumentException, so a malformed location
        // stops construction before any other field is set.
        setLocation(location);
        this.inQueue = inQueue;
        this.attemptCount = attemptCount;
        this.maxAttempts = maxAttempts;
        this.nextAttemptTime = nextAttemptTime;
        this.deletePending = deletePending;
        this.topicName = topicName;
        this.jmsQueueId = jmsQueueId;
        this.reasonCode = reasonCode;
        // This goes through setRibMessage rather than a plain field assignment, so the message
        // also gets its back-reference to this entry.
        setRibMessage(ribMessage);
    }

    /**
     * No nextAttemptTime/topicName/jmsQueueId
     * 
     * @param location
     * @param inQueue
     * @param attemptCount
     * @param maxAttempts
     * @param deletePending
     * @param reasonCode
     * @param ribMessage
     */
    public HospitalEntryImpl(String location, boolean inQueue,
            short attemptCount, short maxAttempts, boolean deletePending,
            String reasonCode, RibMessage ribMessage) {
        // Same as the fuller constructor, but nextAttemptTime, topicName and jmsQueueId stay null.
        LOG.debug(VERSION_STR);
        setLocation(location);
        this.inQueue = inQueue;
        this.attemptCount = attemptCount;
        this.maxAttempts = maxAttempts;
        this.deletePending = deletePending;
        this.reasonCode = reasonCode;
        setRibMessage(ribMessage);
    }

    /**
     *
     * @return messageNum
     */
    public long getMessageNum() {
        return this.messageNum;
    }

    /**
     * @param messageNum
     */
    public void setMessageNum(long messageNum) {
        this.messageNum = messageNum;
    }

    /**
     * @return location
     * 
     * This composite entity is comprised of AdapterClassDefLocation and
     * AdapterInstanceNumber
     */
    public String getLocation() {
        // Rebuilt on every call from the two columns: abc-def1_Order_sub and 12 give
        // abc-def1_Order_sub_12. When the class-def location is null, the result is null whatever
        // the instance number.
        String retValue = null;

        if (getAdapterClassDefLocation() != null) {
            retValue = getAdapterClassDefLocation() + "_"
                    + getAdapterInstanceNumber();
        }

        return retValue;
    }

    /**
     * @return getAdapterClassDefLocation
     */
    public String getAdapterClassDefLocation() {
        return this.adapterClassDefLocation;
    }

    /**
     * @param adpClassDefLoc
     */
    public void setAdapterClassDefLocation(String adpClassDefLoc) {
        this.adapterClassDefLocation = adpClassDefLoc;
    }

    /*
     * Convenience method for setting the location string
     * 
     * @see com.norvivan.rib.domain.hospital.bo.HospitalEntry#setLocation(java.lang.String)
     */

    /**
     * @param location
     * @exception IllegalArgumentException
     *                if( location != null )&& !(testAdapetClassDefLocationFormat(
     *                location) )
     * @post Upon success, getAdapterClassDefLocation will return an abbreviated
     *       location & getAdapterInstanceNumber will correspond the
     *       instanceNumber from the location string.
     */
    public void setLocation(String location) throws IllegalArgumentException {
        // Null skips validation and clears both parts, with the instance number reset to 0.
        if (location == null) {
            setAdapterClassDefLocation(null);
            setAdapterInstanceNumber((short) 0);
        }
        else if (testAdapetClassDefLocationFormat(location)) {
            // This removes an underscore followed by a number with no leading zero. The pattern
            // allows that sequence only at the end, so abc-def1_Order_sub_12 becomes
            // abc-def1_Order_sub.
            String s = location.replaceAll("_([1-9]\\d*)", "");
            setAdapterClassDefLocation(s);
            setAdapterInstanceNumber(getInstanceNumberFromAdapterInstance(location));
        }

        // Reached only for null or matching input, because a failed check throws before this line.
        this.location = location;
    }

    /**
     * @param location
     * @return a boolean value indicating if the adapterInstance param is
     *         correctly formatted or not.
     * @throws IllegalArgumentException
     *             if the parameter does not match:
     *             <tt>([a-zA-Z])+-([a-zA-Z0-9])+_([a-zA-Z])+_([a-zA-Z])+_([1-9]\d*)</tt>
     *             .
     */
    private boolean testAdapetClassDefLocationFormat(String location) {
        // Never yields false: a match returns true and a mismatch logs and throws, so the boolean
        // only ever signals success.
        boolean retValue = true;

        Matcher matcher = adapterInstancePattern.matcher(location);

        if (!(retValue = matcher.matches())) {
            String eMsg = "AdapterClassDefLocation("
                    + location
                    + ") must follow the pattern "
                    + "<rib-app>_<Family>_{pub|sub|tafr}_{instanceNumber}.";

            LOG.error(eMsg);

            throw new IllegalArgumentException(eMsg);
        }

        return retValue;
    }

    /**
     * 
     * @param adpInstance
     * @return Generate Instance number from the adaper location. instance
     *         number is expected as the numbers in end of the adapter instance
     *         format : <app_name>_<family>_<pattern>_<instance number>
     */
    private short getInstanceNumberFromAdapterInstance(String adpInstance) {
        // Strips the suffix, takes the original from the stripped length onward, then drops the
        // underscore. For abc-def1_Order_sub_12 the stripped length is 18, which gives _12 and
        // then 12. The pattern sets no upper bound on the digits, so a suffix above 32767 makes
        // parseShort throw NumberFormatException.
        String s = adpInstance.replaceAll("_([1-9]\\d*)", "");
        s = adpInstance.substring(s.length());
        s = s.replaceAll("_", "");
        return Short.parseShort(s);
    }

    /**
     * @return inQueue
     */
    public boolean getInQueue() {
        return this.inQueue;
    }

    /**
     * @param inQueue
     */
    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }

    /**
     * @return attemptCount
     */
    public short getAttemptCount() {
        return this.attemptCount;
    }

    /**
     * @param attemptCount
     */
    public void setAttemptCount(short attemptCount) {
        this.attemptCount = attemptCount;
    }

    /**
     * @return maxAttempts
     */
    public short getMaxAttempts() {
        return this.maxAttempts;
    }

    /**
     * @param maxAttempts
     */
    public void setMaxAttempts(short maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * @return nextAttemptTime
     */
    public Date getNextAttemptTime() {
        return this.nextAttemptTime;
    }

    /**
     * @param nextAttemptTime
     */
    public void setNextAttemptTime(Date nextAttemptTime) {
        this.nextAttemptTime = nextAttemptTime;
    }

    /**
     * @return deletePending
     */
    public boolean getDeletePending() {
        return this.deletePending;
    }

    /**
     * @param deletePending
     */
    public void setDeletePending(boolean deletePending) {
        this.deletePending = deletePending;
    }

    /**
     * @return topicName
     */
    public String getTopicName() {
        return this.topicName;
    }

    /**
     * @param topicName
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * @return jmsQueueId
     */
    public String getJmsQueueId() {
        return this.jmsQueueId;
    }

    /**
     * @param jmsQueueId
     */
    public void setJmsQueueId(String jmsQueueId) {
        this.jmsQueueId = jmsQueueId;
    }

    /**
     * @return reasonCode
     */
    public String getReasonCode() {
        return this.reasonCode;
    }

    /**
     * @param reasonCode
     */
    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * @return ribMessage
     */
    public RibMessage getRibMessage() {
        return this.ribMessageImpl;
    }

    /**
     * @param ribMessage
     */
    public void setRibMessage(RibMessage ribMessage) {
        // The cast accepts only RibMessageImpl; any other RibMessage fails with
        // ClassCastException. Null clears the embedded message and leaves the old message's
        // back-reference as it was.
        this.ribMessageImpl = (RibMessageImpl) ribMessage;
        if (this.ribMessageImpl != null) {
            this.ribMessageImpl.setHospitalEntry(this);
        }
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Shows only messageNum; the embedded message and all other fields are left out.
        return new ToStringBuilder(this).append("messageNum", getMessageNum())
                .toString();
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) {
        // Equality rests on messageNum alone, matching hashCode. Two entries not yet given a
        // number both hold 0 and so compare equal. A null argument fails the instanceof check and
        // returns false.
        if (!(other instanceof HospitalEntryImpl)) {
            return false;
        }
        HospitalEntryImpl castOther = (HospitalEntryImpl) other;
        return new EqualsBuilder().append(this.getMessageNum(),
                castOther.getMessageNum()).isEquals();
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder().append(getMessageNum()).toHashCode();
    }

    /**
     * @param instanceNum
     */
    public void setAdapterInstanceNumber(short instanceNum) {
        // Changes the number getLocation appends, but does not update the transient location field
        // and does not check the value against the pattern.
        this.adapterInstanceNumber = instanceNum;
    } 

    /**
     * @return adapterInstanceNumber
     */
    public short getAdapterInstanceNumber() {
        return this.adapterInstanceNumber;
    }
}
