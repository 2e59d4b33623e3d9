package com.norvivan.rib.domain.hospital.dao.impl;

import com.norvivan.rib.domain.hospital.bo.ErrorCountGroup;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.hospital.dao.Dependency;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.hospital.service.HospitalFamilyRetryVO;
import com.norvivan.rib.domain.ribmessage.bo.CompoundPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailurePrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.impl.CompoundPrimaryKeyImpl;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageFailureImpl;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageHospitalRefImpl;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageRoutingInfoImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.retail.rib.common.exception.InvalidObjectReferenceException;
import oracle.retail.rib.common.exception.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * HospitalDaoImpl implements the HospitalDao interface using JPA.
 *
 */
public class HospitalDaoImpl implements HospitalDao {

	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/dao/impl/HospitalDaoImpl.java,v 1.11 2011/09/13 22:27:00 devuser Exp $";
	protected Logger LOG = LoggerFactory.getLogger(this.getClass());

	/**
	 * Instance locations must look like letters, a hyphen, letters or digits, then three
	 * underscore-separated parts: two letter-only parts and an instance number with no leading
	 * zero. For example "abc-x1_Fam_sub_12" matches, while "abc-x1_Fam_sub_0" and "abc_Fam_sub_1"
	 * do not.
	 */
	private static final Pattern adapterInstancePattern = Pattern.compile("([a-zA-Z])+-([a-zA-Z0-9])+_([a-zA-Z])+" +
									 													 "_([a-zA-Z])+_([1-9]\\d*)");

	/**
	 * Upper bound on the failure index n accepted by addFailure before it starts deleting the last
	 * stored failure.
	 */
	private static final int maxFailureHistory = 1000000;

	/**
	 * Logs the version string on creation.
	 */
	public HospitalDaoImpl() {
		LOG.debug(VERSION_STR);
		LOG.debug(this.getClass().getName() + " created.");
	}

	/**
	 * Logs the version string on creation.
	 * @param family not used
	 */
	public HospitalDaoImpl(String family) {
		LOG.debug(VERSION_STR);
		LOG.debug(this.getClass().getName() + " created.");
	}

	/**
	 * Saves the hospitalEntry into database
	 *
	 * @param hospitalEntry hospitalEntry
	 * @throws PersistenceException
	 */
	public void save(HospitalEntry hospitalEntry) throws PersistenceException {
		saveObject(hospitalEntry);
	}

	/**
	 * Saves message into database
	 * @param ribMessage ribMessage
	 * @throws PersistenceException
	 */
	public void save(RibMessage ribMessage) throws PersistenceException {
		save(ribMessage.getHospitalEntry());
	}

	/**
	 * Saves ribMessageHospitalRef into database
	 * @param ribMessageHospitalRef
	 * @throws PersistenceException
	 */
	public void save(RibMessageHospitalRef ribMessageHospitalRef) throws PersistenceException {
		saveObject(ribMessageHospitalRef);
	}

	/**
	 * Saves ribMessageFailure into database
	 *
	 * @param ribMessageFailure
	 * @throws PersistenceException
	 */
	public void save(RibMessageFailure ribMessageFailure) throws PersistenceException {
		saveObject(ribMessageFailure);
	}

	/**
	 * Saves ribMessageRoutingInfo into database
	 *
	 * @param ribMessageRoutingInfo
	 * @throws PersistenceException
	 */
	public void save(RibMessageRoutingInfo ribMessageRoutingInfo) throws PersistenceException {
		saveObject(ribMessageRoutingInfo);
	}

	/**
	 * Retrieves database record by message number
	 *
	 * @param id id for hostital entry
	 * @return
	 * @throws PersistenceException
	 */
	public HospitalEntry loadHospitalEntryById(Long id) throws PersistenceException {

		return findHospitalEntryByPrimaryKey(id);
	}

	/**
	 * Retrieves RibMessage by messageNum
	 *
	 * @param messageNum
	 * @return
	 * @throws PersistenceException
	 */
	public RibMessage findRibMessageByPrimaryKey(Long messageNum) throws PersistenceException {
		// If no entry exists, he is null and null is returned.
		HospitalEntry he = findHospitalEntryByPrimaryKey(messageNum);
		return he == null ? null : he.getRibMessage();
	}

	/**
	 * Retrieves HospitalEntry by messageNum
	 *
	 * @param messageNum
	 * @return
	 * @throws PersistenceException
	 */
	public HospitalEntry findHospitalEntryByPrimaryKey(Long messageNum) throws PersistenceException {
		HospitalEntry hospitalEntry = null;
		try {
			String queryString = "Select h from HospitalEntryImpl h where h.messageNum = ?1";
			EntityManager em = PersistenceManager.currentEntityManager();

			Query q = em.createQuery(queryString);
			// The cache bypass plus refresh makes the result reflect the database row, not a
			// cached copy. A missing entry returns null.
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, messageNum);

			@SuppressWarnings("unchecked")
			List<HospitalEntry> list = (List<HospitalEntry>) q.getResultList();
			if(list.size()>0) {
				hospitalEntry = list.get(0);
				em.refresh(hospitalEntry);
			}
			return hospitalEntry;
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	/**
	 * JPA requires you first retrieve the entity, and then delete it.
	 *
	 * @param id messageNum
	 * @throws PersistenceException
	 */
	public void deleteHospitalEntryById(Long id) throws PersistenceException {

		try {
			EntityManager em = PersistenceManager.currentEntityManager();

			// find HospitalEntry and RibMessage by id
			HospitalEntry he =
					(HospitalEntry) em.find(HospitalEntryImpl.class, id);

			// force load of children
			he.getRibMessage().getRibMessageFailures();
			// The getter results are discarded; only loading the collections before remove
			// matters.
			he.getRibMessage().getRibMessageRoutingInfos();
			he.getRibMessage().getRibMessageHospitalRefs();

			// delete HospitalEntry and all child records from all child tables
			em.remove(he);
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the records of the key's persister class matching messageNum and sequenceNumber
	 *
	 * @param keyObject key which extends CompoundPrimaryKeyImpl
	 * @return int value represents number of records that got deleted.
	 * @throws PersistenceException
	 */
	private int deleteChildByCompoundKey(CompoundPrimaryKey keyObject) throws PersistenceException {
		int deleteCount = -1;
		try {
			Long messageNum = new Long(keyObject.getMessageNum());
			Short seqNumber = new Short(keyObject.getSeqNumber());
			// The key must be a CompoundPrimaryKeyImpl; any other implementation fails the cast,
			// which is wrapped as PersistenceException. The fully qualified class name serves as
			// the entity name.
			String queryString = "Delete childTable from " + ( (CompoundPrimaryKeyImpl) keyObject).getPersisterObjectClass().getName() +
			" childTable where childTable.compoundPrimaryKey.ribMessage = ?1 and childTable.compoundPrimaryKey.seqNumber = ?2";
			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setParameter(1, messageNum).setParameter(2, seqNumber);
			// The bulk delete bypasses the persistence context. Already managed instances of the
			// deleted rows stay in memory.
			deleteCount = q.executeUpdate();
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return deleteCount;
	}

	/**
	 *
	 * Delete hospital entry from db
	 *
	 * @param hospitalEntry
	 * @throws PersistenceException
	 */
	public void delete(HospitalEntry hospitalEntry) throws PersistenceException {
		deleteHospitalEntryById(new Long(hospitalEntry.getMessageNum()));
	}

	/**
	 * Delete message from db
	 *
	 * @param ribMessage
	 * @throws PersistenceException
	 */
	public void delete(RibMessage ribMessage) throws PersistenceException {
	    delete(ribMessage.getHospitalEntry());
	}

	/**
	 * Delete messageFailure from db
	 *
	 * @param ribMessageFailure
	 * @throws PersistenceException
	 */
	public void delete(RibMessageFailure ribMessageFailure) throws PersistenceException {
		deleteChildByCompoundKey(ribMessageFailure.getCompoundPrimaryKey());
	}

	/**
	 * Deletes ribMessageHospitalRef
	 *
	 * @param ribMessageHospitalRef to be deleted
	 * @throws PersistenceException
	 */
	public void delete(RibMessageHospitalRef ribMessageHospitalRef) throws PersistenceException {
		deleteChildByCompoundKey(ribMessageHospitalRef.getCompoundPrimaryKey());
	}

	/**
	 * Delete message ribMessageRoutingInfo
	 *
	 * @param ribMessageRoutingInfo
	 * @throws PersistenceException
	 */
	public void delete(RibMessageRoutingInfo ribMessageRoutingInfo) throws PersistenceException {
		deleteChildByCompoundKey(ribMessageRoutingInfo.getCompoundPrimaryKey());
	}

	/**
	 * Search by primary key
	 *
	 * @param messageNum in db
	 * @param seqNumber message sequence number in db
	 * @return ribMessageHospitalRef
	 */
	public RibMessageHospitalRef findRibMessageHospitalRefByPrimaryKey(long messageNum, short seqNumber) {
		RibMessageHospitalRef ribMessageHospitalRef = null;

		try {
			String queryString = "Select hr from RibMessageHospitalRefImpl hr where "
				+ "hr.compoundPrimaryKey.ribMessage = ?1 and "
				+ "hr.compoundPrimaryKey.seqNumber = ?2";
			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, Long.valueOf(messageNum)).setParameter(2, Short.valueOf(seqNumber));

			@SuppressWarnings("unchecked")
			List<RibMessageHospitalRef> list = q.getResultList();
			if (list.size() > 0 )
			{
				ribMessageHospitalRef = list.get(0);
				em.refresh(ribMessageHospitalRef);
			}
			else {
				// A missing row raises InvalidObjectReferenceException. The catch below wraps it,
				// so callers see PersistenceException rather than null.
				throw new InvalidObjectReferenceException("Object Not Found RibMessageHospitalRef(messageNum, seqNumber)="
					+ "(" + messageNum + ", " + seqNumber + ")");
			}
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageHospitalRef;
	}


	/**
	 * Return the DTO of primary key (messageNumber and seqNumber)
	 *
	 * @param key messageNumber/seqNumber pair
	 * @return ribMessageHospitalRef
	 */
	public RibMessageHospitalRef loadRibMessageHospitalRefByPrimaryKey(
			RibMessageHospitalRefPrimaryKey key) {

		RibMessageHospitalRef ribMessageHospitalRef = null;

		try {
			EntityManager em = PersistenceManager.currentEntityManager();
			 // Unlike the find methods, a missing key returns null here instead of throwing.
			 ribMessageHospitalRef = em.find(RibMessageHospitalRefImpl.class,
					key);
		} catch (Exception e) {

			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageHospitalRef;
	}

	/**
	 * Search by primary key
	 *
	 * @param messageNum in db
	 * @param seqNumber message sequence number
	 * @return ribMessageFailure
	 */
	public RibMessageFailure findRibMessageFailureByPrimaryKey(long messageNum, short seqNumber) {
		RibMessageFailure ribMessageFailure = null;

		try {
			String queryString = "Select hr from RibMessageFailureImpl hr where "
				+ "hr.compoundPrimaryKey.ribMessage = ?1 and "
				+ "hr.compoundPrimaryKey.seqNumber = ?2";
			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, Long.valueOf(messageNum)).setParameter(2, Short.valueOf(seqNumber));

			@SuppressWarnings("unchecked")
			List<RibMessageFailure> list = q.getResultList();
			if (list.size() > 0 )
			{
				ribMessageFailure =  list.get(0);
				em.refresh( ribMessageFailure);
			}
			else {
				throw new InvalidObjectReferenceException("Object Not Found RibMessageFailure(messageNum, seqNumber)="
					+ "(" + messageNum + ", " + seqNumber + ")");
			}
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageFailure;
	}

	/**
	 * Return the DTO of primary key ( messageNum and seqNumber)
	 *
	 * @param key  messageNumber/seqNumber pair
	 * @return ribMessageFailure
	 */
	public RibMessageFailure loadRibMessageFailureByPrimaryKey(
			RibMessageFailurePrimaryKey key) {
		RibMessageFailure ribMessageFailure = null;

		try {
			EntityManager em = PersistenceManager.currentEntityManager();
			 // A missing key returns null.
			 ribMessageFailure = em.find(RibMessageFailureImpl.class,
					key);
		} catch (Exception e) {

			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageFailure;
	}

	/**
	 * Search by primary key
	 *
	 * @param messageNum hospital message Num
	 * @param seqNumber ribMessageRoutingInfo seq number
	 * @return RibMessageRoutingInfo ribMessageRoutingInfo
	 */
	public RibMessageRoutingInfo findRibMessageRoutingInfoByPrimaryKey(long messageNum,
			short seqNumber) {
		RibMessageRoutingInfo ribMessageRoutingInfo = null;

		try {
			String queryString = "Select hr from RibMessageRoutingInfoImpl hr where "
				+ "hr.compoundPrimaryKey.ribMessage = ?1 and "
				+ "hr.compoundPrimaryKey.seqNumber = ?2";
			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, Long.valueOf(messageNum)).setParameter(2, Short.valueOf(seqNumber));

			@SuppressWarnings("unchecked")
			List<RibMessageRoutingInfo> list = q.getResultList();
			if (list.size() > 0 )
			{
				ribMessageRoutingInfo =  list.get(0);
				em.refresh( ribMessageRoutingInfo);
			}
			else {
				throw new InvalidObjectReferenceException("Object Not Found RibMessageFailure(messageNum, seqNumber)="
					+ "(" + messageNum + ", " + seqNumber + ")");
			}
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageRoutingInfo;
	}

	/**
	 * Return the DTO of primary key (messageNumber, seqNumber)
	 *
	 * @param key messageNumber/seqNumber pair
	 * @return ribMessageRoutingInfo
	 */
	public RibMessageRoutingInfo loadRibMessageRoutingInfoByPrimaryKey(
			RibMessageRoutingInfoPrimaryKey key) {
		RibMessageRoutingInfo ribMessageRoutingInfo = null;

		try {
			EntityManager em = PersistenceManager.currentEntityManager();
			 // A missing key returns null.
			 ribMessageRoutingInfo = em
					.find(RibMessageRoutingInfoImpl.class, key);
		} catch (Exception e) {

			throw new PersistenceException(e.getMessage(), e);
		}
		return ribMessageRoutingInfo;
	}

	@Override
	public void nullConn() {
		// This flushes and then closes the current entity manager.
		this.flush();
	}

	private void populateAllRoutingInfoKeys(RibMessage msg) {

		HospitalEntry he = msg.getHospitalEntry();
		List<RibMessageRoutingInfo> list = msg.getRibMessageRoutingInfos();
		try{
			if (list != null) {
				for (int i = 0, size = list.size(); i < size; i++) {
					RibMessageRoutingInfo routInfo = list.get(i);
					// Keys are only created where missing, and the sequence number is the list
					// position cast to short. Existing keys are kept even if their position
					// differs.
					if(routInfo.getCompoundPrimaryKey() == null) {
						RibMessageRoutingInfoPrimaryKey key
						= HospitalEntryFactory.createRibMessageRoutingInfoPrimaryKey((short) i, he);
						routInfo.setCompoundPrimaryKey(key);
					}
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	private void populateAllFailureKeys(RibMessage msg) {
		HospitalEntry he = msg.getHospitalEntry();
		List<RibMessageFailure> list = msg.getRibMessageFailures();
		try{
			if (list != null) {
				for (int i = 0, size = list.size(); i < size; i++) {
					RibMessageFailure failure = list.get(i);
					if(failure.getCompoundPrimaryKey() == null) {
						RibMessageFailurePrimaryKey key
						= HospitalEntryFactory.createRibMessageFailurePrimaryKey((short) i, he);
						failure.setCompoundPrimaryKey(key);
					}
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	private void populateAllHospitalRefKeys(RibMessage msg) {
		HospitalEntry he = msg.getHospitalEntry();
		List<RibMessageHospitalRef> list = msg.getRibMessageHospitalRefs();
		try{
			if (list != null) {
				for (int i = 0, size = list.size(); i < size; i++) {
					RibMessageHospitalRef hospitalRef = list.get(i);
					if(hospitalRef.getCompoundPrimaryKey() == null) {
						RibMessageHospitalRefPrimaryKey key = HospitalEntryFactory.createRibMessageHospitalRefPrimaryKey((short) i, he);
						hospitalRef.setCompoundPrimaryKey(key);
					}
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	private void populateFailureKey(RibMessage msg, RibMessageFailure failure, short seqNumber) {
		HospitalEntry he = msg.getHospitalEntry();
		try{
			if(failure.getCompoundPrimaryKey() == null) {
				RibMessageFailurePrimaryKey key
				= HospitalEntryFactory.createRibMessageFailurePrimaryKey(seqNumber, he);
				failure.setCompoundPrimaryKey(key);
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds a failed message to the hospital with the given reason code
	 *
	 * @param msg RibMessage
	 * @param reasonCode reason code
	 * @throws PersistenceException
	 */
	public void addMessageToHospital(RibMessage msg, String reasonCode) throws PersistenceException {

		if (LOG.isDebugEnabled()) {

			LOG.debug("HospitalControllerQueries.add()...adding message to hospital: " + msg);
		}
		if (msg.getPublishTime() == null) {

			LOG.info("Incoming message publish time is null.  Are you not using PublisherHelper?  " +
					"Perhaps this message came from a transform which is not copying over publishTime?");
		}

		// The reason code and child keys must be in place before save, which persists and flushes
		// at once.
		msg.getHospitalEntry().setReasonCode(reasonCode);
		populateAllRoutingInfoKeys(msg);
		populateAllFailureKeys(msg);
		populateAllHospitalRefKeys(msg);
		save(msg);

		//ID will be set when we save message data to DB
		msg.setHospitalID(Long.toString(msg.getHospitalEntry().getMessageNum()));
		LOG.debug("HospitalControllerQueries.add()...new message ID is: #" + msg.getHospitalEntry().getMessageNum());
	}

	/**
	 * Saves the failure at position n of the message's failure list
	 *
	 * @param msg
	 *            RibMessage
	 * @param n number of positions in the failure table in hospital
	 * @throws PersistenceException
	 */
	public void addFailure(RibMessage msg, int n) throws PersistenceException {

		// n is an index into the message's failure list and must be in range. It also becomes the
		// sequence number, cast to short, so values above 32767 wrap: 32768 becomes -32768.
		RibMessageFailure failure = msg.getRibMessageFailures().get(n);
		this.populateFailureKey(msg, failure, (short)n);

		if (LOG.isDebugEnabled()) {

			LOG.debug("HospitalControllerQueries.addFailure()...adding message failure: \"" + msg + ": " + failure.getDescription()
				+ '"');
		}

		// Once n reaches the cap, the last stored failure other than the new one is deleted by its
		// key before the new one is saved.
		if (n >= maxFailureHistory) {

			LOG.info("HospitalControllerQueries.addFailure()...WARNING: Message failure history is limited to " +
					maxFailureHistory + " failures.  This latest failure will replace failure number " +
					(maxFailureHistory - 1) + " in the message's failure history.\nMessage: " + msg);

			int lastIndex = msg.getRibMessageFailures().size();
			RibMessageFailure lastFailure = msg.getRibMessageFailures().get(lastIndex - 1);
			if (lastFailure == failure) {
				lastFailure = msg.getRibMessageFailures().get(lastIndex - 2);
			}

			// This delete is a bulk query and does not detach any managed instance of that
			// failure.
			delete(lastFailure);
		}
		save(failure);
	}

	/**
	 * Saves the hospital ref at position n of the message's hospital ref list
	 *
	 * @param msg RibMessage
	 * @param n number of positions in the mesage hospital table in hospital
	 * @throws PersistenceException
	 */
	public void addHospitalRef(RibMessage msg, int n) throws PersistenceException {

		RibMessageHospitalRef hospitalRef =
			msg.getRibMessageHospitalRefs().get(n);

		if (LOG.isDebugEnabled()) {

			LOG.debug("HospitalControllerQueries.addHospitalRef()...adding message hospital ref: \"" + msg
				+ ": " + msg.getHospitalEntry().getMessageNum() + '"');
		}
		// Unlike addFailure, no key is filled in here; the ref is saved with whatever key it
		// already carries.
		save(hospitalRef);
	}

	/**
	 * Removes a message from the hospital
	 *
	 * @param messageNum
	 *            message retrieved from the hospital that has now been applied
	 * @throws PersistenceException
	 */
	public void remove(String messageNum) throws PersistenceException {

		LOG.debug("HospitalControllerQueries.remove()...removing message #" + messageNum);
		try{
			// A non-numeric string, or any failure from the delete, surfaces as RuntimeException.
			Long msgNumber = Long.valueOf(messageNum);
			deleteHospitalEntryById(msgNumber);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Check to see if any messages in the hospital are dependent upon the
	 * message passed in. A dependent message has the same businessObjectId and
	 * is held for processing order. Processing order is determined by the
	 * messageNum assigned to the message. Whether a message has dependencies,
	 * is useful information for the retrier to indicate why a message has not
	 * been retried.
	 *
	 * @param msg
	 * @param locationName adapter class definition location where msg to be retried
	 * @return true when there are some dependenct messages
	 * @throws PersistenceException
	 */
	public boolean hasDependency(RibMessage msg, String locationName, String jmsQueueID,
			String reasonCode) throws PersistenceException {
		return hasDependency(msg, locationName, jmsQueueID, new String[] {reasonCode}).hasDependency();
	}

	/**
	 * Check to see if any messages in the hospital are dependent upon the
	 * message passed in. A dependent message has the same businessObjectId and
	 * is held for processing order. Processing order is determined by the
	 * messageNum assigned to the message.
	 *
	 * Whether a message has dependencies, is useful information for the retrier
	 * to indicate why a message has not been retried.
	 *
	 * @param familyName
	 * @param idStr
	 * @param locationName
	 * @return true when there dependencies, otherwise false.
	 * @throws PersistenceException
	 */
	public boolean hasDependency(String familyName, String idStr, String locationName, String jmsQueueID,
			String reasonCode) throws PersistenceException {
		return hasDependency(familyName, idStr, locationName, jmsQueueID, new String[] {reasonCode}).hasDependency();
	}

	/**
	 * Check to see if any messages in the hospital are dependent upon the
	 * message passed in. A dependent message has the same businessObjectId and
	 * is held for processing order. Processing order is determined by the
	 * messageNum assigned to the message.
	 *
	 *
	 * Whether a message has dependencies, is useful information for the retrier
	 * to indicate why a message has not been retried.
	 * @param msg
	 * @param locationName
	 * @param jmsQueueID allows messages coming from the same jms queue to have their
	 * ordering retained for message failures of the same reason code
	 * @param reasonCode
	 * @return  Dependency holding the dependent reason codes, empty if the message has no business object id.
	 * @throws PersistenceException
	 */

	//has dependency also check for reason code
	public Dependency hasDependency(RibMessage msg, String locationName, String jmsQueueID,
			String[] reasonCode) throws PersistenceException {
		// A message without a business object id gets an empty Dependency without querying. The
		// empty braces create an anonymous subclass.
		if (msg.getBusinessObjectId() == null) {
			LOG.info("HospitalControllerQueries.hasDependency()...no ID, no dependency");
			return new Dependency(new HashSet<String>()) {
			};
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("HospitalControllerQueries.hasDependency()...checking message dependency: " + msg);
		}
		return this.hasDependency(msg.getFamily(), msg.getBusinessObjectId(), locationName, jmsQueueID, reasonCode);

	}

	private String getAdapterClassDefLocationFromJmsLocation(
			String jmsLocation) {
		String s = null;
		if (testAdapetClassDefLocationFormat(jmsLocation)) {
			// Only the trailing instance segment can match "_" followed by a nonzero digit,
			// because the earlier parts contain no underscore or are letters only. For example
			// "abc-x1_Fam_sub_12" becomes "abc-x1_Fam_sub". The null branch is never returned,
			// since a non-matching location throws first.
			s = jmsLocation.replaceAll("_([1-9]\\d*)","");
		}
		return s;
	}


	private boolean testAdapetClassDefLocationFormat(
			String location) {
		boolean retValue = true;
		Matcher matcher = adapterInstancePattern.matcher(location);
		// A non-matching location is logged and rejected with IllegalArgumentException. Callers
		// wrap it into PersistenceException. A null location fails inside matcher() instead.
		if (!(retValue = matcher.matches())) {
			String eMsg = "AdapterClassDefLocation(" + location
						  + ") must follow the pattern <rib-app>_<Family>_"
						  + "{pub|sub|tafr}_{instanceNumber}.";
			LOG.error(eMsg);
			throw new IllegalArgumentException(eMsg);
		}

		return retValue;
	}

	public List<HospitalEntry> findHospitalEntryByLocationAndJmsQueueIdAndFamilyAndIdAndReasonCode(String location, String jmsQueueId,
			String family, String id, String reasonCode) throws PersistenceException {

		List<HospitalEntry> list = null;
		try {
			String  adapterClassDefLocation =
				this.getAdapterClassDefLocationFromJmsLocation(location);
			// The location has its instance number stripped first, so entries from every instance
			// of the same adapter match.
			String queryString = "Select he from HospitalEntryImpl he where he.adapterClassDefLocation = ?1 and " +
			"he.jmsQueueId = ?2 and he.ribMessageImpl.family = ?3 and he.ribMessageImpl.businessObjectId = ?4 " +
			"and he.reasonCode = ?5";


			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, adapterClassDefLocation).setParameter(2, jmsQueueId).setParameter(3, family)
					.setParameter(4, id).setParameter(5, reasonCode);

			@SuppressWarnings("unchecked")
			List<HospitalEntry> qlist = q.getResultList();
			list = qlist;
			//populate related fields of each hospital entry in the list
			HospitalEntry he = null;
			for (int i=0; i < list.size();i++) {
				he = list.get(i);
				// The refresh reloads each entry's related fields from the database.
				em.refresh(he);
			}
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		return list;
	}



	/**
	 * findDependencyReasonCodes searches the rib hospital and finds "dependent" messages
	 * - due to businessObjectId and based on processing order. It returns the
	 * reason codes of the dependent messages.
	 *
	 * Whether a message has dependencies, is useful information for the retrier
	 * to indicate why a message has not been retried.
	 *
	 * @param location
	 * @param jmsQueueId
	 * @param family
	 * @param id
	 * @return Set of Strings - empty set if none or a set of the dependencyFailureCodes.
	 * @throws PersistenceException
	 */
	private Set<String> findDependencyReasonCodes(String location, String jmsQueueId,
			String family, String id, String[] reasonCode) throws PersistenceException {
		List<String> list = null;
		try {
			Object[] inputValues = null;
			String allReasonCodes = "";
			String  adapterClassDefLocation = null;

			if (reasonCode == null || reasonCode.length == 0)
				throw new IllegalArgumentException("Reason code cannot be null.");

			// Slots 0-3 hold location, queue, family and id. The reason codes follow at index 4
			// onward and bind to parameters ?5 onward.
			inputValues = new Object[4 + reasonCode.length];

			// Remove instance number from location
			adapterClassDefLocation =
				this.getAdapterClassDefLocationFromJmsLocation(location);
			inputValues[0] = adapterClassDefLocation;
			inputValues[1] = jmsQueueId;
			inputValues[2] = family;
			inputValues[3] = id;

			// The codes are joined with "or". For example {"A","B"} gives " (he.reasonCode = ?5)
			// or  (he.reasonCode = ?6) ".
			for (int i = 0; i < reasonCode.length; i++) {
				inputValues[4 + i] = reasonCode[i];
				if (i == reasonCode.length-1)
					allReasonCodes = allReasonCodes + " (he.reasonCode = ?" + (i + 5) + ") ";
				else
					allReasonCodes = allReasonCodes + " (he.reasonCode = ?" + (i + 5) + ") or ";
			}

			// The current message is not excluded, so its own hospital row, if present,
			// contributes its reason code.
			String queryString = "Select he.reasonCode from HospitalEntryImpl he where he.adapterClassDefLocation = ?1 and " +
			"he.jmsQueueId = ?2 and he.ribMessageImpl.family = ?3 and he.ribMessageImpl.businessObjectId = ?4 and ( " +
			allReasonCodes + " )";

			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createQuery(queryString);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);

			q.setParameter(1, adapterClassDefLocation).setParameter(2, jmsQueueId).setParameter(3, family)
				.setParameter(4, id);
			for (int i = 4;  i < (4 + reasonCode.length);i++) {
				q.setParameter(i + 1, inputValues[i]);
			}

			@SuppressWarnings("unchecked")
					List<String> qlist = q.getResultList();

			list = qlist;

			log("dependency reason codes " + list);
		} catch (Exception e) {
			throw new PersistenceException(e.getMessage(), e);
		}
		// The TreeSet drops duplicate codes and sorts them. An empty set means no matching
		// entries.
		return new TreeSet<String>(list);
	}

	private void log(String message) {
		LOG.debug(message);
	}


	/**
	 * hasDependency indicates if there is a dependency on this message. It
	 * calls findDependencyReasonCodes to determine the reason codes of the
	 * dependent messages.
	 *
	 * Whether a message has dependencies, is useful information for the retrier
	 * to indicate why a message has not been retried.
	 *
	 * @param family
	 * @param id
	 * @param location
	 * @return Dependency holding the set of dependent reason codes.
	 * @throws PersistenceException
	 */

	public Dependency hasDependency(String family, String id,
			String location, String jmsQueueId, String[] reasonCode) throws PersistenceException {
		// finds dependencies based on the reason codes.
		Set<String> dependentReasonCodes = this.findDependencyReasonCodes(location, jmsQueueId, family, id, reasonCode);

		Dependency depen  = new Dependency(dependentReasonCodes) {
		};

		this.log("HospitalControllerQueries.hasDependency()...dependency is " + depen);
		return depen;
	}

	/**
	 * This method returns a list of records for a given reason code and jms queue,
	 * excluding the families that have their own retrier
	 *
	 * @param jmsQueueId
	 * @param timeStamp
	 * @param reasonCode
	 * @param maxRecordsToProcessInATransaction
	 * @return
	 * @throws PersistenceException
	 */
	private List<HospitalEntry> findHospitalEntryByReadyToRetry(
			String jmsQueueId, Date timeStamp, String reasonCode, long maxRecordsToProcessInATransaction, String appName  )
			throws PersistenceException {

		StringBuffer sbQuery = new StringBuffer();
		List<HospitalEntry> localHe = null;
		boolean exclude = false;

		if (HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames() != null &&
				HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames().size() != 0) {
			exclude = true;
		}

		try {
			// This is native Oracle SQL. rownum is applied outside the ordered subquery, so the
			// limit keeps the lowest message numbers rather than an arbitrary N rows.
			sbQuery.append("select * from (");
			sbQuery.append("select entry.* from rib_message entry where (");
			// An entry with an id is held back while an older row (lower message_num) exists with
			// the same location, family and id on this queue or on no queue. This keeps retries of
			// one business object in arrival order. Rows with a null id are never held back.
			sbQuery.append("id is null or not exists (");
			sbQuery.append("select null from rib_message ril2 where entry.adapter_class_location=ril2.adapter_class_location ");
			sbQuery.append("and entry.family = ril2.family and entry.id=ril2.id and ril2.id is not null and (");
			sbQuery.append("ril2.jms_queue_id = ?1 OR ril2.jms_queue_id IS NULL) and ril2.message_num<entry.message_num)) ");
			// Only entries not already queued, not marked for deletion, with attempts left and
			// whose next attempt time is unset or already due are eligible.
			sbQuery.append("AND entry.in_queue = 0 AND entry.delete_pending = 0 AND entry.attempt_count < entry.max_attempts ");
			sbQuery.append("AND(entry.next_attempt_time IS NULL OR entry.next_attempt_time <= ?3 ) ");
			sbQuery.append("AND entry.reason_code = ?4 and (jms_queue_id = ?2 OR jms_queue_id IS NULL) ");
			// The location is matched by prefix: appName + "%" is bound to ?5.
			sbQuery.append("AND entry.adapter_class_location like ?5 ");
			if(!exclude) {
				sbQuery.append("order by entry.message_num");
			} else {
				sbQuery.append(" and entry.family not in (");
				// excluded family names are bound as parameters starting at ?6
				for(int i=0; i<HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames().size(); i++) {
					// Each excluded family gets its own placeholder from ?6 upward. The trailing
					// comma is removed next, so two names give "in (?6,?7)".
					sbQuery.append("?" + (6 + i) + ",");
				}
				sbQuery.deleteCharAt(sbQuery.length()-1);
				sbQuery.append(")");
				sbQuery.append(" order by entry.message_num");
			}
			// The limit is concatenated into the SQL text, not bound.
			sbQuery.append(") where rownum <= "  + maxRecordsToProcessInATransaction);

			LOG.debug("*** QUERY : " + sbQuery.toString());
			LOG.debug("jmsQueueId : " + jmsQueueId);
			LOG.debug("timeStamp : " + timeStamp);
			LOG.debug("reasonCode : " + reasonCode);
			LOG.debug("appName : (" + appName +"%).");

			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createNativeQuery(sbQuery.toString(), HospitalEntryImpl.class);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			// ?1 and ?2 are both the queue id, because the inner and outer filters each need their
			// own positional slot.
			q.setParameter(1, jmsQueueId);
			q.setParameter(2, jmsQueueId);
			q.setParameter(3, timeStamp, TemporalType.TIMESTAMP);
			q.setParameter(4, reasonCode);
			q.setParameter(5, appName + "%");
			// Binding must follow the same list order and size used when building the placeholders
			// above.
			if(exclude) {
				for(int i=0; i<HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames().size(); i++) {
					q.setParameter(6 + i, HospitalFamilyRetryVO.getInstance().getFamilyRetrierNames().get(i));
				}
			}

			@SuppressWarnings("unchecked")
			List<HospitalEntry> qlist = q.getResultList();
			localHe = qlist;

			//populate related fields of each hospital entry in the list
			HospitalEntry he = null;
			for (int i=0; i < localHe.size();i++) {
				he = localHe.get(i);
				// The refresh reloads each row and its related fields from the database, so the
				// results reflect the current stored state.
				em.refresh(he);
			}

			LOG.info("Number of records to retry " + localHe.size());

		} catch (Exception e) {
			String eMsg = "Unable to call sql \n" + sbQuery;
			LOG.error(eMsg, e);
			throw new PersistenceException(eMsg, e);
		}

		return localHe;
	}

	/**
	 * This method returns a list of records for a given reason code, jms queue and family
	 *
	 * @param jmsQueueId
	 * @param timeStamp
	 * @param reasonCode
	 * @param maxRecordsToProcessInATransaction
	 * @param familyAdapters
	 * @return
	 * @throws PersistenceException
	 */
	private List<HospitalEntry> findHospitalEntryByReadyToRetry(
			String jmsQueueId, Date timeStamp, String reasonCode, long maxRecordsToProcessInATransaction, String familyName,
			List<String> familyAdapters, String appName ) throws PersistenceException {

		StringBuffer sbQuery = new StringBuffer();
		List<HospitalEntry> localHe = null;

		try {
			sbQuery.append("select * from (");
			sbQuery.append("select entry.* from rib_message entry where (");
			sbQuery.append("id is null or not exists (");
			sbQuery.append("select null from rib_message ril2 where entry.adapter_class_location=ril2.adapter_class_location ");
			sbQuery.append("and entry.family = ril2.family and entry.id=ril2.id and ril2.id is not null and (");
			sbQuery.append("ril2.jms_queue_id = ?1 OR ril2.jms_queue_id IS NULL) and ril2.message_num<entry.message_num)) ");
			sbQuery.append("AND entry.in_queue = 0 AND entry.delete_pending = 0 AND entry.attempt_count < entry.max_attempts ");
			sbQuery.append("AND(entry.next_attempt_time IS NULL OR entry.next_attempt_time <= ?3 ) ");
			sbQuery.append("AND entry.reason_code = ?4 and (jms_queue_id = ?2 OR jms_queue_id IS NULL) ");
			// Same selection as the default retrier, but limited to one family: ?5 is the family
			// and ?6 is the appName prefix.
			sbQuery.append(" and entry.family = ?5 AND entry.adapter_class_location like ?6 order by entry.message_num");

			sbQuery.append(") where rownum <= "  + maxRecordsToProcessInATransaction);

			LOG.debug("*** QUERY : " + sbQuery.toString());
			LOG.debug("jmsQueueId : " + jmsQueueId);
			LOG.debug("timeStamp : " + timeStamp);
			LOG.debug("reasonCode : " + reasonCode);
			LOG.debug("retry type : " + familyName);
			LOG.debug("appName : (" + appName +"%).");

			EntityManager em = PersistenceManager.currentEntityManager();
			Query q = em.createNativeQuery(sbQuery.toString(), HospitalEntryImpl.class);
			q.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);
			q.setParameter(1, jmsQueueId);
			q.setParameter(2, jmsQueueId);
			q.setParameter(3, timeStamp, TemporalType.TIMESTAMP);
			q.setParameter(4, reasonCode);
			q.setParameter(5, familyName);
			q.setParameter(6, appName + "%");

			@SuppressWarnings("unchecked")
			List<HospitalEntry> qlist = q.getResultList();
			localHe = qlist;

			//populate related fields of each hospital entry in the list
			HospitalEntry he = null;
			for (int i=0; i < localHe.size();i++) {
				he = localHe.get(i);
				em.refresh(he);
			}

			LOG.info("Number of records to retry " + localHe.size());

		} catch (Exception e) {
			String eMsg = "Unable to call sql \n" + sbQuery;
			LOG.error(eMsg, e);
			throw new PersistenceException(eMsg, e);
		}

		return localHe;
	}

	/**
	 * This method returns a list of Ribmessages matching the criteria in a given reason code
	 * and jms queue, as defined by the above method findHospitalEntryByReadyToRetry
	 *
	 * @param jmsQueueId
	 * @param reasonCode
	 * @param maxRecordsToProcessInATransaction
	 * @return List of RibMessages
	 * @throws PersistenceException
	 */
	public List<RibMessage> getReadyToRetryForDefaultRetrier(
			String jmsQueueId, String reasonCode,
			long maxRecordsToProcessInATransaction, String appName )
			throws PersistenceException {

		// "Now" is taken once per call and bound as the cutoff for next_attempt_time.
		List<HospitalEntry> heList = findHospitalEntryByReadyToRetry(
				jmsQueueId, new Timestamp(System.currentTimeMillis()),
				reasonCode, maxRecordsToProcessInATransaction, appName);
		List<RibMessage> rmList = new ArrayList<RibMessage>();
		RibMessage localRibMessage = null;
		HospitalEntry he = null;

		for (HospitalEntry elem : heList) {
			he = elem;
			if (he != null) {
				long messageNumber = he.getMessageNum();
				localRibMessage = he.getRibMessage();
				// Each message gets its hospital id as the decimal message number and a link back
				// to its entry.
				localRibMessage.setHospitalID(Long.toString(messageNumber));
				localRibMessage.setHospitalEntry(he);
				rmList.add(localRibMessage);
			}
		}
		return rmList;
	}

	/**
	 * This method returns a list of Ribmessages matching the criteria in a given reason code
	 * and jms queue,for a particular family, as defined by the above method findHospitalEntryByReadyToRetry
	 *
	 * @param jmsQueueId
	 * @param reasonCode
	 * @param maxRecordsToProcessInATransaction
	 * @param familyAdapters
	 * @return List of RibMessages
	 * @throws PersistenceException
	 */
	public List<RibMessage> getReadyToRetryForFamilyRetrier(String jmsQueueId,
			String reasonCode, long maxRecordsToProcessInATransaction, String familyName,
			List<String> familyAdapters, String appName) throws PersistenceException {

		List<HospitalEntry> heList = findHospitalEntryByReadyToRetry(
				jmsQueueId, new Timestamp(System.currentTimeMillis()),
				reasonCode, maxRecordsToProcessInATransaction, familyName, familyAdapters, appName);
		List<RibMessage> rmList = new ArrayList<RibMessage>();
		RibMessage localRibMessage = null;
		HospitalEntry he = null;

		for (HospitalEntry elem : heList) {
			he = elem;
			if (he != null) {
				long messageNumber = he.getMessageNum();
				localRibMessage = he.getRibMessage();
				localRibMessage.setHospitalID(Long.toString(messageNumber));
				localRibMessage.setHospitalEntry(he);
				rmList.add(localRibMessage);
			}
		}
		return rmList;
	}

	/**
	 * This method removes records ready to be deleted in a particular jms queue
	 *
	 * @param jmsQueueId
	 * @param reasonCode
	 * @return int number of records deleted
	 * @throws PersistenceException
	 */
	public int removeMessagesReadyForDeletetion(String jmsQueueId,
			String reasonCode) throws PersistenceException {
		int numberOfRecordsDeleted = 0;
		try {
			String deletePending = "1";
			String inQueue = "0";

			EntityManager em = PersistenceManager.currentEntityManager();

			// Child tables come before RIB_MESSAGE. Each statement selects parent message numbers
			// through rib_message, so the parent rows must still exist while children are deleted.
			String [] tableNames = {"RIB_MESSAGE_FAILURE",
					"RIB_MESSAGE_ROUTING_INFO",
					"RIB_MESSAGE_HOSPITAL_REF",
					"RIB_MESSAGE"};

			for(String tableName : tableNames) {

				// deletes at most 1000 messages per call
				StringBuilder deleteCommand = new StringBuilder();
				// Each pass removes rows for at most 1000 pending messages. Callers need repeated
				// calls to drain a larger backlog.
				deleteCommand.append("Delete from " + tableName + " where message_num in (");
				deleteCommand.append("select message_num from rib_message where jms_queue_id = " + "?1 and in_queue = " + "?2 and reason_code = " + "?3 and " +
						"delete_pending = " + "?4 and rownum <= 1000)");

				LOG.debug("Executing query=" + deleteCommand.toString());

				Query deleteQuery = em.createNativeQuery(deleteCommand.toString());

				// The flags are bound as the strings "0" and "1": in_queue = 0 and delete_pending
				// = 1.
				deleteQuery.setParameter(1, jmsQueueId).setParameter(2, "0").setParameter(3, reasonCode).setParameter(4, "1");
				// The count is overwritten on each pass, so the value returned is the number of
				// RIB_MESSAGE rows deleted.
				numberOfRecordsDeleted = deleteQuery.executeUpdate();
				LOG.debug(numberOfRecordsDeleted + " records deleted from table " + tableName + " .");
			}
			if (LOG.isInfoEnabled()) {
				LOG.info("Deleting records for jmsQueueId(" + jmsQueueId+ ") deletePending(" + deletePending +
						") inQueue("+ inQueue+") reasonCode(" + reasonCode+
						"). Total records deleted("+numberOfRecordsDeleted+").");
			}
		} catch (Exception e) {
			throw new PersistenceException("Unable to execute delete query.", e);
		}

		return numberOfRecordsDeleted;
	}

	public boolean updateReasonCode(HospitalEntry hospitalEntry,
			String reasonCode) throws PersistenceException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("HospitalControllerQueries.updateReasonCode()... attempting to update: "
					+ hospitalEntry.getMessageNum()
					+ " to: "
					+ reasonCode);
		}

		hospitalEntry.setReasonCode(reasonCode);

		save(hospitalEntry);

		// Always returns true; failures surface only as exceptions from save.
		return true;

	}

	public boolean updateReasonCode(RibMessage ribMessage,
			String reasonCode) throws PersistenceException {
		return this.updateReasonCode(ribMessage.getHospitalEntry(), reasonCode);
	}

	public RibMessage getMessage(long messageNum) throws PersistenceException {

		HospitalEntry hospitalEntry = null;
		RibMessage ribMessage = null;

		// Returns null when no hospital entry exists for the number.
		if ((hospitalEntry = this.findHospitalEntryByPrimaryKey(new Long(messageNum)))
				!= null) {
			ribMessage = hospitalEntry.getRibMessage();
		}

		return ribMessage;

	}

	public void updateMessageData(RibMessage msg) throws PersistenceException {
		LOG.debug("Message Id: "+msg.getHospitalID());
		save(msg);
	}

	public void updateCustomData(RibMessage msg) throws PersistenceException {		
		save(msg);
	}

	public boolean inHospital(RibMessage msg) {
		// A whitespace-only id counts as not in the hospital.
		return msg.getHospitalID() != null && msg.getHospitalID().trim().length() != 0;
	}

	public static String getIdStr(RibMessage msg) {
		return msg.getBusinessObjectId();
	}


	public void flush() {
        try {
            try {
            	flushCurrent();
    			LOG.debug("Hospital flush done.");
            } catch (Exception e) {
            	e.printStackTrace();
				LOG.error(e.getMessage(), e);
				throw new PersistenceException(e.getMessage(), e);
            }
        } finally {
            try {
                    closeSession();
            } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new PersistenceException(e1.getMessage());
            }
        }
	}
	

	@Override
	public void clearThreadLocalInstance() {
	}


	protected void closeSession() throws Exception {
	     PersistenceManager.closeCurrentEntityManager();
	}

	protected void flushCurrent() throws Exception {
	     PersistenceManager.flushCurrent();
	}

	protected void saveObject(Object obj)
	{
	     EntityManager em = PersistenceManager.currentEntityManager();
	     em.persist(obj);
	     // The flush right after persist makes database errors surface at the save call rather
	     // than later.
	     em.flush();
	}

	@Override
	public void setConnection(Connection conn) throws PersistenceException {
	}

	@Override
	public Set<ErrorCountGroup> findErrorCountByFamily(String appname) throws PersistenceException {
		Set<ErrorCountGroup> errorCntGrpSet = new HashSet<ErrorCountGroup>();
		try {
			LOG.info("Getting error hospital message count and dependent messages count per family.");

			StringBuffer sbQuery = new StringBuffer();

			sbQuery.append("select r.adapter_class_location,r.family,count(1) as errorCount,");
			// For each family, rows are grouped by location and id, keeping groups with more than
			// one row. The sum of row counts minus the number of groups gives the messages waiting
			// behind the first one. For example, ids with 3 and 2 rows give 5 - 2 = 3.
			sbQuery.append("(select sum(count(1))-count(COUNT(1)) from rib_message r1 where r1.family=r.family ");
			sbQuery.append("group by r1.adapter_class_location,r1.id having r1.id is not null and count(1)>1 and r1.adapter_class_location like ");
			sbQuery.append("?1)");
			sbQuery.append("as dependentCount from rib_message r ");
			sbQuery.append("group by r.family,r.adapter_class_location having r.adapter_class_location like ");
			sbQuery.append("?2");

			EntityManager em = PersistenceManager.currentEntityManager();
			Query query = em.createNativeQuery(sbQuery.toString());
			// Both prefix filters get appName + "%": one for the dependent count and one for the
			// outer grouping.
			query.setParameter(1, appname + "%").setParameter(2, appname + "%");

			List<Object[]> result = query.getResultList();

			for(Object[] resultElement:result) {

				ErrorCountGroup errCountGrp = new ErrorCountGroup();

				String adapterDef = (String)resultElement[0];
				String family = (String)resultElement[1];
				// Native Oracle counts arrive as BigDecimal.
				long errCnt = ((BigDecimal)resultElement[2]).longValue();
				long dependCnt = 0;
				// The dependent subquery yields null when no id has more than one row; that case
				// is counted as 0.
				if(resultElement[3]!=null)
					dependCnt = ((BigDecimal)resultElement[3]).longValue();

				errCountGrp.setAdapterClassDef(adapterDef);
				errCountGrp.setFamily(family);
				errCountGrp.setErrorCount(errCnt);
				errCountGrp.setDependencyCount(dependCnt);

				errorCntGrpSet.add(errCountGrp);
			}

		} catch(Exception e) {
			e.printStackTrace();
			throw new PersistenceException(e.getMessage(), e);
		}

		return errorCntGrpSet;

	}



}
