/*
 * Runs error hospital retries for one adapter instance and loads poison message files into the
 * hospital. retry() binds the adapter instance to the thread's logger and stores the instance's
 * JMS queue id and topic connection factory. It then builds a RibContext, picks a publisher or a
 * generic retry controller from the reason code, and runs garbage collection followed by retry,
 * flushing the controller afterwards. processPoisonMessages() takes the .xml files in the
 * configured log directory, oldest first, and reads the RibMessages XML, root-cause text and
 * routing tags from each. It inserts each message into the hospital and renames the file to
 * .processed, or to .humanworkflow when it cannot be parsed. The JNDI context lives from ejbCreate
 * to ejbRemove, and getRibContext, used by both paths, reads the queue id and factory last stored
 * by retry().
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.HospitalPublisherRetryController;
import com.norvivan.rib.collab.HospitalRetryController;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.service.HospitalFamilyRetryVO;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesUnmarshaller;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.util.OracleConnectionUtil;
import com.norvivan.rib.util.RibProperties;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process Stateless Session Hospital Retry Bean.
 */
public class ErrorHospitalRetryEjb
	implements  Serializable
	,			SessionBean
	, 			CommonNames
{
	
	private static final long serialVersionUID = -2631221378401793814L;

	/**
	 * Header string written to the debug log each time an instance is constructed.
	 */
	private static final String VERSION_STR = 
	    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/ErrorHospitalRetryEjb.java,v 1.42 2010/06/10 14:27:47 jdoe Exp $";

	/**
	 * Created by initialize() during ejbCreate, or lazily by getJndiContext(), and closed and
	 * nulled by cleanup(); getTopicConnectionFactory reads this field directly rather than through
	 * getJndiContext().
	 */
	private	javax.naming.Context	 		jndiContext;
	/**
	 * Replaced on every retry() call and copied into each RibContext built by getRibContext;
	 * nulled by cleanup().
	 */
	private	TopicConnectionFactory topicConnectionFactory;
	
	/**
	 * JMS server id of the adapter instance from the most recent retry() call, passed to the
	 * collab controller by getRibContext.
	 */
	private String jmsQueueId;
	private static final String PREFIX_HOSPITAL = "hospitalretry";
	/**
	 * Shared by all instances of the bean; retry() binds the adapter instance to the thread
	 * through getSafeLog but keeps writing through this logger.
	 */
	private static transient Logger LOG = LoggerFactory.getLogger(PREFIX_HOSPITAL);
	
	
    public ErrorHospitalRetryEjb()
	{
	    LOG.debug(VERSION_STR);
	}


	/**
	 * Business method to test Hospital logic.
	 */
	public int retry(String adapterInstanceStr, String reasonCode)
	{
		// Sum of the garbage-collected and retried counts from doRetry; the timer task keeps
		// calling retry() while this is above zero.
		int retValue = 0;
		// Stays null unless the reason code resolves to PUB; closeConnection in the finally block
		// accepts null.
		Connection conn = null;
		try
		{
			// The returned logger is discarded; the thread binding stays until the next getSafeLog
			// call, ejbCreate or ejbRemove releases it.
			getSafeLog(adapterInstanceStr);
	
			// Both this call and the next one must run before getRibContext, because getRibContext
			// copies the queue id and connection factory fields into the new context.
			setJMSQueueId(adapterInstanceStr);
			getTopicConnectionFactory(adapterInstanceStr);
			RibContext ribContext = this.getRibContext(RibProperties.getInstance().getRibAppName(),
					adapterInstanceStr);
			HospitalRetryController hospital = null;

			// check if retry family names exist for hospital family retry
			// if yes, then process using hospital family retry code
			// else continue to use existing retry logic
			if ((ManagedAdaptersFactory.getInstance().getRetryFamilyNames()
					!= null)
					&& (ManagedAdaptersFactory.getInstance()
							.getRetryFamilyNames()
							.size()
							!= 0))
			{	
		

			    // Family is the text before the first underscore, so "abc_pubhosp_1" gives "abc";
			    // a name with no underscore makes substring(0, -1) throw, and the catch below
			    // rethrows it as a RuntimeException.
			    int i = adapterInstanceStr.indexOf("_");
			    String family = adapterInstanceStr.substring(0,i);
			    
			        
			    // The family retrier names are pushed into the shared HospitalFamilyRetryVO on
			    // every call that reaches this branch.
			    HospitalFamilyRetryVO.getInstance()
					.setFamilyRetrierNames(
							ManagedAdaptersFactory.getInstance()
									.getRetryFamilyNames());
			    
				
				// Only when the prefix is not PUB, SUB or JMS (case-insensitive) is the caller's
				// reason code overridden from the second name segment; if that segment holds none
				// of the three markers the caller's code stands.
				if(!family.equalsIgnoreCase("PUB")
				 &&	!family.equalsIgnoreCase("SUB")
				 &&	!family.equalsIgnoreCase("JMS"))
				{
					//find the family type from global poison message retry adaptor
					String []types = adapterInstanceStr.split("_");
					
					// "abc_pubhosp_1" splits into ["abc", "pubhosp", "1"], so types[1] contains
					// "pubhosp" and the code becomes PUB; for "abc_" split drops the trailing
					// empty part and types[1] throws.
					if(types[1].indexOf("pubhosp") != -1)
					{
						reasonCode = "PUB";
						
					}
					else if(types[1].indexOf("subhosp") != -1)
					{
						reasonCode = "SUB";
						
					}
					else if(types[1].indexOf("jmshosp") != -1)
					{
						reasonCode = "JMS";
					}
				}
			
			}
			LOG.debug("******************** retry() with reason code "
						+ reasonCode + " called for thread "
						+ Thread.currentThread().getName()
						+ " ********************");
			// Only PUB gets the publisher controller and a database connection; SUB, JMS, any
			// other code and null all get the generic controller with a null connection, and the
			// constant-first equals keeps null from throwing.
			if ("PUB".equals(reasonCode))
			{
				hospital =
					new HospitalPublisherRetryController(ribContext);

				conn = EjbUtil.getInstance().getDataSource().getConnection();
				// The variable now holds whatever getOracleConnection returns, and that is the
				// object closeConnection closes in the finally block.
				conn = OracleConnectionUtil.getOracleConnection(conn);
			}
			else
			{
				hospital =
					new HospitalRetryController(ribContext, reasonCode);
			}

			retValue = this.doRetry(hospital, conn);
			LOG.debug("******************** retry() for reason code "
				+ reasonCode + " done " 
				+ Thread.currentThread().getName()
				+ " ********************");

		}
		catch (Exception e)
		{
			// Every failure, including the EJBException from doRetry, is logged and rethrown
			// unchecked; the message shows the reason code after any rewrite above.
			String eMsg = 
			        "Exception thrown during error hospital retry with reason code(" 
			        + reasonCode + ").";
			LOG.error(eMsg, e);
			throw new RuntimeException(eMsg, e);	
		}
		finally
		{
			// The thread's current RibContext is cleared before the connection is closed; if
			// closeConnection throws, its exception replaces any exception already in flight.
			RibContextFactory.clearCurrentRibContext();
			closeConnection(conn);
		}
		return retValue;
	}

	/**
	 * Skips a null or already-closed connection; a SQLException from the check or the close is
	 * wrapped in a RuntimeException.
	 */
	private void closeConnection(Connection conn) 
	{
        try
        {
            if (conn != null && !conn.isClosed())
            {
            	LOG.debug("Trying to close JDBC connection(" + conn + ").");
                conn.close();
                LOG.debug("Closed JDBC connection.");
            }
        }
        catch (SQLException e)
        {
        	String msg = "Unable to close database connection.";
        	LOG.error(msg, e);
        	throw new RuntimeException(msg, e);
        }
		
	}


	/**
	 * Garbage collection always runs before retry, and the controller is flushed in finally even
	 * when either step fails; a flush failure there replaces the earlier exception.
	 */
	private int doRetry(HospitalRetryController hospital,
						Connection conn) throws EJBException
	{
		int retValue = 0;
		try
		{
			// Logs where rib-system.properties resolves on the classpath, or null when it is
			// absent.
			LOG.debug("rib-system.properties loaded from "
							+ this.getClass().getResource("/rib-system.properties"));

			int gcCount = this.garbageCollection(hospital);
			
			int retryCount = this.retryMessages(hospital, conn);
			
			// For example, 3 entries collected and 2 retried return 5.
			retValue = gcCount + retryCount;
			
			LOG.debug("GC count("+gcCount+") retryCount("+retryCount+") total("+retValue+").");
		}
		catch (Exception e)
		{
			String msg = "Exception thrown during retry.";
			LOG.error(msg, e);
			throw new EJBException(msg, e);
		}
		finally
		{
			flush(hospital);
		}
		
		return retValue;
	}
	
	/**
	 * Passes null to doGarbageCollection and flushes at once, so each doRetry flushes the
	 * controller twice: here and in its own finally.
	 */
	private int garbageCollection(HospitalRetryController hospital) 
					throws SQLException
	{
		int retValue = hospital.doGarbageCollection(null);
		flush(hospital);
		LOG.debug("Called Hospital Garbage Collection, thread: "
				+ Thread.currentThread().getName());
		return retValue;
	}
	
	
	private int retryMessages(HospitalRetryController hospital, Connection conn)
		throws Exception				
	{
		int count = 0;
		// Assigns and tests in one expression; zero or a negative count logs "Nothing to retry"
		// and is returned unchanged.
		if ((count = hospital.doRetry(conn)) > 0)
		{
			LOG.debug("Retried something, count: " + count);
		}
		else
		{
			LOG.debug("Nothing to retry"); // no dots!
		}
		return count;
	}

	/** 
	 * Activate the bean's in-memory state from a passivated state.
	 * <p>
	 * Available from the SessionContext is the security context of the caller,
	 * but no transaction context will exist.  
	 */
	public void ejbActivate()
	{
	}

	/** 
	 * Passivate the in-memory state.
	 * <p>
	 * Available from the SessionContext is the security context of the caller,
	 * no transaction context will exist.  Passivation just means the state
	 * will be literally serialized via Java serialization techniques in a 
	 * vendor specific fashion. Typically used to support Web farming, the
	 * <code>activate()</code> method will be called on re-load.
	 */
	public void ejbPassivate()
	{
	}

	/** 
	 * Creates the Stateless Session Hospital Retry EJB instance. 
	 * <p>
	 * During ejbCreate(), the JNDI initial context is created.
	 */
	public void ejbCreate()
	    throws CreateException
	{
	    // The finally block clears any logger binding left on the pooled thread, even when
	    // creating the JNDI context fails.
	    try {
	        this.initialize();
            LOG.debug("Initialization done.");
	        
	    } finally {
	        releaseSafeLog();
	    }
	}

	/** 
	 * Removes or cleans up this stateless instance of the Hospital Retry Bean.
	 */
	public void ejbRemove()
	{
	    // The thread's logger binding is released even when cleanup() throws.
	    try {
	        this.cleanup();
	    } finally {
	        releaseSafeLog();
	    }
        LOG.debug("Ejb remove done.");	    
	}



	/**
	 * Set the session context.
	 * There is no transaction context during this call!
	 */
	public void setSessionContext(SessionContext sc)
	{
		// The session context is only logged, not stored.
		LOG.debug("ErrorHospitalRetryEjb.setSessionContext()");
	}

	
	
	/**
	 * Creates the InitialContext once and reuses it; a creation failure becomes an EJBException.
	 */
	private Context getJndiContext()
	{
		try 
		{
			if (this.jndiContext == null)
			{
				this.jndiContext = new InitialContext();
			}
		}
		catch (Exception e)
		{
			String msg = "Unable to create initial context.";
			LOG.error(msg, e);
			throw new EJBException(msg, e);
		}
		return this.jndiContext;
	}
	
	/**
	 * Creates and configures a RIB context for the current RIB application.
	 * 
	 * @param appName the RIB application name
	 * @param adapterInstance the caller's adapterInstance name
	 * @return a RIB context for the RIB application
	 */
	private RibContext getRibContext(String appName, String adapterInstance)
	{
		// The cast requires the factory to return a J2eeCollabController, since only that type
		// accepts the JMS publisher queue id.
		RibContext ribContext = RibContextFactory.createRibContext( appName
																,adapterInstance
																,this.getJndiContext());
        ((J2eeCollabController)ribContext).setQueueIdForJmsPublisher(jmsQueueId);
        ribContext.setPublisherFactory(topicConnectionFactory);
		return ribContext;
	}

	
	/**
	 * Binds the adapter instance to the current thread; the static LOG shared by all instances of
	 * the bean stays as it is.
	 */
	static Logger getSafeLog(String adapterInstance) 
	{
	    // Any earlier binding is cleared first, so a thread reused from the pool never keeps
	    // another adapter instance's binding.
	    releaseSafeLog();
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(adapterInstance);
        return LoggerFactory.getLogger(adapterInstance);
	}

	static void releaseSafeLog() 
	{
	    Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
	}

    /**
     * Assigns the JMS queue ID used by this bean. The ID is retrieved for
     * the JMS server of the given adapter instance.
     */
    private void setJMSQueueId(String adapterInstance)
    {
       // Wraps the instance name in an AdaptorInstance to look up its JMS server id.
       jmsQueueId = ManagedAdaptersFactory.getInstance()
                .getJmsServerID(new AdaptorInstance(adapterInstance));
    }    
    
    /**
     * Gets the topic connection factory that is bound to this bean.
     * 
     * @param adapterInstance the adapter instance whose JMS server is used
     * @return the topic connection factory bound to this bean.
     */
    private TopicConnectionFactory getTopicConnectionFactory(String adapterInstance)
    {
        // The JNDI name is the fixed prefix with the JMS server id appended and no separator; the
        // server id is looked up again here rather than read from jmsQueueId.
        topicConnectionFactory = 
        	EjbUtil.getInstance().getTopicConnectionFactory(
        			jndiContext, 
        			"jms/Generic/Topic/XAConnectionFactory" +
        			ManagedAdaptersFactory.getInstance().
        			getJmsServerID(new AdaptorInstance(adapterInstance)));
        
        if ( LOG.isDebugEnabled() )
    	{
        	LOG.debug("Topic Connection factory class (" 
                      + topicConnectionFactory.getClass() + ").");
    	}
        
        return topicConnectionFactory;
    }            
    
	/**
	 * Creates the JNDI context eagerly so that getTopicConnectionFactory, which reads the field
	 * directly, finds it set.
	 */
	private void initialize()
	{
		this.getJndiContext();
	}
  
	/**
	 * Closes and nulls the context and drops the factory; any failure becomes an EJBException.
	 */
	private void cleanup()
	{
		LOG.debug("ErrorHospitalRetryEjb.cleanup()");
    	try 
    	{
    		if (this.jndiContext != null)
    		{
    			this.jndiContext.close();
    			this.jndiContext = null;
    		}
    		this.topicConnectionFactory = null;
    	} 
    	catch (Exception e) 
    	{
    		String eMsg = "ErrorHospitalRetryEjb.cleanup() failed.";
    		LOG.error(eMsg, e);
    		throw new EJBException(eMsg, e);
    	}	
	}

	/**
	 * A null controller is skipped; a flush failure becomes an EJBException.
	 */
	private void flush(HospitalRetryController hospital)
	{
		try 
		{
			if (hospital != null)
			{
				hospital.flush();
			}
		} 
		catch (Exception e) 
		{
			String msg = "Unable to flush hospital.";
			LOG.error(msg, e);
			throw new EJBException(msg, e);
		}
	}
	
	/**
	 * Files are handled one at a time in the order returned; an exception from one file propagates
	 * and leaves the later files for a future call.
	 */
	public void processPoisonMessages() throws Exception
	{
	  File[] listOfFiles = getPoisonMessagesToBeRetried();

	  if (listOfFiles != null) {
	    for (File poisonMessage : listOfFiles)
	    {
	      LOG.debug("Processing poison message ("+poisonMessage.getName()+").");
	      processPoisonMessage(poisonMessage);

	    }
	  }

	}
	
	  /**
	   * Returns null when log.default.file_path is missing or empty, or when listFiles cannot read
	   * that path as a directory.
	   */
	  private File[] getPoisonMessagesToBeRetried() {
	    List<RibMessage> poisonMessagesList = new ArrayList<RibMessage>();
	    File[] listOfFiles = null;
	    Properties props = RibProperties.instance().getProps();
	    String poisonMsgPath = props.getProperty("log.default.file_path");
	    
	    if (poisonMsgPath != null && !poisonMsgPath.isEmpty()) {
	      // Only names ending in ".xml" are taken, so files already renamed to .processed or
	      // .humanworkflow are not picked up again.
	      listOfFiles = new File(poisonMsgPath).listFiles(file -> file.getName().endsWith(".xml"));

	      if (listOfFiles != null) {
	        // Sorted by modification time, oldest first.
	        Arrays.sort(listOfFiles, Comparator.comparingLong(File::lastModified));
	        LOG.debug("Total number of poison messages to be inserted to hospital ("+listOfFiles.length+").");
	      }
	    } else {
	      LOG.debug("Unable to locate path for poison messages. Missing property('log.default.file_path').");
	    }
	    
	    return listOfFiles;
	  }

	  //This method will process only one poison message at a time.
    private void processPoisonMessage(File poisonMessageFile) throws Exception
    {
      HashMap<RibMessages, String> psMsgDetailedMap = new HashMap<RibMessages, String>();
      // Set when parsing fails; the map then stays empty, nothing is inserted, and the .processed
      // rename below is skipped because createRibMessagesAndError has already renamed the file to
      // .humanworkflow.
      boolean isHumanWorkFlowMessage = false;
      // Need this to ensure that we do not rename the poison message unless valid entry is
      // created in hospital table.
      boolean createdHospEntry = false;
      try {
        psMsgDetailedMap = createRibMessagesAndError(poisonMessageFile);
      } catch (Exception e) {
        isHumanWorkFlowMessage = true;
        String msg = "Could not parse poison message at ("+poisonMessageFile.getName()+")";
        LOG.error(msg, e);
      }

      String adapterInstanceName = "";
      String adapterClassDefLocation = "";
      String jmsTopic = "";
      String jmsQueId = "";
      String reasonCode = "";

      try
      {
        // The map from createRibMessagesAndError holds one entry, so this loop runs at most once.
        for (Map.Entry<RibMessages, String> entry : psMsgDetailedMap.entrySet())
        {
          RibMessages msgs = entry.getKey();
          RibMessage msgArray[] = msgs.getRibMessage();

          for (RibMessage msg : msgArray)
          {
            String exceptionString = entry.getValue();
            // Re-reads the file for every message; a null entry means the required tags were
            // missing and the message is skipped.
            HospitalEntry he = getHospitalEntry(poisonMessageFile, msg);

            if (he != null)
            {
              String location = he.getLocation();

              // The thread value is the text after the last underscore of the location, so
              // "x_sub_3" gives 3; a non-numeric suffix makes BigDecimal throw, which is wrapped
              // below.
              int i = location.lastIndexOf("_");
              String threadValue = location.substring(i + 1);

              msg.setHospitalEntry(he);
              msg.setThreadValue(new java.math.BigDecimal(threadValue));

              // Process poison message if is still exists.
              if (poisonMessageFile.exists())
              {
                LOG.debug("Adding poison message to hospital.");
                // The entry's location is passed as the adapter class def location from which
                // addMessageIntoHospital derives the adapter instance.
                addMessageIntoHospital(msg, he.getReasonCode(), location);
                createdHospEntry = true;
              }

            }
          }
        }

        // Rename poison message to prevent it from further processing if valid
        // entry exists in hospital table.
        if (!isHumanWorkFlowMessage && createdHospEntry)
        {
          // The file is renamed only if it parsed and at least one hospital entry was inserted, so
          // a file with missing tags stays .xml and is picked up again next time.
          Path source = Paths.get(poisonMessageFile.getAbsolutePath());

          String fileName = poisonMessageFile.getName();
          // "msg1.xml" becomes "msg1.processed"; String.replace changes every ".xml" in the name,
          // not only the suffix.
          String processedFileName = fileName.replace(".xml", ".processed");

          // Process poison message if is still exists.
          if (poisonMessageFile.exists())
          {
            // Without a replace option, Files.move throws if a file with the target name already
            // exists.
            Files.move(source, source.resolveSibling(processedFileName));
            LOG.info("Completed processing poison message ("+poisonMessageFile.getName()+").Inserted poison message into hospital.");
          }

        }
			}
			catch (Exception e)
			{
			  // Any failure is wrapped in a plain Exception, which stops the processPoisonMessages
			  // loop.
			  throw new Exception(e);
			}
	}
	
	
	/**
	 * Reads the whole file with the platform default charset and returns a one-entry map from the
	 * unmarshalled RibMessages to the root-cause text, which is empty when no markers are found;
	 * on any failure it renames the file to .humanworkflow and rethrows.
	 */
	public HashMap<RibMessages, String> createRibMessagesAndError(File poisonMessage) throws Exception
	{
        HashMap<RibMessages, String> psMsgDetailedMap = new HashMap<RibMessages, String>();		
		RibMessages ribMessages = null;
		String errorMessage = "";
		InputStream in = null;
		String message = "";
		
		try
		{
		    String exceptionBeginMarkerString = "=============Root Cause Begin====================";
		    String exceptionEndMarkerString   = "=============Root Cause End====================";
		    				
			String content = new String(Files.readAllBytes(Paths.get(poisonMessage.getAbsolutePath())));

	        // DOTALL lets a match span lines, and the reluctant group stops at the first
	        // "RibMessages>" after each start; the loop keeps only the last match.
	        Pattern pattern = Pattern.compile("<RibMessages(.*?)RibMessages>", Pattern.DOTALL);
	        
	        Matcher matcher = pattern.matcher(content);
	        
	        while (matcher.find()) {
	            message = matcher.group(1);
	             
	            // The group excludes the literal start and end text, so it is re-added:
	            // "<RibMessages a>x</RibMessages>" yields group " a>x</" and is rebuilt to the
	            // original.
	            message = "<RibMessages"+message+"RibMessages>";	            
	        }
	        
     		// The markers contain only '=' signs, letters and spaces, so they match literally
     		// without quoting; only the last root-cause block is kept.
     		pattern = Pattern.compile(exceptionBeginMarkerString+"(.*?)"+exceptionEndMarkerString, Pattern.DOTALL);	        
     		matcher = pattern.matcher(content);
	        
	        while (matcher.find()) {
	                errorMessage = matcher.group(1);
	        }			
			
			in = new ByteArrayInputStream(message.getBytes());

			ribMessages = new RibMessagesUnmarshaller().getRibMessages(in);
			
			psMsgDetailedMap.put(ribMessages, errorMessage);
			
		}
		catch (Exception e) 
		{	
			LOG.error("Exception in parsing RibMessages."+e.getMessage());
			
			//Rename human workflow poison file.This file need human intervention for addresolution.
			Path source = Paths.get(poisonMessage.getAbsolutePath());

			String fileName = poisonMessage.getName();
			String processedFileName = fileName.replace(".xml", ".humanworkflow");

			// If this move fails, its exception replaces the parse exception.
			Files.move(source, source.resolveSibling(processedFileName));

			throw new Exception(e);
		} finally {
		    closeResource(in);
		}
		
		
		return psMsgDetailedMap;
          
	}
	
  /**
   * Close failures are deliberately swallowed so they cannot mask the method's own result or
   * exception.
   */
  private static void closeResource(Closeable closeableResource) {
    try {
      if (closeableResource != null)
        closeableResource.close();
    } catch (Exception ignore) {
      //ignore
    }
  }
	
	/**
	 * Synchronized on the bean instance; every "appName_" occurrence is removed from the location
	 * to get the adapter instance name, so "app_foo_1" with app name "app" gives "foo_1".
	 */
	private synchronized void addMessageIntoHospital(RibMessage msg
                                                               ,String reasonCode
                                                               ,String adapterClassDefLocation
                                                               ) throws Exception
    {
        Connection conn = null;

		try 
		{
			//create rib context
			String appName = RibProperties.getInstance().getRibAppName();
			
			RibContext ribContext = this.getRibContext(appName,
					adapterClassDefLocation.replace(appName + "_","").trim());
			
			HospitalRetryController hospitalRetryController = null;

			// Same split as retry(): only PUB uses the publisher controller and a database
			// connection.
			if ("PUB".equals(reasonCode))
			{
				hospitalRetryController =
					new HospitalPublisherRetryController(ribContext);

				conn = EjbUtil.getInstance().getDataSource().getConnection();
				conn = OracleConnectionUtil.getOracleConnection(conn);
			}
			else
			{
				hospitalRetryController =
					new HospitalRetryController(ribContext, reasonCode);
			}

			hospitalRetryController.processPoisonMessage(conn, msg, reasonCode);
			
			LOG.debug("Done adding poison message to hospital. ");
		}
		catch (Exception e)
		{
			String errMsg = "Error adding poison message to hospital.";
			LOG.error(errMsg, e);
			throw new Exception(errMsg, e);
		}
		finally
		{
			// Closed directly, so an exception from close propagates out of this method.
			if (conn != null)
				conn.close();
		}		
	}
	
	/**
	 * The presence check looks for bare words, but extraction uses the full open and close tags,
	 * taking the first occurrence of each; if a word is present without its tags, indexOf returns
	 * -1, substring throws, and the exception is wrapped below.
	 */
	private HospitalEntry getHospitalEntry(File poisonMessage, RibMessage msg) throws Exception 
	{
		HospitalEntry he = null;
		
		try
		{
			String content = new String(Files.readAllBytes(Paths.get(poisonMessage.getAbsolutePath())));
			
			//Check for important details needed to create a hospital entry.
			if(content.contains("adapterInstance")
				&&
			   content.contains("adapterClassDefLocation")
			   &&
			   content.contains("jmsTopic")
			   &&
			   content.contains("jmsQueId")
					)
			{
				String fileAdapterInstance = content.substring(content.indexOf("<adapterInstance>") + "<adapterInstance>".length()
															, content.indexOf("</adapterInstance>"));
				
				String adapterClassDefLocation = content.substring(content.indexOf("<adapterClassDefLocation>") + "<adapterClassDefLocation>".length()
																 , content.indexOf("</adapterClassDefLocation>"));
				
				String jmsTopic = content.substring(content.indexOf("<jmsTopic>") + "<jmsTopic>".length()
												  , content.indexOf("</jmsTopic>"));
				
				String jmsQueId = content.substring(content.indexOf("<jmsQueId>") + "<jmsQueId>".length()
												  , content.indexOf("</jmsQueId>"));
				
				// Case-sensitive: "x_sub_1" gives SUB, while "x_SUB_1" or any location without
				// lowercase "sub" gives PUB.
				String reasonCode = adapterClassDefLocation.contains("sub")?"SUB":"PUB";
				
				
				// The flags, the two short values and the current time are the same for every
				// entry built from a poison file; only the location, topic, queue id, reason code
				// and message vary.
				he = HospitalEntryFactory.createHospitalEntry(adapterClassDefLocation
															, false
															,new Short("0").shortValue()
															,new Short("5").shortValue()
															,new Date()
															,false
															,jmsTopic
															,jmsQueId
															,reasonCode
															,msg);
											   
									
			}
			else
			{
				LOG.warn(" Ignoring processing poison message ("+poisonMessage.getName()+"). "
						+ "This poison message is missing needed information to create a hospital entry (adapterInstance,"
						+ " adapterClassDefLocation, jmsTopic, jmsQueId)");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// The new exception carries no cause; the original stack trace goes only to standard
			// error through printStackTrace.
			throw new Exception("Error: Unable to unmarshal RibMessages :");
		}
		return he;
	}
}
