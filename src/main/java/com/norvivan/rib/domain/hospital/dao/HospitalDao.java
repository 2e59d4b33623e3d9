package com.norvivan.rib.domain.hospital.dao;

import com.norvivan.rib.domain.hospital.bo.ErrorCountGroup;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailurePrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

import oracle.retail.rib.common.exception.PersistenceException;

/**
 *
 *  Description:  This class is used to interact with the database and remove,
 *                save, and load HospitalEntry objects. This class should only be
 *                used by the HospitalService class.
 */
public interface HospitalDao {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/dao/HospitalDao.java,v 1.19 2010/10/22 07:53:01 devuser2 Exp $";

    /**
     * ISO-8859-1 maps each byte value 0 to 255 to exactly one character, so bytes turned into text
     * with it turn back into the same bytes.
     */
    public static final String ENCODING_TYPE = "ISO-8859-1";
    /**
     * Reason codes a message can be held under in the hospital. Dependency matches codes with
     * Set.contains, so they must be passed with exactly this spelling and case.
     */
    public static final String REASON_SUB = "SUB";
    public static final String REASON_PUB = "PUB";
    public static final String REASON_JMS = "JMS";
    /**
     * This is the only code with a hyphen; pass it exactly as written, since matching is by whole
     * string.
     */
    public static final String REASON_PEND_BOL = "PEND-BOL";

    /**
     * Overloaded by entity type. A bare null argument needs a cast to pick one, otherwise the call
     * is ambiguous and does not compile. The delete overloads below behave the same way.
     */
    public void save(HospitalEntry he);

    public void save(RibMessage rm);

    public void save(RibMessageHospitalRef entry);

    public void save(RibMessageFailure entry);

    public void save(RibMessageRoutingInfo entry);

    public HospitalEntry loadHospitalEntryById(Long hid);

    public HospitalEntry findHospitalEntryByPrimaryKey(Long hid);

    public RibMessage findRibMessageByPrimaryKey(Long rmid);

    public void deleteHospitalEntryById(Long messageId);

    public void delete(HospitalEntry hosEntry);

    public void delete(RibMessage rm);

    public void delete(RibMessageFailure entry);

    /** Cleanup link entry */
    public void delete(RibMessageHospitalRef entry);

    public void delete(RibMessageRoutingInfo entry);
    
    /**
     * Hospital ref, failure and routing-info rows are keyed by a message id plus a short sequence
     * number. The load methods take that pair wrapped in a key object, and the find methods take
     * the two parts directly.
     */
    public RibMessageHospitalRef loadRibMessageHospitalRefByPrimaryKey(RibMessageHospitalRefPrimaryKey id);
    
    /**
     * seqNo is a short, so a value above 32767 cannot be passed through a narrowing cast: (short)
     * 32768 becomes -32768.
     */
    public RibMessageHospitalRef findRibMessageHospitalRefByPrimaryKey(long ribMessageId, short seqNo);
    
    public RibMessageFailure loadRibMessageFailureByPrimaryKey(RibMessageFailurePrimaryKey id);
    
    public RibMessageFailure findRibMessageFailureByPrimaryKey(long ribMessageId, short seqNo);
    
    public RibMessageRoutingInfo loadRibMessageRoutingInfoByPrimaryKey(RibMessageRoutingInfoPrimaryKey rmr1);
    
    public RibMessageRoutingInfo findRibMessageRoutingInfoByPrimaryKey(long ribMessageId, short seqNo);

    public void nullConn();
    
    /**
     * Sets the connection that should be used to read and write from the database.
     * @throws PersistenceException
     */
    public void setConnection(Connection conn) throws PersistenceException;

    /**
     * The input bo will be added to the hospital table.  The
     * RibMesageHospitalRef, RibMessageRoutingInfo, RibMessageFailure, and
     * RibMessage obj will all be attached to that bo.
     * @param bo - to be added to hospital.
     * @param reasonCode - The reason that this is left off.
     * @throws PersistenceException - on exceptions
     */
    public void addMessageToHospital(RibMessage bo, String reasonCode)
    throws PersistenceException;

    /**
     * For the given nodeID and ownerID a new incremented failure count will be
     * added to the failure table.  The RibMessageFailure and this have a many to
     * many relationship, but this method must only add one failure to the table.
     * @param rm
     * @param backoffInMinutes The number of minutes to set the next attempt time at.
     *        Useful to put the attempt time in the further to put this message
     *        at the back of the virtual queue.
     * @throws PersistenceException
     */
    public void addFailure(RibMessage rm, int backoffInMinutes) throws PersistenceException;

    /**
     * This method will add the input RibMessage to the RibMessageHospitalRef
     * table specifying that it can not be processed, because it has to be
     * retried in X-number of minutes.
     * @param rm
     * @param minutesFromNow
     * @throws PersistenceException
     */
    public void addHospitalRef(RibMessage rm, int minutesFromNow) throws PersistenceException;

    /**
     * This method will remove the supplied xrefID from the RibMessageHospitalRef table.
     * @param xrefID
     * @throws PersistenceException
     */
    public void remove(String xrefID)
    throws PersistenceException;

    /**
     * This method should be called to determine if the input bo has a
     * dependency.
     * @param bo - the bo in hand.
     * @param family - the family of the bo being sent.
     * @throws PersistenceException
     */
    public Dependency hasDependency(RibMessage bo, String location, String family, String[] reasonCodes)
    throws PersistenceException;

    /**
     * This method should be called to determine if the input bo has a
     * dependency.
     * @param location - the location of the bo
     * @param jmsQueueId - the server of the bo.
     * @param family - the family of the bo being sent.
     * @param id - The object id.
     * @throws PersistenceException
     */
    public Dependency hasDependency(String location, String jmsQueueId, String family, String id, String[] reasonCode)
    throws PersistenceException;

    /**
     * This method should be called to determine if the input bo has a
     * dependency.
     * @param bo - the bo in hand.
     * @param family - the family of the bo being sent.
     * @throws PersistenceException
     */
    public boolean hasDependency(RibMessage bo, String location, String family, String reasonCode)
    throws PersistenceException;

    /**
     * This method should be called to determine if the input bo has a
     * dependency.
     * @param location - the location of the bo
     * @param jmsQueueId - the server of the bo.
     * @param family - the family of the bo being sent.
     * @param id - The object id.
     * @throws PersistenceException
     */
    public boolean hasDependency(String location, String jmsQueueId, String family, String id, String reasonCode)
    throws PersistenceException;

    /**
     * This method should be called when the default RibRetrier wants to pull
     * objects off the hospital.  This is retrieving all objects from the
     * hospital that have an effective time before the input time and their
     * parent objects are not in the failure table.  The returned bo may be
     * returned in any order.  The number of rows returned is capped by the
     * value of maxCount.
     * @param family - the family for the current retrier.
     * @param maxCount - The max number of fields that can be returned.
     * @return The effected rows.
     * @throws PersistenceException
     */
    public List<RibMessage> getReadyToRetryForDefaultRetrier(String location, String family, long maxCount, String reasonCode)
    throws PersistenceException;

    /**
     * This method should be called when the family RibRetrier wants to pull
     * objects off the hospital.  This is retrieving all objects from the
     * hospital that have an effective time before the input time and their
     * parent objects are not in the failure table.  The returned bo may be
     * returned in any order.  The number of rows returned is capped by the
     * value of maxCount.  This also excluded all objects the familyRetrier is
     * not interested in retrying from the query. Any objects being retried by
     * this retrier should be sent to JMS.
     * @param family - the family for the current retrier.
     * @param maxCount - The max number of fields that can be returned.
     * @param familiesExclusionList - A list of family names that should not be included in
     * this retriers query condition.
     * @param jmsServerName - the name of the servers that message should be put
     * onto jms.
     * @return The effected rows.
     * @throws PersistenceException
     */
    public List<RibMessage> getReadyToRetryForFamilyRetrier(String location, String family,
                long maxCount,
                String reasonCode,
                List<String> familiesExclusionList,
                String jmsServerName)
    throws PersistenceException;

    /**
     * Removes all RibMessages that are ready for deleteion. the deletion criteria
     * is this: 1 - There does not exist a Retry RibMessageRoutingInf for this
     * object any longer. 2 - There does not exist a Failure Reason for this
     * object any longer.
     * @return The number of rows effected.
     * @throws PersistenceException
     */
    public int removeMessagesReadyForDeletetion(String location, String family)
    throws PersistenceException;

    /**
     * Update the Failure.Reason for a give odject.
     * @param heo - The object in question.
     * @param newReason - The new Reason for the failure.
     * @throws PersistenceException
     */
    public boolean updateReasonCode(HospitalEntry heo, String newReason) throws PersistenceException;

    /**
     * Will query the hospitalEntry table looking for the input bo. If it finds
     * the bo it will return true.
     */
    public boolean inHospital(RibMessage bo);

    /**
     * Gets a List of hospitalEntry bo if found.
     */
    public List<HospitalEntry> findHospitalEntryByLocationAndJmsQueueIdAndFamilyAndIdAndReasonCode(String location, String jmsQueueId,
            String family, String id,
            String reason);

    public void flush();

    /**
     * Unbinds this session from the thread local session.
     *
     */
    public void clearThreadLocalInstance();

    /**
     * Found Error counts grouped and ordered by Reason Code.
     */
    public Set<ErrorCountGroup> findErrorCountByFamily(String family) throws PersistenceException;
}
