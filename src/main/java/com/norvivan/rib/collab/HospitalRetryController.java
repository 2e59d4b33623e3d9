/*
 * Pulls messages that are ready for retry out of the error hospital and republishes them. doRetry
 * sets the shared HospitalDao connection, picks a query from the module prefix of the sub-module
 * name, and hands each fetched message to retryLogic, which subclasses may override, to fill a
 * per-message RibMessages batch that publishMessages then sends. For the JMS reason code, doRetry
 * also strips the hospital ID and failures before publishing, then either deletes the entry or
 * reschedules it through JMSHospitalController. Every public entry point sets the DAO connection
 * before touching the DAO.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.domain.configuration.ConfigurationException;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.hospital.service.HospitalFamilyRetryVO;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java hospital retry controller used for subscribers and jms.
 */
public class HospitalRetryController
{
    private static Logger logger = LoggerFactory.getLogger(HospitalRetryController.class);

    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/HospitalRetryController.java,v 1.35 2010/10/22 07:50:51 mjones Exp $";

    static
    {
        logger.debug(VERSION_STR);
    }

    protected HospitalDao hospitalDao;

    protected RibContext context;

    protected String jmsQueueID;
    protected String reasonCode;

    protected String appName;

    private long recordsToProcess;

    public static final String MSG_PROP_NAME_RETRYLOCATION = "retryLocation";

    public HospitalRetryController(RibContext ribContext)
    {
        // Callers that give no reason code are treated as subscribers, so their entries are looked
        // up and removed under "SUB".
        this(ribContext, "SUB");
    }

    public HospitalRetryController(RibContext ribContext, String reasonCode)
    {
        String subModuleName=null;
        this.reasonCode = reasonCode;

        // The DAO comes from the retail domain factory through its no-argument constructor; it has
        // no connection until one of the public methods sets it.
        hospitalDao = (HospitalDao) RetailDomainObjectFactory.getDefaultDomainObject(HospitalDao.class, new Class[] {}, new Object[] {});

        context = ribContext;
        subModuleName=context.getSubModuleName();
        jmsQueueID =  context.getQueueIdForJmsPublisher();

        try
        {
            RibProperties rprop = RibProperties.getInstance();
            if (logger.isDebugEnabled())
            {
                logger.debug("new HospitaRetryController...moduleName: "+subModuleName+", jmsQueueID: "+jmsQueueID);
            }
            // recordsToProcess caps how many hospital rows one doRetry call fetches, so a large
            // backlog is worked off over several calls.
            recordsToProcess = rprop.getNumOfRecordsRetry();
            appName = rprop.getRibAppName();
        }
        catch (Exception ex)
        {
            // Any failure reading the properties is rethrown unchecked, so no half-configured
            // controller is ever returned.
            String msg = "Error initilizing " + this.getClass().getName();
            logger.error(msg, ex);

            throw new RuntimeException(msg, ex);
        }
    }

    public int doRetry(Connection conn)  throws Exception
    {
        HospitalEntry metaData=null;
        logger.debug("Doing retry");

        // The connection must be set before any query, since the DAO is shared by all methods of
        // this object.
        hospitalDao.setConnection(conn);

        if (logger.isDebugEnabled())
        {
            logger.debug("Find messages ready to be retried with jmsQueueID("
                         + jmsQueueID + ") and reasonCode(" + reasonCode + ").");
        }

        List<RibMessage> msgToRetry = null;
        // The module is the text before the first underscore, e.g. "PUB_1" gives "PUB". A
        // sub-module name without an underscore makes indexOf return -1 and substring throw.
        int index = context.getSubModuleName().indexOf("_");
        String moduleName = context.getSubModuleName().substring(0,index);
        logger.debug("moduleName ** "+moduleName + " **");
        logger.debug("appName obtained for RibProps ** ("+appName+") **");

        // The JMS, PUB and SUB prefixes share the default query. Any other prefix is a family
        // retrier and also passes the configured family retrier names to narrow the rows.
        if((moduleName.equalsIgnoreCase("JMS")) || (moduleName.equalsIgnoreCase("PUB"))
                     || (moduleName.equalsIgnoreCase("SUB"))){
            msgToRetry = hospitalDao.getReadyToRetryForDefaultRetrier(jmsQueueID, reasonCode, recordsToProcess, appName);
        }
        else
        {
        	msgToRetry = hospitalDao.getReadyToRetryForFamilyRetrier(jmsQueueID, reasonCode, recordsToProcess, moduleName, HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames(), appName);
           
        }

        for (int i = 0; i < msgToRetry.size(); i++)
        {
            // A new batch per message means each retried message is published on its own, under
            // its own entry's topic.
            RibMessages retryMsgs = RibMessagesFactory.createRibMessages();

            RibMessage msg = msgToRetry.get(i);
            // Null entries in the result are logged and skipped but still counted in the returned
            // size.
            if (msg != null)
            {
                metaData = msg.getHospitalEntry();
                if (logger.isInfoEnabled())
                {
                    logger.info("Got message to retry messageNumber("
                                 + metaData.getMessageNum() + ").");
                }

                retryLogic(conn, metaData, msg, retryMsgs);
                // On the JMS path the message itself is republished. Its hospital ID and failures
                // are saved aside and cleared so the published copy carries neither. The failures
                // are restored once the entry is removed.
                if (reasonCode.equalsIgnoreCase("JMS")){
                	RibMessage rmi = msg;
                	String hospitalId=rmi.getHospitalID();
                	rmi.setHospitalID(null);
                	List<RibMessageFailure> arl=new ArrayList<RibMessageFailure>();
                	arl.addAll(rmi.getRibMessageFailures());
                	rmi.clearFailure();
                	// A missing or empty publish time gets the current date, and a missing or
                	// empty message ID gets a fresh one from the adaptor instance, so the
                	// republished message is complete.
                	if (rmi.getPublishTime()==null || rmi.getPublishTime().length()<1){
                		rmi.setPublishDate(new java.util.Date());
                	}
                	if (rmi.getRibmessageID()==null || rmi.getRibmessageID().length()<1){
                        rmi.setRibmessageID(RibMessageUtil.generateRibmessageID(
                                    context.getJmsLocation().getAdaptorInstance()));
                	}
                	// This returns true only when the batch held at least one message, which
                	// retryLogic normally adds.
                	if (publishMessages(retryMsgs, metaData)){
                        if (logger.isInfoEnabled())
                        {
                            logger.info("Message republished, removing message("
                                    + msg.getHospitalEntry().getMessageNum() +  ") from error hospital.");
                        }
                        rmi.setRibMessageFailures(arl);
                        hospitalDao.remove(hospitalId);
                	}
                	else
                	{
                		logger.info("Publish failed, update metaData for Retry...");
						// If nothing was published, the hospital ID is put back and the
						// two-argument update reschedules the entry, bumping its attempt count and
						// saving it.
						JMSHospitalController hospital=new JMSHospitalController(null);
						rmi.setHospitalID(hospitalId);
                		hospital.updateMetaDataForRetry(metaData, msg);
                		
                	}
               
                }else{
                // On non-JMS paths the publish result is not acted on. Removal or rescheduling, if
                // any, is left to retryLogic.
                logger.info("Trying to publish message "+retryMsgs);
                if (publishMessages(retryMsgs, metaData))
                {
                }
                }

            }
            else
            {
                logger.info("Nothing to retry.");
            }
        }
        if (logger.isInfoEnabled())
        {
            logger.info("Retry completed, messages retried = " + msgToRetry.size());
        }

        // The count is of fetched rows, not of successful publishes.
        return msgToRetry.size();
    }

    /**
     * By default the entry is marked as in queue and saved, then the unchanged message is queued
     * for republishing. A null threadValue raises ConfigurationException only after the save and
     * add have already happened.
     */
    protected void retryLogic(Connection conn, HospitalEntry metaData, RibMessage msg, RibMessages outMsgs) throws Exception
    {
        metaData.setInQueue(true);
        hospitalDao.save(metaData);

        if (logger.isInfoEnabled())
        {
            logger.info("Requeueing for retry: " + msg);
        }

        outMsgs.addRibMessage(msg);
        if (msg.getThreadValue() == null)
        {
            String eMsg = "threadValue is a required property, it cannot be null" +
                          " in error hospital. There is some configration problem.";
            logger.error(eMsg);
            throw new ConfigurationException(eMsg);
        }
    }

    /**
     * Only the first message's threadValue becomes the batch's JMS property. retryLocation is
     * written for every reason code except JMS. The method returns true exactly when the batch was
     * non-empty and publish returned normally.
     */
    protected boolean publishMessages(RibMessages outMsgs, HospitalEntry metaData)
    {
        boolean workDone = false;
        int count = outMsgs.countRibMessage();
        if (count > 0)
        {
            RibMessage rm = outMsgs.getRibMessage(0);
            outMsgs.writeProperty("threadValue", String.valueOf(rm.getThreadValue()));
            logger.debug("Setting JMS header property(threadValue) with value(" + rm.getThreadValue()
                             + ")  for ribMessage(" + rm.getHospitalEntry().getMessageNum() + ").");
            // Set the MSG_PROP_NAME_RETRYLOCATION property only if reason code is not JMS
            if (!"JMS".equals(metaData.getReasonCode()))
            {
                outMsgs.writeProperty(MSG_PROP_NAME_RETRYLOCATION, metaData.getAdapterClassDefLocation());
                logger.debug("Setting JMS header property(" + MSG_PROP_NAME_RETRYLOCATION + ") "
                             + "with value(" + metaData.getAdapterClassDefLocation() + ") "
                             + " for ribMessage(" + rm.getHospitalEntry().getMessageNum() + ").");
            }
            outMsgs.publish(metaData.getTopicName(), context);
            workDone = true;

            if (logger.isInfoEnabled())
            {
                logger.info("Message " + outMsgs + "  published to topic " + metaData.getTopicName());
            }
        }

        return workDone;
    }

    public int doGarbageCollection(Connection conn) throws SQLException
    {
        logger.debug("Doing garbage collection.");
        hospitalDao.setConnection(conn);

        // This deletes only rows for this controller's queue ID and reason code, and returns how
        // many went.
        int numberOfMessagesGC = hospitalDao.removeMessagesReadyForDeletetion(jmsQueueID, reasonCode);

        logger.debug(numberOfMessagesGC + " ribMessages delete due to garbage collection ");

        return numberOfMessagesGC;
    }

    public void flush()
    {
        hospitalDao.flush();
    }

    /**
     * The entry is stored under the reasonCode argument, which shadows the field, so a caller can
     * file it under any code.
     */
    public void processPoisonMessage(Connection conn, RibMessage msg, String reasonCode) throws Exception
    {
        hospitalDao.setConnection(conn);

        hospitalDao.addMessageToHospital(msg, reasonCode);
    }
}
