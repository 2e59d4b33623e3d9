/*
 * Callback that consumes one RibMessage; the throws clause lets implementations pass any checked
 * exception to the caller.
 */
package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 * RibMessageHandler
 */
public interface RibMessageHandler {

    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageHandler.java,v 1.6 2010/04/30 21:03:00 jdoe Exp $";

    /**
    * <code> handleMessage</code>
    *
    */
    void handleMessage(RibMessage ribMessage) throws Exception;

}
