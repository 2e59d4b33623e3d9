package com.norvivan.rib.domain.ribmessage.bo;

import java.util.Date;

/**
 *
 * RibMessageFailure
 */
public interface RibMessageFailure {

	String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageFailure.java,v 1.5 2010/04/30 21:03:00 jdoe Exp $";

    String getDescription();

	String getLocation();

    Date getFailureTime();
    
    /**
     * Use the getFailureTime() method instead on methods work on java.util.Date objects. 
     * @see #getFailureTime()
     */
    @Deprecated
    String getTime();

    void setDescription(String description);

	void setLocation(String location);

    /**
     * This is the Date counterpart of the deprecated String setter below.
     */
    void setFailureTime(Date failureTime);
    /**
     * Use the setFailureTime(Date failureTime) method instead on methods work on java.util.Date objects. 
     * @param time
     * @see #setFailureTime(Date failureTime)
     */
	@Deprecated
    void setTime(String time);

    /**
	 * add for xml generation
	 */
	String toStringXML();
	/**
	 * add for xml generation
	 */
	void toXML(StringBuffer str, String indent);
	
  	/**
	 * returns database key to this object
	 */
  	public RibMessageFailurePrimaryKey getCompoundPrimaryKey();

	/**
	 * assigns database key to this keyObject
	 */
	public void setCompoundPrimaryKey(RibMessageFailurePrimaryKey 
    compoundPrimaryKey);

    /**
     * Error type and code are plain strings; this interface fixes no allowed values for them.
     */
    void setErrorType(String errorType);
    public String getErrorType();

    void setErrorCode(String errorCode);
    public String getErrorCode();
}
