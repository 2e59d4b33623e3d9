/*
 * Contract for turning an Oracle STRUCT or a callable statement's result into XML, reporting the
 * outcome as a JavaPubStatus.
 */
package com.norvivan.rib.collab;

import java.sql.CallableStatement;

import oracle.sql.STRUCT;

public interface OracleObjectPublisherTranslator 
{
	static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectPublisherTranslator.java,v 1.3 2006/12/19 18:35:35 devuser1 Exp $";
	public JavaPubStatus createXML(String msgType, STRUCT param);
	public JavaPubStatus createXML(String objectType, CallableStatement callableStmt);
}
