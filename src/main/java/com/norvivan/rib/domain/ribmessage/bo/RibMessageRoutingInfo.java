package com.norvivan.rib.domain.ribmessage.bo;

import java.util.List;

/**
 *
 * RibMessageRoutingInfo
 */
public interface RibMessageRoutingInfo {

    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageRoutingInfo.java,v 1.4 2010/04/30 21:03:00 jdoe Exp $";

    
    /**
     * Details are exposed as a List, as an array, by index and by name.
     */
    List<RibMessageRoutingInfoDetail> getRibMessageRoutingInfoDetails();

    void setRibMessageRoutingInfoDetails(List<RibMessageRoutingInfoDetail> al);

    public String getName();

    public void setName(String name);

    public String getValue();

    /**
     * Its parameter is called name, but this is the setter for value.
     */
    public void setValue(String name);

    RibMessageRoutingInfoDetail getDetail(int index);

    RibMessageRoutingInfoDetail[] getDetail();

    /**
     * Looks a detail up by its dtlName rather than by position.
     */
    public RibMessageRoutingInfoDetail getDetail(String dtlName);

    int countDetail();

    void setDetail(int i, RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail);

    void setDetail(RibMessageRoutingInfoDetail[] ribMessageRoutingInfoDetails);

    void addDetail(RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail);

  /**
   * returns XML string representation of this object
   */
   String toStringXML();

  /**
   * writes XML string representation of this object into specified StringBuffer
   */
  void toXML(StringBuffer str, String indent);

  	/**
	 * returns database key to this object
	 */
  	public RibMessageRoutingInfoPrimaryKey getCompoundPrimaryKey();

	/**
	 * assigns database key to this keyObject
	 */
	public void setCompoundPrimaryKey(RibMessageRoutingInfoPrimaryKey
    compoundPrimaryKey);

}
