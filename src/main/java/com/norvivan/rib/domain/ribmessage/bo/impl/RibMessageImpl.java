/*
 * Holds one message as a JPA embeddable: scalar columns for its family, type, ids, publish time,
 * payload and custom data, plus three eagerly loaded child lists for routing infos, failures and
 * hospital refs. Setters and constructors normalise input: an empty custom flag becomes "F", the
 * hospital id text is kept as a Long, and the publish time is stored as a Date but read and
 * written as text with one fixed pattern. The list helpers create a missing list when adding, and
 * differ in how they treat null input and index positions. toXML writes the fields and each child,
 * in a fixed order, into a "<ribMessage>" element; toStringXML and marshal wrap it as indented
 * text or as compact UTF-8 bytes. The publish and property methods always throw.
 */
package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryBusinessObjectInterceptor;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibMessagesXMLTags;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage
 * 
 */
@Embeddable
public class RibMessageImpl extends HospitalEntryBusinessObjectInterceptor
    implements RibMessage {
    /** This variable holds the VERSION info of the class. */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageImpl.java,v 1.27 2010/05/25 19:52:54 jdoe Exp $";

    /** Date format of publish timestamps */
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS z";
    
    /** Formatter for publish timestamps */
    private final transient DateFormatter timestampFormat;

    /**
     * Required column of at most 25 characters; toXML writes it as an empty element when null.
     */
    @Column(name = "FAMILY", nullable = false, length = 25)
    private String family = null;

    @Column(name = "TYPE", nullable = false, length = 30)
    private String type = null;


    @Column(name = "ID", nullable = true, length = 255)
    private String businessObjectId;

    /**
     * Kept as a Long and never persisted; getHospitalID and setHospitalID convert it to and from
     * text.
     */
    @Transient
    private Long hospitalId;

    @Column(name = "RIB_MESSAGE_ID", nullable = true, length = 255)
    private String ribmessageID;
    
    /**
     * Single store for both the Date and the String views; getPublishTime formats it and
     * setPublishTime parses into it.
     */
    @Column(name = "PUBLISH_TIME", nullable = true, length = 7)
    @Temporal(TemporalType.TIMESTAMP)
    private Date publishTime;

    @Column(name = "MESSAGE_DATA", nullable = false)
    @Lob
    private String messageData;

    @Column(name = "CUSTOM_DATA", nullable = true)
    @Lob
    private String customData;

    /**
     * Every constructor and setCustomFlag leave this non-null, defaulting to "F", which suits the
     * non-null column.
     */
    @Column(name = "CUSTOM_FLAG", nullable = false, length = 1)
    private String customFlag;

    /**
     * Each child row maps back through its own hospitalEntryImpl property, and CascadeType.ALL
     * carries every JPA operation on this object down to the listed children.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, targetEntity = com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageRoutingInfoImpl.class, mappedBy = "hospitalEntryImpl")
    private List<RibMessageRoutingInfo> ribMessageRoutingInfos;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, targetEntity = com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageFailureImpl.class, mappedBy = "hospitalEntryImpl")
    private List<RibMessageFailure> ribMessageFailures;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, targetEntity = com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageHospitalRefImpl.class, mappedBy = "hospitalEntryImpl")
    private List<RibMessageHospitalRef> ribMessageHospitalRefs;

    /**
     * Not persisted and not written by toXML; only its own getter and setter use it.
     */
    @Transient
    private HospitalEntry hospitalEntry;

    /**
     * Not persisted and not written by toXML; the publish methods that take a topic throw instead
     * of reading it.
     */
    @Transient
    private String topic;
    
    /**
     * Filled from the channelNumber argument of the full constructor.
     */
    @Column(name = "THREAD_VALUE", nullable = false, length = 22)
    private BigDecimal threadValue;
    
    /**
     * Constructor.
     */
    public RibMessageImpl() {
        super();
        LOG.debug(VERSION_STR);
        // Each instance gets its own formatter, built from the fixed dateFormat pattern.
        this.timestampFormat = new DateFormatter(RibMessageImpl.dateFormat, false);
        // Defaults the flag so that a message built with this constructor still meets the non-null
        // column.
        this.customFlag = "F";
    }

    /**
     * Constructor that accepts the following:
     * 
     * @param family
     * @param type
     * @param businessObjectId
     * @param ribmessageID
     * @param publishTime
     * @param messageData
     * @param channelNumber
     * @param customData
     * @param customFlag
     * @param ribMessageRoutingInfos
     * @param ribMessageFailures
     * @param ribMessageHospitalRefs
     */
    public RibMessageImpl(final String family, final String type,
        final String businessObjectId, final String ribmessageID,
        final Date publishTime, final String messageData,
        BigDecimal channelNumber, final String customData, final String customFlag,
        final List<RibMessageRoutingInfo> ribMessageRoutingInfos,
        final List<RibMessageFailure> ribMessageFailures,
        final List<RibMessageHospitalRef> ribMessageHospitalRefs) {
        super();
        LOG.debug(VERSION_STR);
        this.timestampFormat = new DateFormatter(RibMessageImpl.dateFormat, false);
        // Gives the flag its default before any other field is set.
        this.customFlag = "F";
        this.family = family;
        this.type = type;
        this.businessObjectId = businessObjectId;
        this.ribmessageID = ribmessageID;
        this.publishTime = publishTime;
        this.messageData = messageData;
        // The channelNumber argument is stored as the thread value.
        this.threadValue = channelNumber;
        this.customData = customData;
        // Goes through the setter so that a null or empty argument becomes "F" instead of being
        // stored as given.
        setCustomFlag(customFlag);
        // The caller's lists are kept as they are, so later changes made through either reference
        // show up in both.
        this.ribMessageRoutingInfos = ribMessageRoutingInfos;
        this.ribMessageFailures = ribMessageFailures;
        this.ribMessageHospitalRefs = ribMessageHospitalRefs;
    }

    /**
     * Constructor that accepts the following:
     * 
     * @param family
     * @param type
     * @param messageData
     * @param customFlag
     * @param ribMessageRoutingInfos
     * @param ribMessageFailures
     * @param ribMessageHospitalRefs
     */
    public RibMessageImpl(String family, String type, String messageData,
        String customFlag, List<RibMessageRoutingInfo> ribMessageRoutingInfos,
        List<RibMessageFailure> ribMessageFailures,
        List<RibMessageHospitalRef> ribMessageHospitalRefs) {
        super();
        LOG.debug(VERSION_STR);
        this.timestampFormat = new DateFormatter(RibMessageImpl.dateFormat, false);
        this.customFlag = "F";
        this.family = family;
        this.type = type;
        // businessObjectId, ribmessageID, publishTime and threadValue stay null with this
        // constructor.
        this.messageData = messageData;
        setCustomFlag(customFlag);

        this.ribMessageRoutingInfos = ribMessageRoutingInfos;
        this.ribMessageFailures = ribMessageFailures;
        this.ribMessageHospitalRefs = ribMessageHospitalRefs;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getFamily()
     */
    public String getFamily() {
        return family;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setFamily(java.lang.String)
     */
    public void setFamily(final String family) {
        this.family = family;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getType()
     */
    public String getType() {
        return type;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setType(java.lang.String)
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRibmessageID()
     */
    public String getRibmessageID() {
        return ribmessageID;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRibmessageID(java.lang.String)
     */
    public void setRibmessageID(final String ribmessageID) {
        this.ribmessageID = ribmessageID;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getMessageData()
     */
    public String getMessageData() {
        return messageData;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setMessageData(java.lang.String)
     */
    public void setMessageData(final String messageData) {
        this.messageData = messageData;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getCustomData()
     */
    public String getCustomData() {
        return customData;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setCustomData(java.lang.String)
     */
    public void setCustomData(final String customData) {
        this.customData = customData;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#hasCustomData()
     */
    public boolean hasCustomData() {
        // An empty string counts as having custom data here, although toXML writes an empty string
        // and null the same way.
        return (customData != null);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getCustomFlag()
     */
    public String getCustomFlag() {
        return customFlag;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setCustomFlag(java.lang.String)
     */
    public void setCustomFlag(String customFlag) {
        // Only null and "" are replaced; a blank value such as " " is stored unchanged.
        if ("".equals(customFlag) || customFlag == null) {
            // this sets default value
            customFlag = "F";
        }
        this.customFlag = customFlag;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getHospitalID()
     */
    public String getHospitalID() {
        // Converts the stored Long back to text, for example 42L becomes "42"; with no id set it
        // returns null.
        String retValue = null;
        if (hospitalId != null) {
            retValue = hospitalId.toString();
        }
        
        return retValue;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setHospitalID(java.lang.String)
     */
    public void setHospitalID(String hospitalID) {
        if ((hospitalID != null) && !("".equals(hospitalID))) {
            // Long parsing throws NumberFormatException on non-numeric text, including text with
            // surrounding spaces such as " 42"; null or "" clears the id.
            this.hospitalId = new Long(hospitalID);
        } else {
            // no id given
            this.hospitalId = null;
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#hasHospitalID()
     */
    public boolean hasHospitalID() {
        // True exactly when a numeric hospital id has been set.
        return (getHospitalID() != null);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getTopic()
     */
    public String getTopic() {
        return this.topic;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setTopic(java.lang.String)
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setBusinessObjectId(java.lang.String)
     */
    public void setBusinessObjectId(String id) {
        // A null or empty id is ignored and the previous value is kept, so this setter cannot
        // clear the id.
        if ((id != null) && !("".equals(id))) {
            this.businessObjectId = id;
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getBusinessObjectId()
     */
    public String getBusinessObjectId() {
        return businessObjectId;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getPublishDate()
     */
    public Date getPublishDate() {
        return publishTime;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setPublishDate()
     */
    public void setPublishDate(Date publishTime) {
        // The String setter setPublishTime parses its text and then lands here, so both views stay
        // in step.
        this.publishTime = publishTime;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getPublishTime()
     */
    public String getPublishTime() {
        if (getPublishDate() != null) {
          // Formats through the instance formatter with the "yyyy-MM-dd HH:mm:ss.SSS z" pattern;
          // with no date set the method returns null.
          return timestampFormat.format(getPublishDate());
        }
        return null;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setPublishTime()
     */
    public void setPublishTime(String publishTime) {
        // A null string clears the date. When the parse returns null, a RuntimeException carrying
        // the input and the pattern is thrown. When it throws ParseException, the stack trace is
        // printed and the earlier date is kept, because setPublishDate is never reached.
        try {
            Date localDate = null;

            if( publishTime != null ) {
              localDate = timestampFormat.parse(publishTime);
              if (localDate == null) {
                throw new RuntimeException("Error: Unable to parse "
                    + publishTime +
                    " to Date format " + RibMessageImpl.dateFormat);
              }
            }

            setPublishDate(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRibMessageRoutingInfos()
     */
    public List<RibMessageRoutingInfo> getRibMessageRoutingInfos() {
        return this.ribMessageRoutingInfos;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRibMessageRoutingInfos(List)
     */
    public void setRibMessageRoutingInfos(
        List<RibMessageRoutingInfo> ribMessageRoutingInfos) {
        this.ribMessageRoutingInfos = ribMessageRoutingInfos;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRoutingInfo(int)
     */
    public RibMessageRoutingInfo getRoutingInfo(int index) {
        // Does not check for null; a missing list or an index out of range throws from the list
        // itself.
        return ribMessageRoutingInfos.get(index);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRoutingInfo()
     */
    public RibMessageRoutingInfo[] getRoutingInfo() {
        if (ribMessageRoutingInfos != null) {
            // The array's runtime type is the Impl class, so toArray throws ArrayStoreException if
            // any element is a different RibMessageRoutingInfo implementation.
            RibMessageRoutingInfoImpl[] tmp = new RibMessageRoutingInfoImpl[ribMessageRoutingInfos.size()];
            ribMessageRoutingInfos.toArray(tmp);
            return tmp;
        }
        // A missing list yields an empty array rather than null, so callers can loop over the
        // result directly.
        return new RibMessageRoutingInfo[0];
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRoutingInfo(RibMessageRoutingInfo[])
     */
    public void setRoutingInfo(RibMessageRoutingInfo[] routingInfos) {
        // A null array sets the list to null, whereas setFailure leaves an empty list in the same
        // case.
        if (routingInfos == null) {
            ribMessageRoutingInfos = null;
            return;
        }

        if (ribMessageRoutingInfos == null) {
            ribMessageRoutingInfos = new ArrayList<RibMessageRoutingInfo>();
        } else {
            // The existing list object is cleared in place, so a reference obtained earlier from
            // getRibMessageRoutingInfos sees the replacement.
            ribMessageRoutingInfos.clear();
        }
        for (int i = 0; (i < routingInfos.length); i++) {

            // Only a warning is logged here; it does not stop the loop. A null element in the
            // array throws NullPointerException on getName().
            if (((routingInfos[i].getName() == null) || (routingInfos[i]
                .getName().trim().length() <= 0))
                || ((routingInfos[i].getValue() == null) || (routingInfos[i]
                    .getValue().trim().length() <= 0))) {
                LOG.warn("Cannot add the routingInfo as the (name or value) is empty");
            }

            // Holds exactly when the warning above did not fire. For example, name "store" with
            // value " " is logged and dropped, while name "store" with value "12" is added.
            if (((routingInfos[i].getName() != null) && (routingInfos[i]
                .getName().trim().length() > 0))
                && ((routingInfos[i].getValue() != null) && (routingInfos[i]
                    .getValue().trim().length() > 0))) {
                // Entries are shared with the caller's array, not copied.
                ribMessageRoutingInfos.add(routingInfos[i]);
            }
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#countRoutingInfo()
     */
    public int countRoutingInfo() {
        // Treats a missing list as zero entries, which lets toXML loop without a null check.
        if (ribMessageRoutingInfos == null) {
            return 0;
        }
        return ribMessageRoutingInfos.size();
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#removeRoutingInfo(int)
     */
    public void removeRoutingInfo(int index) {
        // Throws when the list is null or the index is out of range; nothing is created here.
        ribMessageRoutingInfos.remove(index);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addRoutingInfo(com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo)
     */
    public void addRoutingInfo(RibMessageRoutingInfo routingInfo) {
        if (ribMessageRoutingInfos == null) {
            ribMessageRoutingInfos = new ArrayList<RibMessageRoutingInfo>();
        }
        // Unlike setRoutingInfo, this adds entries without checking names or values, and accepts
        // null.
        ribMessageRoutingInfos.add(routingInfo);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRoutingInfo(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo)
     */
    public void setRoutingInfo(int index, RibMessageRoutingInfo routingInfo) {
        if (ribMessageRoutingInfos == null) {
            ribMessageRoutingInfos = new ArrayList<RibMessageRoutingInfo>();
        }
        // set only replaces an existing position, so on a newly created empty list any index, even
        // 0, throws IndexOutOfBoundsException.
        ribMessageRoutingInfos.set(index, routingInfo);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addRoutingInfo(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo)
     */
    public void addRoutingInfo(int index, RibMessageRoutingInfo routingInfo) {
        // Inserts at index, shifting later elements; the list is created when none exists.
        if (ribMessageRoutingInfos == null) {
            ribMessageRoutingInfos = new ArrayList<RibMessageRoutingInfo>();
        }
        ribMessageRoutingInfos.add(index, routingInfo);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#clearRoutingInfo()
     */
    public void clearRoutingInfo() {
        if (ribMessageRoutingInfos != null) {
            ribMessageRoutingInfos.clear();
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRibMessageFailures()
     */
    public List<RibMessageFailure> getRibMessageFailures() {
        return this.ribMessageFailures;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRibMessageFailures(List)
     */
    public void setRibMessageFailures(List<RibMessageFailure> ribMessageFailures) {
        this.ribMessageFailures = ribMessageFailures;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getFailure(int)
     */
    public RibMessageFailure getFailure(int index) {
        if (ribMessageFailures != null) {
            // Returns null when the list is missing, unlike getRoutingInfo(int). The cast throws
            // ClassCastException for any implementation other than RibMessageFailureImpl.
            return (RibMessageFailureImpl) ribMessageFailures.get(index);
        } 
        return null;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getFailure()
     */
    public RibMessageFailure[] getFailure() {

        if (ribMessageFailures != null) {
            // Elements must be RibMessageFailureImpl instances, or toArray throws
            // ArrayStoreException.
            RibMessageFailureImpl[] tmp = new RibMessageFailureImpl[ribMessageFailures.size()];
            ribMessageFailures.toArray(tmp);
            return tmp;
        }
        return new RibMessageFailure[0];
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setFailure(com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure[])
     */
    public void setFailure(RibMessageFailure[] failures) {
        // Always leaves a list behind: a null array produces an empty list rather than a null one.
        if (ribMessageFailures == null) {
            ribMessageFailures = new ArrayList<RibMessageFailure>();
        } else {
            ribMessageFailures.clear();
        }
        // The null check sits in the loop condition, so a null array adds nothing after the clear
        // above.
        for (int i = 0; (failures != null) && (i < failures.length); i++) {
            ribMessageFailures.add(failures[i]);
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#countFailure()
     */
    public int countFailure() {
        if (ribMessageFailures == null) {
            return 0;
        }
        return ribMessageFailures.size();
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#removeFailure(int)
     */
    public void removeFailure(int index) {
        ribMessageFailures.remove(index);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addFailure(com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure)
     */
    public void addFailure(RibMessageFailure failure) {
        if (ribMessageFailures == null) {
            ribMessageFailures = new ArrayList<RibMessageFailure>();
        }
        ribMessageFailures.add(failure);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setFailure(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure)
     */
    public void setFailure(int index, RibMessageFailure failure) {
        if (ribMessageFailures == null) {
            ribMessageFailures = new ArrayList<RibMessageFailure>();
        }
        // make space if necessary
        if (index == ribMessageFailures.size()) {
            // An index equal to the size appends. With two failures, index 2 appends, index 1
            // replaces, and index 3 throws IndexOutOfBoundsException from set.
            addFailure(failure);
        } else {
            ribMessageFailures.set(index, failure);
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addFailure(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure)
     */
    public void addFailure(int index, RibMessageFailure failure) {
        // Delegates to setFailure, so this replaces the element at the index rather than
        // inserting: with three failures, index 1 overwrites and the size stays three.
        setFailure(index, failure);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#clearFailure()
     */
    public void clearFailure() {
        if (ribMessageFailures != null) {
            ribMessageFailures.clear();
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getRibMessageHospitalRefs()
     */
    public List<RibMessageHospitalRef> getRibMessageHospitalRefs() {
        return this.ribMessageHospitalRefs;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setRibMessageHospitalRefs(java.util.List)
     */
    public void setRibMessageHospitalRefs(
        List<RibMessageHospitalRef> ribMessageHospitalRefs) {
        this.ribMessageHospitalRefs = ribMessageHospitalRefs;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getHospitalRef(int)
     */
    public RibMessageHospitalRef getHospitalRef(int index) {
        // Has no null check; the cast throws ClassCastException for any implementation other than
        // RibMessageHospitalRefImpl.
        return (RibMessageHospitalRefImpl) ribMessageHospitalRefs.get(index);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getHospitalRef()
     */
    public RibMessageHospitalRef[] getHospitalRef() {
        if (ribMessageHospitalRefs != null) {
            // Elements must be RibMessageHospitalRefImpl instances, or toArray throws
            // ArrayStoreException.
            RibMessageHospitalRefImpl[] tmp = new RibMessageHospitalRefImpl[ribMessageHospitalRefs.size()];
            ribMessageHospitalRefs.toArray(tmp);
            return tmp;
        }
        return new RibMessageHospitalRef[0];
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setHospitalRef(com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef[])
     */
    public void setHospitalRef(RibMessageHospitalRef[] hospitalRefs) {
        // The list is cleared before the array is read, so if the array is null the loop below
        // throws NullPointerException with the list already emptied.
        if (ribMessageHospitalRefs == null) {
            ribMessageHospitalRefs = new ArrayList<RibMessageHospitalRef>();
        } else {
            ribMessageHospitalRefs.clear();
        }
        for (int i = 0; (i < hospitalRefs.length); i++) {
            ribMessageHospitalRefs.add(hospitalRefs[i]);
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#countHospitalRef()
     */
    public int countHospitalRef() {
        if (ribMessageHospitalRefs == null) {
            return 0;
        }
        return ribMessageHospitalRefs.size();
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#removeHospitalRef(int)
     */
    public void removeHospitalRef(int index) {
        ribMessageHospitalRefs.remove(index);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addHospitalRef(com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef)
     */
    public void addHospitalRef(RibMessageHospitalRef hospitalRef) {
        if (ribMessageHospitalRefs == null) {
            ribMessageHospitalRefs = new ArrayList<RibMessageHospitalRef>();
        }
        ribMessageHospitalRefs.add(hospitalRef);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setHospitalRef(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef)
     */
    public void setHospitalRef(int index, RibMessageHospitalRef hospitalRef) {
        if (ribMessageHospitalRefs == null) {
            ribMessageHospitalRefs = new ArrayList<RibMessageHospitalRef>();
        }
        // As with routing infos, set on a newly created empty list throws for every index.
        ribMessageHospitalRefs.set(index, hospitalRef);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#addHospitalRef(int,
     *      com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef)
     */
    public void addHospitalRef(int index, RibMessageHospitalRef hospitalRef) {
        // Inserts at index, shifting later elements; the list is created when none exists.
        if (ribMessageHospitalRefs == null) {
            ribMessageHospitalRefs = new ArrayList<RibMessageHospitalRef>();
        }
        ribMessageHospitalRefs.add(index, hospitalRef);
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#clearHospitalRef()
     */
    public void clearHospitalRef() {
        if (ribMessageHospitalRefs != null) {
            ribMessageHospitalRefs.clear();
        }
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setHospitalEntry(com.norvivan.rib.domain.hospital.bo.HospitalEntry)
     */
    public void setHospitalEntry(HospitalEntry hospitalEntry) {
        this.hospitalEntry = hospitalEntry;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getHospitalEntry()
     */
    public HospitalEntry getHospitalEntry() {
        return this.hospitalEntry;
    }

    /**
     * Overrides toString() method and calls the ToStringBuilder class.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // No fields are appended, so the result carries only the class name and identity hash, not
        // the message content; toStringXML shows the content.
        return new ToStringBuilder(this).toString();
    }

    /**
     * Generates and returns a String representation of this object. It outputs
     * "<ribMessage>" in legacy format.
     * 
     * @return a String containing the XML representation of this object.
     */
    public String toStringXML() {
        // Sizes the buffer to 1000 plus both payload lengths, with null counted as 0; for example,
        // 5000 characters of message data and null custom data give 6000. The buffer still grows
        // if escaping makes the text longer.
        StringBuffer s = new StringBuffer(1000 + checkNull(getMessageData())
            .length()
            + checkNull(getCustomData()).length());
        // An empty indent selects multi-line output starting at column zero, whereas marshal
        // passes null to get a single compact line.
        toXML(s, "");
        return s.toString();
    }

    /**
     * Creates an XML representation of the RibMessageImpl object in the provided
     * StringBuffer.
     */
    public void toXML(StringBuffer s, String indentString) {
        // A null indentString makes every separator empty, so everything lands on one line;
        // otherwise child elements sit two spaces deeper, for example "" becomes "  ".
        String indent, indent2, nl, nlAndIndent;

        // Support indentation
        if (indentString == null) {
            indent = indent2 = nl = nlAndIndent = "";
        } else {
            indent = indentString;
            indent2 = "  " + indent;
            nlAndIndent = "\n" + indent2;
            nl = "\n";
            // The opening tag is indented only in the multi-line mode.
            s.append(indent);
        }

        s.append("<ribMessage>");
        s.append(nlAndIndent);
        s.append("<family>");
        s.append(checkNull(getFamily()));
        s.append("</family>");
        s.append(nlAndIndent);
        s.append("<type>");
        s.append(checkNull(getType()));
        s.append("</type>");
        // The id element is left out entirely when unset, whereas the other scalar elements are
        // written empty.
        if (businessObjectId != null) {
          s.append(nlAndIndent);
          s.append("<id>");
          s.append(getBusinessObjectId());
          s.append("</id>");
        }
        s.append(nlAndIndent);
        s.append("<ribmessageID>");
        s.append(checkNull(getRibmessageID()));
        s.append("</ribmessageID>");

        s.append(nl);
        // Routing infos follow ribmessageID, each written at indent2, or with null so that compact
        // mode carries through to them.
        final int nmbrRoutingInfo = countRoutingInfo();
        for (int n = 0; (n < nmbrRoutingInfo); n++) {
            (getRoutingInfo(n)).toXML(s, indentString == null ? null : indent2);
        }

        // Written at indent2 straight after the routing info children, without a newline of its
        // own.
        s.append(indent2);
        s.append("<publishTime>");
        if (getPublishDate() != null) {
          // Built from the same pattern as the instance field, so the text matches what
          // getPublishTime returns.
          DateFormatter timestampFormat =
                  new DateFormatter(RibMessageImpl.dateFormat, false);
          s.append(timestampFormat.format(getPublishDate()));
        }
        s.append("</publishTime>");

        final String hospitalID = getHospitalID();
        // The hospitalID element is left out when no id is set; a set id is the text of a Long, so
        // it is never blank.
        if (hospitalID != null && hospitalID.trim().length() > 0) {
          s.append(nlAndIndent);
          s.append("<hospitalID>");
          s.append(checkNull(getHospitalID()));
          s.append("</hospitalID>");
        }
        s.append(nl);
        final int nmbrFailure = countFailure();
        // Failures come after publishTime and hospitalID, at the same child indent.
        for (int n = 0; (n < nmbrFailure); n++) {
            (getFailure(n)).toXML(s, indentString == null ? null : indent2);
        }

        s.append(indent);
        s.append("<messageData>");
        final String msgData = getMessageData();
        if ((msgData != null) && (msgData.length() > 0)) {
            // Both payloads pass through RibMessagesXMLTags.charReplace before they are appended;
            // null or empty text gives an empty element.
            s.append(RibMessagesXMLTags.charReplace(msgData));
        }
        s.append("</messageData>");
        s.append(nlAndIndent);
        s.append("<customData>");
        final String custData = getCustomData();
        if ((custData != null) && (custData.length() > 0)) {
            s.append(RibMessagesXMLTags.charReplace(custData));
        }
        s.append("</customData>");
        s.append(nlAndIndent);

        s.append("<customFlag>");
        // checkNull keeps the element present even if the flag were null.
        s.append(checkNull(getCustomFlag()));
        s.append("</customFlag>");
        s.append(nl);

        final int nmbrHospitalRef = countHospitalRef();
        // Hospital refs are written last, just before the closing tag.
        for (int n = 0; (n < nmbrHospitalRef); n++) {
            (getHospitalRef(n))
                .toXML(s, indentString == null ? null : indent2);
        }

        s.append(indent);
        s.append("</ribMessage>");

        s.append(nl);
    } // end toXML

    /**
     * Support method to handle null object
     * 
     * @param val
     * @return
     */
    private Object checkNull(Object val) {
        // Null becomes "", so every element that uses this always has text content.
        if (val != null) {
            return val;
        }
        return "";
    }

    /**
     * Support method to handle null string
     * 
     * @param val
     * @return
     */
    private String checkNull(String val) {
        // The cast holds because the Object overload returns either the given String or the
        // literal "".
        return (String) checkNull((Object) val);
    }

    /**
     * Marshal the current instance of this object to XML and creates an
     * array of bytes from the XML data String.
     * 
     * @return byte[] representing this object.
     */
    public byte[] marshal() {
        StringBuffer s = new StringBuffer();
        // A null indent gives the compact, single-line form before it is encoded to bytes.
        toXML(s, null);
        String xml = s.toString();

        try {
            return xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 Encoding is unlikely to ever be
            // missing in an JVM implementation
            throw new RuntimeException("UTF-8 Encoding unsupported");
        }
    }

    /**
     * publish isn't supported on a plain RibMessage object.
     * 
     * @throws UnsupportedOperationException
     *             if this method is accessed in this class.
     */
    public void publish() {
        throw new UnsupportedOperationException(
            "This method: publish() is not implemented in RibMessageImpl()");
    }

    /**
     * publish to a topic isn't supported on a plain RibMessage object.
     * 
     * @throws UnsupportedOperationException
     *             if this method is accessed in this class.
     */
    public void publish(String topic) {
        throw new UnsupportedOperationException(
            "This method: publish(String topic) is not implemented in RibMessageImpl()");
    }

    /**
     * writeProperty isn't supported on a plain RibMessage object.
     * 
     * @throws UnsupportedOperationException
     *             if this method is accessed in this class.
     */
    public void writeProperty(String name, String value) {
        throw new UnsupportedOperationException(
            "This method: writeProperty(String, String) is not implemented in RibMessageImpl()");
    }

    /**
     * readProperty isn't supported on a plain RibMessage object.
     * 
     * @throws UnsupportedOperationException
     *             if this method is accessed in this class.
     */
    public String readProperty(String name) {
        throw new UnsupportedOperationException(
            "This method: readProperty(String) is not implemented in RibMessageImpl()");
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#getFailureTime(com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure)
     */
    public Date getFailureTime(RibMessageFailure failure) {
        // A null failure gives a null time instead of throwing.
        Date failDate = null;
        if (failure != null) {
            failDate = failure.getFailureTime();
        }
        return failDate;
    }

    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessage#setFailureTime(com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure,
     *      java.util.Date)
     */
    public void setFailureTime(RibMessageFailure f, Date timestamp) {
        // Unlike getFailureTime, a null failure throws NullPointerException here.
        f.setFailureTime(timestamp);
    }
    
	/**
	 * Overwrites any existing id with one that RibMessageUtil builds from the adaptor instance of
	 * the current RibContext's JMS location; it depends on a current context being available when
	 * it is called.
	 */
	public void generateRibMessageId() {
		final RibContext ribContext = RibContextFactory
				.getCurrentRibContext();
		setRibmessageID(RibMessageUtil.generateRibmessageID(ribContext
				.getJmsLocation().getAdaptorInstance()));
	}

	@Override
	public BigDecimal getThreadValue() {
		// Returns the value that the full constructor received as channelNumber, or whatever
		// setThreadValue stored last.
		return threadValue;
	}

	@Override
	public void setThreadValue(final BigDecimal threadValue) {
		this.threadValue = threadValue;
	}
}
