package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;

/**
 * This is the parent interface for all classes that are called from
 * the Publisher Agent. The called class may be a Stored PL-SQL
 * procedure or a Java Beans Component.
 */
public interface PublisherComponent extends AdaptorComponent {
    // Positions in the CallableStatement for the in and out parms
    public static final int IDX_STATUS_CODE = 1;
    /**
     * JDBC parameter indexes are 1-based. Each index must be unique and match the order the
     * procedure call declares its parameters.
     */
    public static final int IDX_ERROR_MSG = 2;
    public static final int IDX_MESSAGE_TYPE = 3;
    public static final int IDX_MESSAGE = 4;
    public static final int IDX_ID = 5;
    public static final int IDX_NUM_THREADS = 6;
    public static final int IDX_THREAD_VAL = 7;
    public static final int IDX_MESSAGE_FAMILY = 8;
    public static final int IDX_FACILITY_TYPE = 9;
    
    /** Set the input parameters to the callable statement
     * @throws RibAPIException 
     */
    void setInParams() throws RibAPIException;
    
    /** Get the message type for the xml publication
     * @return message type for publication
     * @throws RibAPIException 
     */
    String getMessageType() throws RibAPIException;

    /** Get the message family
     * @return message family 
     */
    String getMessageFamily();

    /** Get the message routing info
     * @return message routing info 
     */
    RibMessageRoutingInfo[] getRoutingInfo();
    
    /** Get the message xml
     * @throws RibAPIException 
     */
    String getMessageData() throws RibAPIException;
    
    /** Create a RIB message routing info node for the hospital
     * @param pubStatus
     * @throws RibAPIException 
     */
    RibMessageRoutingInfo createHospitalRoutingInfo(JavaPubStatus pubStatus) throws RibAPIException;
    
    /**
     * Returns the status of the call to the PL-SQL procedure (and any XML
     * transformation that occurs after the PL-SQL is called)
     */
    JavaPubStatus getPubStatus();
    
    /**
     * Business object ID of the current result, which the caller copies onto the outgoing message.
     * It is null when nothing has been fetched.
     */
    String getBusObjID();
    
    /**
     * 
     * @param maxChannelNumber
     */
    void setMaxChannelNumber(int maxChannelNumber);
    
    /**
     * Interface fields are implicitly public static final. A class that declares its own
     * VERSION_STR hides this one.
     */
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/PublisherComponent.java,v 1.9 2007/11/12 22:35:57 bjones Exp $";
}
