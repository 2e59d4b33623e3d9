package com.norvivan.rib.util;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One parsed log line: its time, type and module, plus family and type for family/type lines.
 */
public class RIBTimestamp {
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RIBTimestamp.java,v 1.5 2007/12/16 08:31:10 devuser Exp $";

	private Date dateTime;
	private TimestampType type;
	private String moduleName;
	private String family;
	private String msgType;

	/**
	 * @param type the type of the timestamp
	 * @param dateTime the occurrence time of the timestamp
	 * @param moduleName the RIB module name for the timestamp line
	 * @param idString the unique identification string for the timestamp line
	 */
	public RIBTimestamp(TimestampType type,Date dateTime,String moduleName, String idString ){
		LOG.debug(VERSION_STR);

		// idString is not kept by this object.
		this.dateTime = dateTime;
		this.type = type;
		this.moduleName = moduleName;
	}

	/**
	 * @return the occurrence time of the timestamp.  This is the first element in the log text line
	 */
	public Date getDateTime() {
		return dateTime;
	}
	
	/** 
	 * @return the type of the timestamp
	 */
	public TimestampType getType(){
		return type;
	}

	/**
	 * @return the RIB module name for the timestamp line
	 */
	public String getModuleName(){
		return moduleName;
	}

	/**
	 * Only family/type lines set these; on all other timestamps they stay null.
	 */
	public void setFamily(String family) {
		this.family = family;
	}


	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * @return the message family for the timestamp line
	 **/
	public String getFamily(){
		return family;
	}

	/**
	 * @return the message type for the timestamp line
	 **/
	public String getMsgType(){
		return msgType;
	}


	public static void main(String[] args) {
	}
}
