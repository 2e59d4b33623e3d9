package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * This is the parent interface for all classes that are called from
 * the Subscriber Agent. The called class may be a Stored PL-SQL
 * procedure or a Java Beans Component.
 */
public interface SubscriberComponent extends AdaptorComponent {
    // Positions in the CallableStatement for the in and out parms
    public static final int IDX_STATUS_CODE = 1;
    /**
     * IDX_FACILITY_TYPE is 4 here but 9 in PublisherComponent. A class that implements both
     * interfaces must qualify the name.
     */
    public static final int IDX_ERROR_MSG = 2;
    public static final int IDX_MESSAGE_DATA = 3;
    public static final int IDX_FACILITY_TYPE = 4;

    /**
     * Set the input parameters to the callable statement
     * @throws RibAPIException 
     */
    boolean setInParams(RibMessage ribMessage) throws RibAPIException;

    /**
     * Set the outbound RIB messages
     */
    void setRibMessagesOut(RibMessages ribMessages);

    void subscribe(RibContext context, RibMessage ribMessage) throws RibAPIException;

    /**
     * Implicitly static and final; an implementing class's own VERSION_STR hides it.
     */
    public static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/SubscriberComponent.java,v 1.6 2007/04/16 04:35:02 cwhite Exp $";
}
