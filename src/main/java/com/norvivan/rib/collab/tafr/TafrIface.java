package com.norvivan.rib.collab.tafr;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

/**
 *  At least one class that implements the TafrIface must be created and
 *  provided before the deployment of a customer mapping.  If this mapping
 *  does not require a transformation of the received message, a Tafr
 *  implementation that performs no operation should be implemented.  
 */
public interface TafrIface {
    
	/**
	 * In DefaultTafrImpl, processRibMessage calls filterRibMessage first, then transformRibMessage
	 * or the split method, then routeRibMessage. A null from the filter or the transform drops the
	 * message.
	 */
	static final String VERSION_STR = 
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/TafrIface.java,v 1.4 2006/08/03 21:09:41 asmith Exp $";
	
    /**
     * Transform the incoming RibMessage to an end state business message
     * using a set of business rules.  
     *
     * @param inputMsg The inbound RibMessage.
     * @return The transformed RibMessage.
     */
    public RibMessage transformRibMessage(RibMessage inputMsg) throws TafrException;

    /**
     * Apply business rule to determine if the Rib Message needs to be filtered.
     * @param ribMsg Rib message to be filtered.
     * @return NULL if rib message needs to be filtered otherwise return the same object.
     */
    public RibMessage filterRibMessage(RibMessage ribMsg) throws TafrException;

    /**
     * Route the incoming RibMessage to the appropriate output queue.
     * 
     * @param msg RibMessage needs to be send to output queue.
     * @param router Router object which has methods for routing the message.
     */
    public void routeRibMessage(RibMessage msg, MessageRouterIface router) throws TafrException;

    /**
     * Process rib messages. By Default rib message content will not be restructured (it will by used 
     * as is).
     * 
     * @param ribMsg Rib message.
     * @param router Router object which has methods for routing the message.
     */
    public void processRibMessage(RibMessage ribMsg, MessageRouterIface router) throws TafrException;
}
