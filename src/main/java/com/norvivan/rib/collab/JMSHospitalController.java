/*
 * Keeps JMS error-hospital entries through a HospitalDao whose connection is set at construction.
 * checkDependencies records in the inHospital field whether the message is already stored, and
 * getHospitalMetaData reads that flag later. So on one instance a dependency check must come
 * before insertRibMessageIntoHospital, or a new entry is always built. Inserting adds an optional
 * failure, reuses or builds the entry, stores the message under reason code "JMS", and schedules
 * the next attempt with a delay that grows with each attempt.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.dao.Dependency;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.RibProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java hospital controller used for jms.
 */
public class JMSHospitalController
{
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/JMSHospitalController.java,v 1.13 2010/04/30 21:02:49 mjones Exp $";

    private HospitalDao queries;
    /**
     * This stays false until a checkDependencies overload runs, and keeps the last checked
     * message's result.
     */
    private boolean inHospital;
    Connection conn;


    public JMSHospitalController(Connection conn)
    {
        LOG.debug(VERSION_STR);
        queries = (HospitalDao) RetailDomainObjectFactory.getDefaultDomainObject(HospitalDao.class, new Class[] {}, new Object[] {});

        queries.setConnection(conn);
    }

    public boolean checkDependencies(RibMessage msg, String locationName, String jmsQueueId) throws Exception
    {
        inHospital = queries.inHospital(msg);

        // The boolean overload always checks dependencies under the "JMS" reason code. The
        // overload below returns the Dependency found for any list of codes.
        boolean hasDependency = queries.hasDependency(msg, locationName, jmsQueueId, "JMS");

        return hasDependency;
    }

    public Dependency checkDependencies(RibMessage msg, String locationName, String jmsQueueId,String []reasonCodes) throws Exception
    {
        inHospital = queries.inHospital(msg);

        return queries.hasDependency(msg, locationName, jmsQueueId,reasonCodes);
    }

    public List<HospitalEntry> getJMSHospitalEntries(String businessObjectId, String family, String location, String jmsQueueId) throws Exception
    {
        List<HospitalEntry> result= queries.findHospitalEntryByLocationAndJmsQueueIdAndFamilyAndIdAndReasonCode(location,
				 jmsQueueId, family, businessObjectId,"JMS");

        // A null result becomes an empty list, so callers can iterate without a null check.
        if (result == null)
        {
            result = new ArrayList<HospitalEntry>();
        }

        return result;
    }
    public boolean insertRibMessageIntoHospital(RibMessage msg, String locationName, String jmsQueueId, String topicName, String errorString) throws SQLException, ParseException, Exception
    {
    	 // A failure is recorded only when an error text is given. A null error keeps the
    	 // message's existing failures as they are.
    	 if (errorString != null)
         {
             addFailures(msg, errorString, locationName);
             
         }

        HospitalEntry metaData = getHospitalMetaData(msg, locationName, jmsQueueId);
        // This is null only when the message was flagged as in the hospital but carries no entry.
        // Then nothing is stored and false is returned.
        if (metaData == null)
        {
            return false;
        }

        queries.addMessageToHospital(msg, "JMS");

        updateMetaDataForRetry(metaData, msg, jmsQueueId, locationName, topicName);

        return true;
    }
    public void addFailures(RibMessage msg, String errorString, String locationName)
    {
        try{
	       RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
        // The error text is passed to truncateUTF8Str with a limit of 4000 before becoming the
        // description. Any exception while building the failure is printed to stderr and
        // swallowed, leaving the message without it.
        failure.setDescription(HospitalControllerHelper.truncateUTF8Str(errorString,4000));
        failure.setLocation(locationName);
        
        msg.setFailureTime(failure, new Date());
        msg.addFailure(failure);
        }catch(Exception e){
        	System.err.println("Failure creation failed..."+e);
        }
    }
    public HospitalEntry getHospitalMetaData(RibMessage msg, String locationName, String jmsQueueId) throws Exception
    {
        HospitalEntry metaData = null;

        // For a known message the existing entry is reused, keeping its attempt count. A new entry
        // starts with the configured maximum attempts, cast to short.
        if (inHospital)
        {
            metaData = msg.getHospitalEntry();

            if (metaData == null)
            {
                System.err.println("Message #" + msg.getHospitalID() +
                                   " missing from hospital database");
            }
        }
        else
        {
            metaData = HospitalEntryFactory.createHospitalEntry();

            metaData.setRibMessage(msg);

            metaData.setLocation(locationName);
            metaData.setJmsQueueId(jmsQueueId);

            metaData.setMaxAttempts((short) RibProperties.getInstance().getHospitalAttemptMax());
        }
        return metaData;
    }

    public void updateMetaDataForRetry(HospitalEntry metaData, RibMessage msg, String jmsQueueId, String locationName, String topicName) throws Exception
    {
        metaData.setTopicName(topicName);

        metaData.setInQueue(false);
        metaData.setLocation(locationName);
        metaData.setJmsQueueId(jmsQueueId);

        // No next attempt time once the maximum number of attempts is reached.
        metaData.setNextAttemptTime( (metaData.getAttemptCount() < metaData.getMaxAttempts()) ?
				new Date(System.currentTimeMillis()
				+ (1000 * (RibProperties.getInstance().getHospitalAttemptDelay()
						   + (RibProperties.getInstance().getHospitalAttemptDelayIncrement() * metaData.getAttemptCount()))))
				:null );

        // The count rises after the delay is computed, so the delay uses the old count. With a
        // delay of 60 and an increment of 30 seconds, the first call (count 0) waits 60 s and the
        // third (count 2) waits 60+30*2=120 s. When count reaches maxAttempts, the next attempt
        // time is null.
        metaData.setAttemptCount((short) (metaData.getAttemptCount() + 1));

        queries.save(metaData);
    }

    /**
     * This variant uses the same schedule but leaves topic, location and queue ID as they are, for
     * entries already stored.
     */
    public void updateMetaDataForRetry(HospitalEntry metaData, RibMessage msg) throws Exception
    {

        metaData.setInQueue(false);
        metaData.setNextAttemptTime( (metaData.getAttemptCount() < metaData.getMaxAttempts()) ?
				    new Date(System.currentTimeMillis()
							 + (1000 * (RibProperties.getInstance().getHospitalAttemptDelay()
										+ (RibProperties.getInstance().getHospitalAttemptDelayIncrement() * metaData.getAttemptCount()))))
				    :null );
        metaData.setAttemptCount((short) (metaData.getAttemptCount() + 1));

        queries.save(metaData);
    }
    public void setConnection(Connection conn)  throws SQLException
    {
        queries.setConnection(conn);
    }
    public void nullConn(){
    	// The null check lets this run even when the DAO was never created.
    	if (queries!=null){
    		queries.nullConn();
    	}
    }
    public void flush()
    {
        queries.flush();
    }

}
