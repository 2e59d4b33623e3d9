package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.service.HospitalPublisherCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import java.util.Date;

/**
 * Publisher Coordinators will use this service when placing a message in the RIB hospital.
 * <p>Title: HospitalPublisherCoreServiceImpl</p>
 */
public class HospitalPublisherCoreServiceImpl extends HospitalCoreServiceImpl implements HospitalPublisherCoreService {

  /**
     * Version string
     */
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalPublisherCoreServiceImpl.java,v 1.6 2007/12/04 17:56:33 bjones Exp $";

  /**
   * Constructor that marks the service context as a publisher context and
   * sets the Reason Code to JMS_PUB.
   *
   */
  public HospitalPublisherCoreServiceImpl() {
    // The constructor marks the calling thread's service context as a publisher, creating that
    // context if the thread has none.
    LOG.debug(VERSION_STR);

    // Let the service context know we are a publisher.
    super.getRibServiceContext().setPublisher(true);
    // Publisher entries always use JMS_PUB.
    super.setReasonCode(ReasonCode.JMS_PUB);
  }

  /**
   * This function puts the supplied RibMessage into the RIB Hospital.
   *
   * For publishers, the ribMessage argument is the actual message that will be added to the
   * Hospital database.
   *
   * @param ribMessage the RibMessage object instance that will be added to the hospital
   * @param errorString the error string that will be logged.
   * @return 1 on success, -1 on failure
   * @throws Exception forwards any exception that occurs
   */
  public int putRibMessagesIntoHospital(RibMessage ribMessage, String errorString) throws Exception {

    // Only 1 or -1 is ever returned. Anything but a successful insert reports -1.
    int retValue = -1;

    if (insertRibMessageIntoHospital(ribMessage, errorString)) {
      retValue = 1;
    }

    return retValue;
  }

  /**
   * This function tells whether the supplied RibMessage has a dependency on some RibMessage
   * currently registered in the RIB Hospital that is pending a retry.
   *
   * For publishers, the ribMessage argument specifies the message that we are checking for
   * dependency on other messages in the hospital. We check for a dependency when a message
   * is trying to enter the hospital.
   *
   * @param ribMessage the message itself
   * @return true if the message has a dependency in the RIB Hospital, and false otherwise
   */
  public boolean checkRibMessagesForDependencyInHospital(RibMessage ribMessage, ReasonCode reasonCode) throws Exception {

    // Ask the hospital DAO for a dependency
    getTimingsLog().debug(TimestampType.B4HOSP);
    // Dependencies are looked up by this thread's location, its publisher queue ID and the reason
    // code's name. A null reasonCode fails here.
    boolean hasDependency = getHospitalDao().
        hasDependency(ribMessage, getRibServiceContext().getLocationName(), getRibServiceContext().getQueueIdForJmsPublisher(), reasonCode.getName());

    // Log the timestamp
    getTimingsLog().debug(TimestampType.AFTHOSP);

    // Return the Value
    return hasDependency;
  }


  /**
   * This function is responsible for inserting a <code>RibMessage</code> instance into the
   * hospital.
   *
   * @param msg the message itself
   * @param errorString the error string to add as a failure, may be null
   * @return whether the message was inserted into the hospital
   */
  private boolean insertRibMessageIntoHospital(RibMessage msg, String errorString) throws Exception {

    // Fix the message if necessary
    if (errorString != null) {
      // The failure is attached before the entry is built and the message is stored, so it is part
      // of what gets saved. A null errorString adds no failure.
      addFailures(msg, errorString, getRibServiceContext().getLocationName());
    }

    // Get meta data about the message within the hospital database.
    HospitalEntry metaData = getHospitalMetaData(msg, getRibServiceContext().getLocationName(), getRibServiceContext().getQueueIdForJmsPublisher());

    // Verify that we have a message to process
    if (metaData == null) {
      // Null means the message carries a hospital ID but has no entry. Nothing is added or saved,
      // and the caller gets -1.
      return false;
    }

    // Add message to Hospital
    getHospitalDao().addMessageToHospital(msg, "JMS");

    // Reset metadata information
    updateMetaDataForRetry(metaData, msg, getRibServiceContext().getQueueIdForJmsPublisher(), getRibServiceContext().getLocationName(), getRibServiceContext().getPublishingTopicName());

    // Returns if the message was inserted..
    return true;
  }

  /**
   * This function adds a failure with the given error string and location
   * to the provided RibMessage.  Errors while creating the failure are
   * printed and otherwise ignored.
   * @param msg the message that has failed
   * @param errorString the error string
   * @param publisherName the name of the publisher
   */
  private static void addFailures(RibMessage msg, String errorString,
      String publisherName) {

    // Any error while building the failure is printed and swallowed. The message still goes to the
    // hospital, just without this failure.
    try {
      // Create the RibMessageFailure Object
      RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
      // Set the failure description
      failure.setDescription(errorString);
      // Set the failure location
      failure.setLocation(publisherName);
      // Stamp the failure with the current time
      msg.setFailureTime(failure, new Date());
      // Add the failure to the message
      msg.addFailure(failure);

    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println("Failure creation failed..." + e);
    }
  }

  /**
   * This function looks up the information about the RibMessage as it exists in
   * the RibMessage Hospital database if it already exists.  If it doesn't exist
   * yet, we use the location name, the JMS queue id, and
   * parameters provided by the RibProperties.getInstance() to initialize a new HospitalEntry instance.
   *
   * @param msg the message for which to locate meta data in the hospital
   * @param locationName The name of the location
   * @param jmsQueueId The JMS queue id
   * @return the hospital entry, or null if the message is marked as in hospital but has no entry
   */
  private HospitalEntry getHospitalMetaData(RibMessage msg, String locationName,
      String jmsQueueId) throws Exception {

    HospitalEntry metaData = null;

    // See whether the message is currently in the hospital
    boolean inHospital = inHospital(msg);

    // If in hospital, get the information
    if (inHospital) {
      // An existing entry is reused, so its attempt count keeps growing across repeated failures.
      metaData = msg.getHospitalEntry();
      if (metaData == null) {
        System.err.println("Message #" + msg.getHospitalID() + " missing from hospital database");
      }
    }
    // If not, create a new entry for the message.
    else {
      metaData = HospitalEntryFactory.createHospitalEntry();
      metaData.setRibMessage(msg);
      metaData.setLocation(locationName);
      metaData.setJmsQueueId(jmsQueueId);
      // The narrowing cast keeps only the low 16 bits, so a configured maximum above 32767 wraps.
      metaData.setMaxAttempts((short) RibProperties.getInstance().getHospitalAttemptMax());
    }

    // Return the modified object
    return metaData;
  }

  /**
   * Updates the meta data... increments next attempt based on retrial period
   *
   * @param metaData HospitalEntry
   * @param msg RibMessage
   * @param jmsQueueId String
   * @param locationName String
   * @param topicName String
   * @throws Exception forward
   */
  private void updateMetaDataForRetry(HospitalEntry metaData, RibMessage msg, String jmsQueueId, String locationName, String topicName)
      throws Exception {

    metaData.setTopicName(topicName);
    metaData.setInQueue(false);
    metaData.setLocation(locationName);
    metaData.setJmsQueueId(jmsQueueId);
    // The delay is computed from the attempt count before the increment below. With delay 60,
    // increment 30 and count 2, the next try is 60 + 30*2 = 120 s from now. With max 3, counts 0,
    // 1 and 2 get a time, and count 3 gets null.
    metaData.setNextAttemptTime( (metaData.getAttemptCount() < metaData.getMaxAttempts()) ?
        new Date( System.currentTimeMillis() + 1000 * (
             RibProperties.getInstance().getHospitalAttemptDelay()
            + RibProperties.getInstance().getHospitalAttemptDelayIncrement() * metaData.getAttemptCount() ) )
        : null);

    // The increment comes after scheduling so the delay uses the old count.
    metaData.setAttemptCount((short) (metaData.getAttemptCount() + 1));
    // Persists the reset location, queue, topic and schedule together.
    getHospitalDao().save(metaData);
  }

} // End HospitalPublisherCoreServiceImpl
