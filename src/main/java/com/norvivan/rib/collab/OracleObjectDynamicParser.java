/*
 * Supplies the XML-to-Oracle parser with field maps and date checks by delegating to one
 * OracleObjectDescriptor built from the message-type map. constructDescriptors must run first,
 * because isTagExpectingDate, containsFieldMap, getFieldMap, prependSchemaOwner and getSchemaOwner
 * use ooDesc without a null check. The descriptor is built once and then reused, and each later
 * call only rebinds its descriptors to the given connection.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.translate.OracleFieldMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleObjectDynamicParser extends XMLToOracleObjectParser
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectDynamicParser.java,v 1.7 2007/12/04 17:56:28 devuser2 Exp $";
    protected Map<String,OracleProcTypeContainer> messageTypeMap;
    protected String currentMessageType;
    protected OracleObjectDescriptor ooDesc;
    protected static final Logger logger = LoggerFactory.getLogger(OracleObjectDynamicParser.class);

    public OracleObjectDynamicParser(Map<String,OracleProcTypeContainer> messageTypeMap)
    {

        logger.debug(VERSION_STR);
        this.messageTypeMap = messageTypeMap;
    }

    public String getCurrentMessageType() {
    	if(logger.isDebugEnabled()){
    		logger.debug("OracleObjectDynamicParser: currentMsgType = " 
    				+ this.currentMessageType);
    	}
        return this.currentMessageType;
    }

    public void setCurrentMessageType(String currentMsgType) throws IllegalArgumentException {
    	if(logger.isDebugEnabled()){
    		logger.debug("OracleObjectDynamicParser: currentMsgType = " + currentMsgType);
    	}
    	// The lookup upper-cases the name, but the value is stored as passed; a null name fails
    	// here with a NullPointerException.
    	if(messageTypeMap.containsKey(currentMsgType.toUpperCase())) {
    		this.currentMessageType = currentMsgType;
    	} else {
    		throw new IllegalArgumentException("The MessageType: "
                + currentMsgType
                + " is not a valid Message Type for this Parser");
    	}
    }

    @Override
    protected boolean isTagExpectingDate(String tagName) {
   	 	if(logger.isDebugEnabled()) {
   		 logger.debug("isTagExpectingDate -- before work ooDesc ==" +(ooDesc == null) );
   	 	}
    	// Date names are gathered from the DATE columns of every mapped struct, so a tag matches,
    	// case-insensitively, if any struct has a DATE column of that name.
    	return ooDesc.isDateField(tagName);
    }

   @Override
   public void constructDescriptors(Connection conn) throws SQLException {
	   if(ooDesc == null) {
		   // This constructor takes no schema owner, so the descriptor looks it up from the
		   // package of the first container's stored proc and caches it per package.
		   ooDesc = new OracleObjectDescriptor(conn, messageTypeMap.values().iterator());
	   }
	   // Runs on every call, so the struct and array descriptors are recreated against the
	   // connection passed this time.
	   ooDesc.setDescriptors(conn);
   }
   
    @Override
    public void cleanup() {
   	 	super.cleanup();
   	 	// ooDesc is still null if constructDescriptors never ran; otherwise leftover data in its
   	 	// array and struct fields is cleared.
   	 	if(ooDesc != null) {
   	 		ooDesc.cleanup();
   	 	}
    }
    
	@Override
	protected boolean containsFieldMap(String tagName) {
		return ooDesc.containsFieldMap(tagName);
	}
	
	@Override
	protected OracleFieldMap getFieldMap(String tagName) {
		OracleFieldMap ofm = ooDesc.getOracleFieldMap(tagName);
		return ofm;
	}

	public String prependSchemaOwner(String oracleObjectName) {
		return ooDesc.prependSchemaOwner(oracleObjectName);
	}

	public String getSchemaOwner()
	{
		return ooDesc.getSchemaOwner();
	}
    
}
