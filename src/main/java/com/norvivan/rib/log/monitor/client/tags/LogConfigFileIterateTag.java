/*
 * Runs a JSP tag body once for each log configuration key that starts with "/", taking the keys
 * from the ribLogManager MBean. doStartTag fetches the Properties, keeps the matching keys in
 * keysArr and publishes the first key and its value. doAfterBody flushes each buffered pass and
 * moves index through the same array. The configId and logFileName attributes name the page
 * attributes that receive the key and its value, matching the scripting variables declared by
 * LogConfigFileIterateTei. release resets the per-use state.
 */
package com.norvivan.rib.log.monitor.client.tags;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>LogConfigFileIterateTag</code> class iterates over the rib log configuration files,
 * exposing each configuration id and its log file name to the tag body.
 */
public class LogConfigFileIterateTag extends BodyTagSupport
{
	private static final String	VERSION_STR	= "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/client/tags/LogConfigFileIterateTag.java,v 1.7 2007/12/16 08:31:16 devuser Exp $";

	private static final long	serialVersionUID	= 1L;

	// custom variables
	private String				configId;
	private String				logFileName;
	private String				className;

	/**
	 * Position in keysArr of the entry now exposed to the body; size holds that array's length.
	 */
	private int					index;
	private int					size;

	private String[]			keysArr;

	public LogConfigFileIterateTag()
	{
		LOG.debug( VERSION_STR );
		logConfigs = null;
	}

	static Logger						LOG				= LoggerFactory.getLogger( "rib_log_manager.log" );

	private Properties	logConfigs	= null;

	@SuppressWarnings("unchecked")
	public int doStartTag( ) throws JspException
	{
		// If fetching the configuration throws, an empty Properties comes back, so size is 0 and
		// the body is skipped.
		logConfigs = getLogConfigFiles();
		List<String> configKeyList = new ArrayList<String>();
		if( logConfigs != null && logConfigs.size() > 0 )
		{
			Iterator itr = logConfigs.keySet().iterator();
			String configFileKey = null;
			while( itr.hasNext() )
			{
				configFileKey = (String)itr.next();
				// keep only keys that start with "/"
				if(configFileKey.startsWith( "/" ))
				{
					configKeyList.add( configFileKey );
				}
			}
		}
		// With keys "/a", "/b" and "x", only two keys pass the filter, so size is 2 and the body
		// runs twice.
		size = configKeyList.size();
		keysArr = configKeyList.toArray( new String[size] );
		if( size > 0 )
		{
			index = 0;
			String key = keysArr[index];
			pageContext.setAttribute( configId, key );
			pageContext.setAttribute( logFileName, logConfigs.getProperty( key ) );
			return EVAL_BODY_BUFFERED;
		}
		return SKIP_BODY;
	}

	public int doAfterBody( ) throws JspException
	{
		BodyContent body = getBodyContent();
		try
		{
			// Print out the content of the body
			body.writeOut( getPreviousOut() );
		}
		catch( IOException ex )
		{
			throw new JspTagException( "unexpected IO error" );
		}
		// Clearing here stops the next pass from writing this pass's output a second time.
		body.clearBody();

		// The first key was exposed in doStartTag, so stepping past the last index ends the loop
		// after one pass per key.
		index++;
		if( index < size )
		{
			String key = keysArr[index];
			pageContext.setAttribute( configId, key );
			pageContext.setAttribute( logFileName, logConfigs.getProperty( key ) );
			return EVAL_BODY_BUFFERED;
		}

		return SKIP_BODY;
	}

	public String getConfigId( )
	{
		return configId;
	}

	public void setConfigId( String configId )
	{
		this.configId = configId;
	}

	private Properties getLogConfigFiles( )
	{
		Properties configs = new Properties();
		try
		{
			// The application name serves as the MBean domain for the lookup.
			String mbeanDomainName = RibProperties.getInstance().getRibAppName();
			configs = (Properties)MBeanAbstractFactory.invokeMBeanMethod( "retrieveLogConfiguration",
					mbeanDomainName, "name=ribLogManager", new Object[]
					{}, new String[]
					{} );
		}
		catch( Exception e )
		{
			String msg = "Unable to get Logger Configuration.";
			LOG.error( "Unable to get Logger Configuration.", e );
		}
		return configs;
	}

	public String getClassName( )
	{
		return className;
	}

	public void setClassName( String className )
	{
		this.className = className;
	}

	public String getLogFileName( )
	{
		return logFileName;
	}

	public void setLogFileName( String logFileName )
	{
		this.logFileName = logFileName;
	}

	@Override
	public void release( )
	{
		super.release();
		configId = null;
		className = null;
		index = 0;
		size = 0;
		logFileName = null;
		keysArr = null;
	}
}
