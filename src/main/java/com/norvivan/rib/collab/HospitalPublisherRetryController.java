package com.norvivan.rib.collab;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.util.RibMessageUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java hospital retry controller used for publishers.
 */
public final class HospitalPublisherRetryController extends HospitalRetryController {

    /**
     * Carries state from retryLogic to publishMessages for the same message, so one instance must
     * handle one message at a time; publishMessages always clears it.
     */
    private boolean didDBWork = false;   //set once retryLogic has done database work

    private static Logger logger = LoggerFactory.getLogger(HospitalPublisherRetryController.class);

    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/HospitalPublisherRetryController.java,v 1.20 2008/05/20 20:40:17 jsmith Exp $";

    static
    {
        logger.debug(VERSION_STR);
    }

    public HospitalPublisherRetryController(RibContext context)
    {
        // Fixes the reason code to "PUB", which the base class uses to select hospital entries and
        // to scope garbage collection.
        super(context, "PUB");
    }

    /**
     * A message with "pub_retry_dependency" routing info is published unchanged; any other message
     * is rebuilt by the retry helper, and its status code decides what happens to the entry.
     */
    protected void retryLogic(Connection conn, HospitalEntry metaData, RibMessage msg, RibMessages outMsgs) throws Exception
    {
        RibMessageUtil msgUtil = new RibMessageUtil(msg);

        if (msgUtil.hasRoutingInfo("pub_retry_dependency"))
        {    //dependent message: publish it as is and remove it from the Hospital
            addRibMessageToRibMessages(metaData, msg, outMsgs);

            removeFromHospital(metaData);
        }
        else
        {    //otherwise retry the message through the retry helper

            //create the OracleObjectRetryHelper class
            OracleObjectRetryHelper ooRetryHelper = OracleObjectRetryHelper.createRetryHelper(msg);

            //do the retry, get the RibMessage returned
            RibMessage newMsg = ooRetryHelper.doRetry(conn, msg.getType(), msg.getMessageData());
            if (newMsg != null)
            {
                //got a RibMessage, need to publish, and based on status, remove from Hospital
                //give the new message a fresh ID
                newMsg.setRibmessageID(RibMessageUtil.generateRibmessageID(
                            context.getJmsLocation().getAdaptorInstance()));

                // A returned message is published whatever the status; only "S" also removes the
                // entry, so any other status leaves it in the Hospital for another round.
                addRibMessageToRibMessages(metaData, newMsg, outMsgs);

                if ("S".equals(ooRetryHelper.getStatusCode()))
                {    //success status returned, remove from Hospital
                    removeFromHospital(metaData);
                }
            }
            else
            {    //no message returned

                //get the failure data
                RibMessageFailure failure = ooRetryHelper.getFailureData();

                // Only the "N" and "H" branches act on the failure; any other status leaves the
                // entry and the message unchanged.
                failure.setLocation(metaData.getLocation());

                if ("N".equals(ooRetryHelper.getStatusCode()))
                {    //no data for the message, remove from Hospital
                    logger.info("No Data Available for Message so delete it from Hospital");

                    removeFromHospital(metaData);
                }
                else if ("H".equals(ooRetryHelper.getStatusCode()))
                {
                    //not publishable yet, so log the failure to the Hospital entry and update the metaData for retry

                    msg.setFailureTime(failure, new Date());
                    // The index msg.countFailure()-1 below must point at this failure, so nothing
                    // may add a failure to msg between here and hospitalDao.addFailure.
                    msg.addFailure(failure);

                    String msgfromPubRetryCall = ooRetryHelper.getErrorMsgFromPubRetryCall();
                    if (msgfromPubRetryCall == null)
                    {
                        failure.setDescription("Status code of \"H\" was returned from call to PUB_RETRY, " +
                                                                "will re-retry the message in the next attempt.");
                    }
                    else
                    {
                        failure.setDescription(msgfromPubRetryCall);
                    }

                    //record the latest failure in the Hospital
                    hospitalDao.addFailure(msg, msg.countFailure()-1);

                    if (logger.isInfoEnabled())
                    {
                        // Reads the helper's error message again; this is the same value used for
                        // the description unless it was null.
                        logger.info("A status code of 'H' was returned (" + ooRetryHelper.getErrorMsgFromPubRetryCall() + ")" );
                    }

                    HospitalController.updateMetaDataForRetry(metaData, msg, msg.getTopic(), null, hospitalDao);
                }
            }

            ooRetryHelper.cleanup();
        }

        // mark that database work was done, so publishMessages reports work even without a publish
        didDBWork = true;
    }

    private void addRibMessageToRibMessages(HospitalEntry metaData, RibMessage outMsg, RibMessages outMsgs) throws SQLException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("adding message from Hospital to topic: " + metaData.getTopicName());
        }

        outMsgs.addRibMessage(outMsg);
    }

    /**
     * Unlike the base class, this writes no retryLocation property. It returns true when either
     * retryLogic touched the database or something was published.
     */
    protected boolean publishMessages(RibMessages outMsgs, HospitalEntry metaData)
    {
        //clear the hospital IDs before publishing
        for (int i = 0; i < outMsgs.countRibMessage(); i++)
        {
            // Every outgoing message is published without a hospital ID.
            outMsgs.getRibMessage(i).setHospitalID(null);
        }

        try
        {
            boolean publish = false;

            int count = outMsgs.countRibMessage();
            if (count > 0)
            {
                RibMessage rm = outMsgs.getRibMessage(0);
                // Only the first message's threadValue is used, and it applies to the whole batch.
                outMsgs.writeProperty("threadValue", String.valueOf(rm.getThreadValue()));
                logger.debug("Setting JMS header property(threadValue) with value(" + rm.getThreadValue()
                                 + ") for ribMessage(" + metaData.getMessageNum() + ").");
                outMsgs.publish(metaData.getTopicName(), context);
                publish = true;
            }

            // work was done if the retry touched the database or a message was published
            return didDBWork || publish;
        }
        finally
        {    //reset for the next message
            // Runs even when publish throws, so the flag never carries over to the next message.
            didDBWork = false;
        }
    }

    private void removeFromHospital(HospitalEntry metaData) throws SQLException
    {
        // The DAO removes by the message number in string form.
        String msgNum = String.valueOf(metaData.getMessageNum());

        if (logger.isInfoEnabled())
        {
            logger.info("Removing from Hospital: " + msgNum);
        }

        hospitalDao.remove(msgNum);
    }
}
