/*
 * Static creators for hospital entries, RIB messages and their failure, routing-info and
 * hospital-ref child records. Entries, messages and the three child records come from
 * RetailDomainObjectFactory: each call passes the interface, an array of parameter types and an
 * array of arguments in the same order. The three primary-key types are built directly with their
 * Impl constructors and each needs an existing HospitalEntry. So a key, and any child record that
 * takes that key, can only be made after its entry.
 */
package com.norvivan.rib.domain.hospital.bo;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailurePrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageFailurePrimaryKeyImpl;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageHospitalRefPrimaryKeyImpl;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageRoutingInfoPrimaryKeyImpl;

import java.util.Date;
import java.util.List;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory to ensure that all BO creation goes through the same construction
 * steps. Provides access to default implementations where available.
 */
public class HospitalEntryFactory {
    /** Version string for auto-updated CVS info. */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/bo/HospitalEntryFactory.java,v 1.11 2010/04/30 21:03:01 jdoe Exp $";
    /**
     * Instance logger named after the runtime class; the creators are static and cannot reach it,
     * so only the private constructor writes to it.
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * Creates a hospital entry through its default no-argument implementation.
     * 
     * @return the new hospital entry
     */
    public static HospitalEntry createHospitalEntry() {
        // Empty type and argument arrays ask for the no-argument constructor; in HospitalEntryImpl
        // that constructor sets no fields, so everything stays at Java defaults until setters run.
        return (HospitalEntry) RetailDomainObjectFactory
                .getDefaultDomainObject(HospitalEntry.class, new Class<?>[] {},
                        new Object[] {});
    }

    /**
     * The parameter types match the HospitalEntryImpl constructor that takes no nextAttemptTime,
     * topicName or jmsQueueId, so those three stay null. That constructor checks the location
     * through setLocation.
     */
    public static HospitalEntry createHospitalEntry(String location,
            boolean inQueue, short attemptCount, short maxAttempts,
            boolean deletePending, String reasonCode, RibMessage ribMessage) {
        // The type array names boolean.class and short.class while the values go in boxed; both
        // arrays must keep the same length and order, or the argument list no longer fits the
        // constructor.
        return (HospitalEntry) RetailDomainObjectFactory
                .getDefaultDomainObject(HospitalEntry.class, new Class<?>[] {
                        String.class, boolean.class, short.class, short.class,
                        boolean.class, String.class, RibMessage.class },
                        new Object[] { location, inQueue, new Short(attemptCount),
                                new Short(maxAttempts), deletePending, reasonCode,
                                ribMessage });
    }

    /**
     * The parameter types match the fully initialising HospitalEntryImpl constructor. Here
     * nextAttemptTime, topicName and jmsQueueId may be null, as their columns allow.
     */
    public static HospitalEntry createHospitalEntry(String location,
            boolean inQueue, short attemptCount, short maxAttempts,
            Date nextAttemptTime, boolean deletePending, String topicName,
            String jmsQueueId, String reasonCode, RibMessage ribMessage) {

        return (HospitalEntry) RetailDomainObjectFactory
                .getDefaultDomainObject(HospitalEntry.class, new Class<?>[] {
                        String.class, boolean.class, short.class, short.class,
                        Date.class, boolean.class, String.class, String.class,
                        String.class, RibMessage.class },
                        new Object[] { location, inQueue, new Short(attemptCount),
                                new Short(maxAttempts), nextAttemptTime,
                                deletePending, topicName, jmsQueueId, reasonCode,
                                ribMessage });
    }

    /**
     * Builds a fresh entry through the ten-argument form. It is not in queue, has zero attempts
     * and a zero maximum, no next attempt time and no pending delete, and it has no topic or
     * reason code. Only location, JMS queue id and message come from the caller.
     */
    public static HospitalEntry createHospitalEntry(String location,
            String jmsQueueId, RibMessage ribMessage) {

        return createHospitalEntry(location, false, (short) 0, (short) 0, null,
                false, null, jmsQueueId, null, ribMessage);
    }

    /**
     * The seven values must follow the type order: four strings, then the routing-info, failure
     * and hospital-ref lists.
     */
    public static RibMessage createRibMessage(String family, String type,
            String messageData, String customFlag,
            List<RibMessageRoutingInfo> ribMessageRoutingInfos,
            List<RibMessageFailure> ribMessageFailures,
            List<RibMessageHospitalRef> ribMessageHospitalRefs) {
        return (RibMessage) RetailDomainObjectFactory
                .getDefaultDomainObject(RibMessage.class, new Class<?>[] {
                        String.class, String.class, String.class, String.class,
                        List.class, List.class, List.class }, new Object[] {
                        family, type, messageData, customFlag, ribMessageRoutingInfos,
                        ribMessageFailures, ribMessageHospitalRefs });
    }

    public static RibMessageFailure createRibMessageFailure(
            RibMessageFailurePrimaryKey comp_id, Date time, String location,
            String description) {
        return (RibMessageFailure) RetailDomainObjectFactory
                .getDefaultDomainObject(RibMessageFailure.class, new Class<?>[] {
                        RibMessageFailurePrimaryKey.class, Date.class,
                        String.class, String.class }, new Object[] { comp_id, time,
                        location, description });
    }

    /**
     * The key is built without the domain object factory. The entry is cast to HospitalEntryImpl,
     * so any other HospitalEntry implementation fails with ClassCastException.
     */
    public static RibMessageFailurePrimaryKey createRibMessageFailurePrimaryKey(
            short seqNbr, HospitalEntry hospitalEntry) throws Exception {
        return new RibMessageFailurePrimaryKeyImpl(seqNbr,
                (HospitalEntryImpl) hospitalEntry);
    }

    public static RibMessageRoutingInfo createRibMessageRoutingInfo(
            RibMessageRoutingInfoPrimaryKey comp_id, String name, String value) {
        // Same pattern as the other creators; the key goes first, then name and value, matching
        // the type array.
        return (RibMessageRoutingInfo) RetailDomainObjectFactory
                .getDefaultDomainObject(RibMessageRoutingInfo.class, new Class<?>[] {
                        RibMessageRoutingInfoPrimaryKey.class, String.class,
                        String.class }, new Object[] { comp_id, name, value });
    }

    /**
     * Built like the failure key: direct construction, with the entry cast to HospitalEntryImpl.
     */
    public static RibMessageRoutingInfoPrimaryKey createRibMessageRoutingInfoPrimaryKey(
            short seqNbr, HospitalEntry hospitalEntry) throws Exception {
        return new RibMessageRoutingInfoPrimaryKeyImpl(seqNbr,
                (HospitalEntryImpl) hospitalEntry);
    }

    public static RibMessageHospitalRef createRibMessageHospitalRef(
            RibMessageHospitalRefPrimaryKey comp_id, String hospitalRef) {
        return (RibMessageHospitalRef) RetailDomainObjectFactory
                .getDefaultDomainObject(RibMessageHospitalRef.class, new Class<?>[] {
                        RibMessageHospitalRefPrimaryKey.class, String.class },
                        new Object[] { comp_id, hospitalRef });
    }

    /**
     * Built like the other two keys: direct construction, with the entry cast to
     * HospitalEntryImpl.
     */
    public static RibMessageHospitalRefPrimaryKey createRibMessageHospitalRefPrimaryKey(
            short seqNbr, HospitalEntry hospitalEntry) throws Exception {
        return new RibMessageHospitalRefPrimaryKeyImpl(seqNbr,
                (HospitalEntryImpl) hospitalEntry);
    }

    /**
     * Private, so the class is reached only through its static creators.
     */
    private HospitalEntryFactory() {
        LOG.debug(VERSION_STR);
    }
}
