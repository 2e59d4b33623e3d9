/*
 * Declares the message node that the publishing service validates and hands to JMS. It carries
 * family, type and payload data, plus publish date and time, custom data and flag, a hospital ID
 * and topic, and a BigDecimal thread value. It also carries three child collections: routing
 * infos, failures and hospital references. Each collection can be reached as a List or through
 * count, add, insert, set, remove and clear methods with index and array accessors. A node can
 * render itself as XML, marshal itself to bytes, read and write named properties, and publish
 * itself.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 *
 * RibMessage
 *
 */
public interface RibMessage {

    static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessage.java,v 1.9 2010/04/30 21:03:00 jdoe Exp $";


    /**
     * Charset name for implementations; ISO-8859-1 maps each character to a single byte, so
     * characters above U+00FF have no encoding in it.
     */
    static final String ENCODING_TYPE = "ISO-8859-1";

    /**
     * The publishing service throws a validation exception when the family is null or empty. It
     * also throws one when the family differs from the first node's family in the same batch.
     */
    String getFamily();

    void setFamily(String family);

    /**
     * The publishing service rejects a node whose type is null or empty.
     */
    String getType();

    void setType(String type);

    void setBusinessObjectId(String businessObjectId);

    String getBusinessObjectId();

    String getRibmessageID();

    void setRibmessageID(String ribmessageID);

    Date getPublishDate();

    void setPublishDate(Date publishDate);

    String getPublishTime();

    void setPublishTime(String publishTime);

    /**
     * The payload must be non-null and non-empty, or the publishing service rejects the node.
     */
    String getMessageData();

    void setMessageData(String messageData);

    String getCustomData();

    void setCustomData(String customData);

    boolean hasCustomData();

    String getCustomFlag();

    void setCustomFlag(String customFlag);

    List<RibMessageRoutingInfo> getRibMessageRoutingInfos();

    void setRibMessageRoutingInfos(List<RibMessageRoutingInfo> al);

    RibMessageRoutingInfo getRoutingInfo(int index);

    RibMessageRoutingInfo[] getRoutingInfo();

    void setRoutingInfo(RibMessageRoutingInfo[] rib_message_routing_infos);

    int countRoutingInfo();

    void removeRoutingInfo(int index);

    void addRoutingInfo(RibMessageRoutingInfo rib_message_routing_info);

    void setRoutingInfo(int i, RibMessageRoutingInfo rib_message_routing_info);

    void addRoutingInfo(int i, RibMessageRoutingInfo rib_message_routing_info);

    void clearRoutingInfo();

    List<RibMessageFailure> getRibMessageFailures();

    void setRibMessageFailures(List<RibMessageFailure> al);

    RibMessageFailure getFailure(int index);

    RibMessageFailure[] getFailure();

    void setFailure(RibMessageFailure[] rib_message_failures);

    int countFailure();

    void removeFailure(int index);

    void addFailure(RibMessageFailure rib_message_failure);

    void setFailure(int i, RibMessageFailure rib_message_failure);

    void addFailure(int i, RibMessageFailure rib_message_failure);

    void clearFailure();

    List<RibMessageHospitalRef> getRibMessageHospitalRefs();

    void setRibMessageHospitalRefs(List<RibMessageHospitalRef> al);

    RibMessageHospitalRef getHospitalRef(int index);

    RibMessageHospitalRef[] getHospitalRef();

    void setHospitalRef(RibMessageHospitalRef[] rib_message_hospital_refs);

    int countHospitalRef();

    void removeHospitalRef(int index);

    void addHospitalRef(RibMessageHospitalRef rib_message_hospital_refs);

    void setHospitalRef(int i, RibMessageHospitalRef rib_message_hospital_refs);

    void addHospitalRef(int i, RibMessageHospitalRef rib_message_hospital_refs);

    void clearHospitalRef();

    String getHospitalID();

    void setHospitalID(String hospitalID);

    boolean hasHospitalID();

    String getTopic();

    void setTopic(String topic);

    void setHospitalEntry(HospitalEntry hospitalEntry);

    HospitalEntry getHospitalEntry();

    /**
     * The publishing service logs this XML form of a node that fails validation before throwing.
     */
    String toStringXML();

    void toXML(StringBuffer str, String indent);

    void publish();

    void publish(String combFlowName);

    void writeProperty(String property, String propertyValue);

    String readProperty(String property);


    public byte[] marshal();
    
    /**
     * The failure time is read and written through the message as well as on the failure itself.
     */
    Date getFailureTime(RibMessageFailure ribMessageFailure);
    
    void setFailureTime(RibMessageFailure ribMessageFailure, Date failureTime);


    BigDecimal getThreadValue();

    void setThreadValue(BigDecimal bd);

}
