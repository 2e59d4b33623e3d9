package com.norvivan.rib.log.monitor.client.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <tt>LogConfigFileIterateTei</tt> class declares the scripting variables
 * exposed by <tt>LogConfigFileIterateTag</tt>.
 */

public class LogConfigFileIterateTei extends TagExtraInfo {

	private static final String		VERSION_STR	= "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/client/tags/LogConfigFileIterateTei.java,v 1.4 2010/04/30 21:03:01 builduser Exp $";

	protected final Logger	LOG			= LoggerFactory.getLogger( getClass() );

	public LogConfigFileIterateTei( ) {
		LOG.debug( VERSION_STR );
	}

	public VariableInfo[] getVariableInfo( TagData data ) {
        
		String idName = data.getAttributeString( "configId" );
		String className = data.getAttributeString( "className" );
		String logFileName = data.getAttributeString( "logFileName" );
 
		// The config variable uses the type named by className and the log file name variable is a
		// String; both are newly declared, and are visible only inside the tag body.
		VariableInfo varInfo1 = new VariableInfo( idName, className, true, VariableInfo.NESTED );
		VariableInfo varInfo2 = new VariableInfo( logFileName, "java.lang.String", true, VariableInfo.NESTED );
 
		VariableInfo infoRet[] =
		{ varInfo1, varInfo2};
		return infoRet;
	}


	/**
	 * Every attribute combination is accepted.
	 */
	public boolean isValid( TagData data )
	{
		return true;
	}
}
