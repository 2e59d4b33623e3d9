package com.norvivan.rib.collab.tafr;

import com.oracle.retail.integration.payload.Payload;
import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.payload.PayloadFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.xml.UnmarshalException;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The standard TAFR implementation, which by default will simply
 *  pass-through the received messages without any processing/translation.
 */
public class DefaultTafrImpl implements TafrIface {

	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/DefaultTafrImpl.java,v 1.19 2009/01/13 18:09:08 jdoe Exp $";

	protected static final Logger LOG = LoggerFactory.getLogger(DefaultTafrImpl.class);
	
  protected TimingsLogger timingsLog;
		
	protected static final String RIB_LOCALE = "rib.locale";
	
	protected static final String BLANK = "";

	/**
	 * Constructor.
	 */
	public DefaultTafrImpl() {
		LOG.debug(VERSION_STR);		
		// Timings are logged under the runtime class, so each subclass gets its own timings
		// logger.
		timingsLog = TimingsLoggerFactory.getTimingsLogger(getClass());
	}

	/**
   * Defines the "transformRibMessage" method signature for a TAFR
   * implementation.  When this method is not overridden, the message is
   * used without any transformation.
   * This method is called by processRibMessage() when needToSplitOnePayloadIntoMultiplePayload()
   * returns false.
   * 
	 * This method needs to be redefined by derived TAFR classes created
   * by customer implementations.
   * 
   * @param ribMsg The RIB message to be translated.
   * @return The processed RibMessage.
   */
	public RibMessage transformRibMessage(RibMessage ribMsg)
		throws TafrException {
		// Returning the input unchanged routes it as received. Returning null drops it.
		return ribMsg;
	}

    /**
     * Defines a method signature for a TAFR implementation.  When not overridden,
     * this method returns a List containing no messages
     * This method is called by processRibMessage() when needToSplitOnePayloadIntoMultiplePayload()
     * returns true.
     * This method needs to be redefined by derived TAFR classes created
     * by customer implementations.
     * @param ribMsg - The single RibMessage to be transformed.
     * @return A List<RibMessage> containing the processed RibMessages
     */
    public List<RibMessage> transformAndSplitOneRibMessageIntoMultipleRibMessage(RibMessage ribMsg) throws TafrException {
        return new ArrayList<RibMessage>();
    }

    /**
     * Returns true if the TAFR implementation has
     * overridden
     * transformAndSplitOneRibMessageIntoMultipleRibMessage.
     * By default, returns false.
     */
    protected boolean needToSplitOnePayloadIntoMultiplePayload(){
        // Subclasses return true to send messages through the split method. TafrAdaptorHelper also
        // passes this value to the router when publishing.
        return false;
    }
    
    /**
     * Apply business rule to determine if the Rib Message needs to be filtered.
     * @param ribMsg Rib message to be filtered.
     * @return NULL if rib message needs to be filtered otherwise return the same object.
     * @see com.norvivan.rib.collab.tafr.TafrIface#filterRibMessage(com.norvivan.rib.domain.ribmessage.bo.RibMessage)
     */
    public RibMessage filterRibMessage(RibMessage ribMsg) throws TafrException {
        
        RibContext ribContext = RibContextFactory.getCurrentRibContext();
        // The adapter class definition of the current adaptor instance selects which drop list
        // applies. A current RibContext with a JMS location is required.
        String adapterName = ribContext.getJmsLocation().getAdaptorInstance().getAdaptorClassDef().toString();
        
        // adapterName is case sensitive
        String toBeDropped = getRibProperties().getStringProp("for."+ adapterName +".drop-messages-of-types");
        
        // ribMsgType is Case Insensitive
        String msgType = ribMsg.getType().toLowerCase(Locale.ENGLISH);
        
        // A missing or empty drop list lets every message through. Otherwise each comma-separated
        // entry is trimmed and lower-cased before the compare, so "ItemCre, itemMod" drops a
        // message of type ITEMMOD.
        if ((toBeDropped == null) || (toBeDropped.equals(""))) { 
            if (LOG.isDebugEnabled()) {
                LOG.debug("Messaged with type (" + msgType + ") allowed (not filtered).");
            }
            return ribMsg;
        } else {
            
            //The types to drop are listed separated by ',' (comma)
            //Split it based on "," and match it with object type to be filtered. 
            //If match found filter that message.
            String[] droppedTypes = toBeDropped.split(",");
            for (int i=0; i<droppedTypes.length; i++){
                if (droppedTypes[i].trim().toLowerCase(Locale.ENGLISH).equals(msgType)) {
                    LOG.info("Message with type (" +  msgType + ") filtered(dropped) , as per settings in configuration file.");
                    // Null tells processRibMessage to drop the message, so nothing is transformed
                    // or routed.
                    return null;
                }
            }
        }
        
        return ribMsg;
    }

    /* (non-Javadoc)
     * @see com.norvivan.rib.collab.tafr.TafrIface#routeRibMessage(com.norvivan.rib.domain.ribmessage.bo.RibMessage, com.norvivan.rib.collab.tafr.MessageRouterIface)
     */
    public void routeRibMessage(RibMessage ribMsg, MessageRouterIface router) 
        throws TafrException {
        
        //Send the message to Default Topic
        router.addMessageForDefaultTopic(ribMsg);
    }


    /**
     * Process rib messages. By Default rib message content will not be translated (it will by used 
     * as is.
     * 
     * @param ribMsg Rib message.
     * @param router Router object which has methods for routing the message.
     */
    public void processRibMessage(RibMessage ribMsg, MessageRouterIface router) throws TafrException {
        
        /*
         * Apply messages filtering flow
         *       
         */
        ribMsg = filterRibMessage(ribMsg);
        
        // Filtering always runs before transforming, so filters see the message as received. Null
        // here means it was dropped.
        if(ribMsg != null) {
            // With splitting on, transformRibMessage is never called. The default split method
            // returns an empty list, so a subclass that turns splitting on must override it, or
            // every message is dropped.
            if(needToSplitOnePayloadIntoMultiplePayload()) {
                //Do the restructure
                List<RibMessage> listOfRibMessage = transformAndSplitOneRibMessageIntoMultipleRibMessage(ribMsg);
                // A null or empty list routes nothing. Otherwise elements are routed in list
                // order.
                if(listOfRibMessage != null && listOfRibMessage.size() > 0) {
                    for(RibMessage rm : listOfRibMessage) {
                        this.routeRibMessage(rm, router);
                    }
                }
            } else {
                ribMsg= 
                    this.transformRibMessage(ribMsg);
                // A transform that returns null drops the message.
                if(ribMsg !=null) 
                    this.routeRibMessage(ribMsg, router);
            }
        }
    }
	
	/**
	 * METHOD copyRibMessageHeaderInfo
	 * This method can be called from the TAFR implementation to copy the RibMessageHeader section
	 * from the incoming RibMessage to the newly created RibMessage.
	 * 
	 * @param msg
	 * @param newMsg
	 */
	public void copyRibMessageHeaderInfo(RibMessage msg, RibMessage newMsg) {
		
		// The new message takes the same ribmessage ID, type and family as the source.
		newMsg.setFamily(msg.getFamily());
		newMsg.setRibmessageID(msg.getRibmessageID());
		newMsg.setPublishDate(msg.getPublishDate());
		newMsg.setCustomFlag(msg.getCustomFlag());
		newMsg.setType(msg.getType());
		newMsg.setBusinessObjectId(msg.getBusinessObjectId());
		
		// This only copies into routing-info and detail entries that already exist in newMsg and
		// adds none. msg must have at least as many routing-info entries as newMsg, and as many
		// details under each, because the same indexes are read from it.
		if (newMsg.countRoutingInfo() > 0) {
			for (int routingInfoCntr = 0; routingInfoCntr < newMsg.countRoutingInfo(); routingInfoCntr++) {
				newMsg.getRoutingInfo(routingInfoCntr).setName(msg.getRoutingInfo(routingInfoCntr).getName());
				newMsg.getRoutingInfo(routingInfoCntr).setValue(msg.getRoutingInfo(routingInfoCntr).getValue());
				if (newMsg.getRoutingInfo(routingInfoCntr).countDetail() > 0) {
					for (int detailCntr = 0; detailCntr < newMsg.getRoutingInfo(routingInfoCntr).countDetail(); detailCntr++) {
						newMsg.getRoutingInfo(routingInfoCntr).getDetail(detailCntr).setDtlName(msg.getRoutingInfo(routingInfoCntr).getDetail(detailCntr).getDtlName());
						newMsg.getRoutingInfo(routingInfoCntr).getDetail(detailCntr).setDtlValue(msg.getRoutingInfo(routingInfoCntr).getDetail(detailCntr).getDtlValue());
					} // end for detailCntr
				} // end if detailCntr
			} // end for routingInfoCntr
		} // end if routingInfoCntr
	}

   /**
     * Returns <code>RibProperties</code> instance.
     * @return ribProperties <code>ribProperties</code> instance.
    **/  
    private RibProperties getRibProperties() {
      RibProperties ribProperties;
      try {
          // A load failure becomes an unchecked exception, so it reaches callers of
          // filterRibMessage without being declared.
          ribProperties=RibProperties.getInstance();
      } catch (IOException e) {
          String msg = "Unable to load properties file.";
          LOG.error("Unable to load properties file.", e);
          throw new RuntimeException("Unable to load properties file.", e);
      }
      return ribProperties;
    }

    /**
     * Null-safe string conversion: returns an empty string for null,
     * otherwise the value of toString().
     * METHOD ifNullPutBlank
     * @param o the value to convert
     */
    protected String ifNullPutBlank(Object o) {
        String retValue=null;
        if(o == null) {
            retValue = "";
        }
        else {
            retValue = o.toString();
        }
        return retValue;
    }

    /**
     * Unmarshal failures are logged with the full data and rethrown as RIBIntegrationException.
     */
    protected Payload getPayload(String family, String type, String data) 
    throws RIBIntegrationException {
          try {
              return PayloadFactory.unmarshalPayload(family, type, data);
          } catch (UnmarshalException e) {
              String msg = "Unable to unmarshall payload. Data = " + data;
              LOG.error(msg, e);
              throw new RIBIntegrationException(msg, e);
          }
      }

}
