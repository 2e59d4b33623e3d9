package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 * RibMessageRoutingInfoDetail
 *
 * Detail information object for <code>RibMessageRoutingInfo</code>
 */
public interface RibMessageRoutingInfoDetail {

    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageRoutingInfoDetail.java,v 1.2 2004/04/21 14:54:35 kwhite Exp $";

    /**
     * A detail is a name/value pair of strings.
     */
    String getDtlName();

    String getDtlValue();

    void setDtlName(String dtlName);

    /**
     * toXML writes into a caller-supplied StringBuffer; toStringXML returns a String.
     */
    void setDtlValue(String dtlValue);

  /**
   * returns XML string representation of this object
   */
   String toStringXML();

  /**
   * writes XML string representation of this object into specified StringBuffer
   */
  void toXML(StringBuffer str, String indent);

}
