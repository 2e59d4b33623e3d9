/*
 * Holds a message's reference into the hospital. It records a location, message family, reference
 * number and old and new reason codes. It has getters and setters for each, XML rendering, and a
 * database key of its own key type.
 */
package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 * RibMessageHospitalRef
 */
public interface RibMessageHospitalRef {

  String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageHospitalRef.java,v 1.3 2010/04/30 21:03:00 jdoe Exp $";

  String getLocation();

  String getMessageFamily();

  String getHospitalRefNum();

  String getNewReasonCode();

  String getOldReasonCode();

  void setLocation(String location);

  void setMessageFamily(String messageFamily);

  void setHospitalRefNum(String hospitalRefNum);

  void setNewReasonCode(String newReasonCode);

  void setOldReasonCode(String oldReasonCode);

	/**
	 * toXML writes into a caller-supplied buffer at the given indent and returns nothing, while
	 * toStringXML returns a String.
	 */
	public String toStringXML();

	public void toXML(StringBuffer str, String indent);
 
  	/**
	 * returns database key to this object
	 */
  	public RibMessageHospitalRefPrimaryKey getCompoundPrimaryKey();

	/**
	 * assigns database key to this keyObject
	 */
	public void setCompoundPrimaryKey(RibMessageHospitalRefPrimaryKey
    compoundPrimaryKey);

}
