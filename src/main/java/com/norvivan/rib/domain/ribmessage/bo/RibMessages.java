/*
 * Declares a container of RibMessage nodes with indexed, array, count, insert, remove and clear
 * access. It also has a publishetname field with has and omit methods. Its other members cover XML
 * rendering, marshalling to bytes, named properties and a Map of message properties.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import com.norvivan.rib.collab.RibContext;

import java.util.Map;

/**
 *
 * RibMessages
 */
public interface RibMessages {

	String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessages.java,v 1.4 2007/12/16 08:31:11 bjones Exp $";

    String getPublishetname();

    void setPublishetname(String publishetname);

    boolean hasPublishetname();

    void omitPublishetname();

    RibMessage getRibMessage(int i);

    void setRibMessage(int i, RibMessage rib_message);

    RibMessage[] getRibMessage();

    void setRibMessage(RibMessage[] rib_messages);

    int countRibMessage();

    void removeRibMessage(int i);

    void addRibMessage(RibMessage rib_message);

    void addRibMessage(int i, RibMessage rib_message);

	void clearRibMessage();

    /**
     * createValidMessage returns a RibMessage, which callers could then add with addRibMessage.
     */
    RibMessage createValidMessage();

    void publish();

    void publish(String combFlowName);

    void writeProperty(String property, String propertyValue);

    String readProperty(String property);

  /**
   * writes XML representation of this objects into specified StringBuffer
   */
  	void toXML(StringBuffer str, String indent);

  /**
   * returns XML representation of this objects
   */
    String toStringXML();

 public byte[] marshal();
 
 Map<String, String> getMessageProperties();

  	/**
  	 * Third publish overload; beyond the no-argument and flow-name forms, it also takes a
  	 * RibContext.
  	 */
  	void publish(String combFlowName, RibContext ribContext);


}
