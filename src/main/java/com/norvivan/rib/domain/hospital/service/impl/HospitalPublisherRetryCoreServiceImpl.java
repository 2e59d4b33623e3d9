package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.hospital.service.HospitalPublisherRetryCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibProperties;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: HospitalPublisherRetryCoreServiceImpl</p>
 */
public class HospitalPublisherRetryCoreServiceImpl
    extends HospitalRetryCommonCoreServiceImpl
    implements HospitalPublisherRetryCoreService {
  /**
   * Version string.
   */
  private static final String VERSION_STR =
                  "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalPublisherRetryCoreServiceImpl.java,v 1.9 2007/12/04 17:56:32 bjones Exp $";
  /**
   * logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(
      HospitalPublisherRetryCoreServiceImpl.class);

  /**
   * This is the constructor for the <code>HospitalPublisherRetryCoreServiceImpl</code> class;
   * it uses the <code>ReasonCode.JMS_PUB</code> reason code.
   *
   */
  public HospitalPublisherRetryCoreServiceImpl() {
    // The reason code is fixed to JMS_PUB, so the publish branch below runs unless setReasonCode
    // later changes it.
    super(ReasonCode.JMS_PUB);
    LOG.debug(VERSION_STR);
  }

  /**
   * This method implements the publisher retry algorithm:
   *
   *   Mark the entry "in queue" and save it, add the message to the retry messages,
   *   then (for the JMS_PUB reason code) clear the hospital id and failures of the
   *   first retry message, fill in a missing publish time and RIB message id, and
   *   publish the messages.
   *                                      -> if success, remove the message from the
   *                                         hospital and return true, else
   *                      Mark "not in queue", set timestamp for next repeat and
   *                      increment # of attempts
   *
   * @param metaData <code>HospitalEntry</code> instance containing information
   * about the current message in the retrial process.
   * @param msg the <code>RibMessage</code> instance that is about to be retried
   * @param retryMsgs the <code>RibMessages</code> instance containing all messages
   * about to be retried.
   *
   * @return <code>true</code> if the message was successfully published,
   * and <code>false</code> otherwise
   *
   * @exception Exception in the case of a fatal error, an <code>Exception</code> will
   * be thrown and fall through the nearest enclosing catch block.
   */
  protected boolean retryLogic(HospitalEntry metaData,
                               RibMessage msg,
                               RibMessages retryMsgs) throws Exception {

    // The entry is saved as in-queue before publishing, so the flag is persisted while the attempt
    // runs.
    metaData.setInQueue(true);

    getHospitalDao().save(metaData);

    LOG.debug("Requeueing for retry: " + msg);
    // The message is appended, so index 0 below is this message only if retryMsgs was empty on
    // entry.
    retryMsgs.addRibMessage(msg);

    boolean done = false;
    if (getReasonCode() == ReasonCode.JMS_PUB) {
      RibMessage rmi = retryMsgs.getRibMessage(0);

      // The ID is kept before clearing so the entry can still be removed after a successful
      // publish. The message itself goes out without hospital ID or failures.
      String hospitalId = rmi.getHospitalID();
      rmi.setHospitalID(null);
      rmi.clearFailure();

      // A null or empty publish time is replaced with the current time.
      if (rmi.getPublishTime() == null ||
          rmi.getPublishTime().length() < 1) {
        rmi.setPublishDate(new Date());
      }

      // A null or empty message ID gets a newly generated one.
      if (rmi.getRibmessageID() == null ||
          rmi.getRibmessageID().length() < 1) {
        rmi.setRibmessageID(
            RibMessageUtil.generateRibmessageID(
            RibContextFactory.getCurrentRibContext().getJmsLocation().
                              getAdaptorInstance()));
      }

      if (publishMessages(retryMsgs, metaData)) {
        LOG.debug("Message published, removing message" + msg.getHospitalID() +
                              " from hospital...");
        // Removes the entry by the ID captured above, because the message's own ID was cleared.
        getHospitalDao().remove(hospitalId);
        done = true;
      } else {
        LOG.debug("Publish failed, update metaData for Retry...");
        // On failure the entry goes back to not-in-queue with a new schedule and a higher count.
        updateMetaDataForRetry(getHospitalDao(), metaData, msg);
      }
    }

    // False also when the reason code is not JMS_PUB. In that case the entry stays saved as
    // in-queue.
    return done;
  }

  /**
     * Updates the meta data... increments next attempt based on retrial period.
     *
     * @param dao <code>HospitalDao</code> instance used to persist metaData.
     * @param metaData the <code>HospitalEntry</code> instance containing the
     * information that was last used to update the database.
     * @param msg the <code>RibMessage</code> instance associated with the
     * <code>HospitalEntry</code> instance that is contained in the
     * <code>metaData</code> parameter.
     *
     * @throws Exception forwards any exception that occurs.
     */
    private static void updateMetaDataForRetry(HospitalDao dao,
        HospitalEntry metaData,
        RibMessage msg) throws
        Exception {

      metaData.setInQueue(false);
      // Same schedule as the publisher service. The pre-increment count sets the delay, and
      // reaching the maximum leaves the next attempt time null.
      metaData.setNextAttemptTime( (metaData.getAttemptCount() <
          metaData.getMaxAttempts()) ?
          new Date(System.currentTimeMillis() + 1000 * (
              RibProperties.getInstance().getHospitalAttemptDelay() +
              RibProperties.getInstance().getHospitalAttemptDelayIncrement() *
              metaData.getAttemptCount())) :
          null);
      metaData.setAttemptCount( (short) (metaData.getAttemptCount() + 1));
      dao.save(metaData);
    }
}
