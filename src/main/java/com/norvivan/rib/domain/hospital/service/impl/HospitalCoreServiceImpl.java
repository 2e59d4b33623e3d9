package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.app.servicecontext.impl.RibServiceContextFactoryImpl;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.hospital.service.HospitalCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.servicecontext.RibServiceContext;
import com.norvivan.rib.domain.servicecontext.ServiceContextDispenser;
import com.norvivan.rib.log.timings.TimingsLogger;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @see HospitalCoreService
 *
 */
public class HospitalCoreServiceImpl implements HospitalCoreService {

    /** Version String */
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalCoreServiceImpl.java,v 1.12 2011/06/15 10:18:28 asmith Exp $";

    /** The hospital DAO. */
    private static volatile HospitalDao hospitalDao;

    /** Slf4j Logger */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    /** Reason code */
    protected ReasonCode reasonCode;

    /** Alert Publisher */
    private AlertPublisher alertPub;

    /** Alert message first part */
    protected static final String ALERT_MESSAGE_FIRST_PART = "Incoming message is marked as being in hospital as message number: ";

    /** Alert message second part */
    protected static final String ALERT_MESSAGE_SECOND_PART = ", but the row is missing from the hospital database. This is a serious internal inconsistency in the hospital, which you will need to resolve manually. There are several known causes for it:\n[1] Somebody manually deleted rows from rib_message. (Don't do that!! Set delete_pending to 1 instead.)\n[2] Somebody set in_queue to 0 while the message was still in the queue, then set delete_pending to 1.\n[3] Retry events for two different schemas with different hospitals are getting mixed up because their JMS Connection Points are pointing to the same IQ Manager. (Open the config for your JMS CP and check the host/port. Is it pointing to the right IQ Manager on the right machine? How about the hospital DB CP?)\n[4] You have renamed the collab or created a new one in such a way as to confuse SeeBeyond's JMS implementation into sending you retry messages from the past.\nIn any of these cases, you'll have to manually remove this message from the JMS queue.\nMessage: ";

    /**
     * 
     * @param reasonCode coming as ReasonCode. For example: ReasonCode.JMS_PUB
     */
    protected HospitalCoreServiceImpl(ReasonCode reasonCode) {
        // Subclasses fix their reason code through this constructor.
        LOG.debug(VERSION_STR);
        setReasonCode(reasonCode);
    }

    /**
     * 
     */
    public HospitalCoreServiceImpl() {
        // Leaves reasonCode null until setReasonCode is called, and getReasonCode returns null
        // meanwhile.
        LOG.debug(VERSION_STR);
    }


    /* (non-Javadoc)
     * @see com.norvivan.rib.domain.hospital.service.HospitalCoreService#loadById(java.lang.Long)
     */
    public HospitalEntry loadById(Long id) {
        return getHospitalDao().loadHospitalEntryById(id);
    }


    /* (non-Javadoc)
     * @see com.norvivan.rib.domain.hospital.service.HospitalCoreService#save(com.norvivan.rib.domain.hospital.bo.HospitalEntry)
     */
    public void save(HospitalEntry hospitalEntry) {
        getHospitalDao().save(hospitalEntry);
    }


    /* (non-Javadoc)
     * @see com.norvivan.rib.domain.hospital.service.HospitalCoreService#delete(com.norvivan.rib.domain.hospital.bo.HospitalEntry)
     */
    public void delete(HospitalEntry hospitalEntry) {
        getHospitalDao().delete(hospitalEntry);
    }


    /** 
     * The getHospitalDao method returns the hospital DAO, creating
     * the instance if it has not already been created.
     * 
     * @return HospitalDao the hospital DAO
     */
    public HospitalDao getHospitalDao() {
        // The DAO is static, so one instance is shared by every service instance of every
        // subclass. Volatile plus the second null check inside the lock keeps it from being
        // created twice or seen half-built.
        if (hospitalDao == null) {
            synchronized (HospitalDao.class) {
                if (hospitalDao == null) {
                    // Empty type and value arrays ask the factory for an instance built without
                    // constructor arguments.
                    hospitalDao = (HospitalDao) RetailDomainObjectFactory.getDefaultDomainObject(HospitalDao.class,
                                                                                                 new Class[]{}, new Object[]{});
                }
            }
        }
        return hospitalDao;
    }

    /**
     * The HospitalController.Location class is a value object that identifies
     * a "location", which is backed by a RibServiceContext and
     * is either a publisher or a subscriber location; the context supplies
     * the location/module names, the topic name and the JMS queue ID.
     */
    public static class Location {
        /** the ribContext for this location */
        private RibServiceContext context;
        /**
         * One flag holds both roles, so a location is always exactly one of publisher or
         * subscriber. False means subscriber.
         */
        private boolean isAPublisher;

        /**
         * the constructor for the HospitalController.Location class
         */
        public Location(RibServiceContext context) {
            this(context,false);
        }

        /**
         * the constructor for the HospitalController.Location class
         */
        public Location(RibServiceContext context,boolean isAPublisher) {
            // Rejecting null here lets the other methods dereference context without checks.
            if (context == null) {
                throw new IllegalArgumentException(
                    "The \"context\" argument to the constructor of the HospitalController.Location class cannot be null.");
            }

            this.context = context;
            this.isAPublisher = isAPublisher;
        }

        /**
         * returns the JMS queue ID specified for this location
         */
        public String getJMSQueueID() {
            String jmsQueueID = null;
            // Publishers and subscribers read different queue IDs from the same context.
            if (isAPublisher)
                jmsQueueID = context.getQueueIdForJmsPublisher();
            else
                jmsQueueID = context.getQueueIdForJmsSubscriber();
            return jmsQueueID;
        }

        /**
         * returns the Location or Module Name
         */
        public String getName() {
            return context.getLocationName();
        }

        /**
         * returns the Module Name
         */
        public String getModuleName() {
            if (context != null)
                return context.getModuleName();
            return context.getLocationName();
        }

        /**
         * returns the Topic Name
         */
        public String getTopicName() {
            // The topic follows the role as well: publishing topic for publishers, subscribing
            // topic otherwise.
            if (isAPublisher)
                return context.getPublishingTopicName();
            return context.getSubscribingTopicName();
        }

        /**
         * returns the sub-ModuleName
         */
        public String getSubModuleName() {
            return context.getSubModuleName();
        }

        /**
         * returns the RibContext for this Location
         */
        public RibServiceContext getRibContext() {
            return context;
        }

        /**
         * returns a string representation of the instance of this class 
         */
        public String toString() {
            return "Name = \"" + context.getLocationName() + ", JMS Queue ID = \"" + getJMSQueueID() + "\"";
        }

        /**
         * returns whether this is a publisher location
         */
        public boolean isPublisher() {
            return isAPublisher;
        }

        /**
         * returns whether this is a subscriber location
         */
        public boolean isSubscriber() {
            return ! isAPublisher;
        }

        public void setPublisher(boolean pub) {
            isAPublisher = pub;
        }

        /**
         * Writes the same flag as setPublisher, so the last call of either wins.
         * setSubscriber(false) makes this a publisher.
         */
        public void setSubscriber(boolean sub) {
            isAPublisher = ! sub;
        }
    } // end HospitalController.Location

    /** Protected synchronized getter for Alert Publisher object,
    *   creating it on first use.
    */
    protected synchronized AlertPublisher getAlertPublisher() {
        // Synchronized so concurrent first calls create only one publisher per service instance.
        // The field is not static, so each instance gets its own.
        if (alertPub == null) {
            alertPub = AlertPublisherFactory.getAlertPublisher();
        }
        return alertPub;
    }

    /**
     * method to get the TimingsLogger of the current RIB Service Context
     * for logging timing stats
     */
    protected TimingsLogger getTimingsLog() {
        // Resolves the context again on each call, so timings go to the calling thread's context.
        return getRibServiceContext().getTimingsLog();
    }

    /**
     * Method to return the current thread's RIB Service Context, creating
     * one if necessary.  Used to access the Services Context in multi-threaded
     * environments.
     * @return the current RibServiceContext, or a newly created one
     */
    protected RibServiceContext getRibServiceContext() {
        // The context is looked up per thread. If none exists, a new one is created through the
        // dispenser instead of returning null.
        RibServiceContext ctx = (RibServiceContext)ServiceContextDispenser.currentServiceContext();
        if (ctx == null) {
            ctx = (RibServiceContext)ServiceContextDispenser.createServiceContext((new RibServiceContextFactoryImpl().createServiceContext()));
        }
        return ctx;
    }

    /**
     * method to set the ReasonCode, used in set-up of subclasses
     *
     * should not be called externally, thus protected
     */
    protected void setReasonCode(ReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }
    
    /** Reason code */
    public ReasonCode getReasonCode() {
        return reasonCode;
    }
    
    /**
     * This function indicates whether the supplied RibMessage is currently
     * registered in the RIB Hospital.
     *
     * @param msg the message itself
     * @return true if the message is currently in the RIB Hospital, and false otherwise
     */
    public boolean inHospital(RibMessage msg) {
        // An ID that is null, empty or only whitespace (for example "  ") counts as not in the
        // hospital.
        return (msg.getHospitalID() != null) && (msg.getHospitalID().trim().length() != 0);
    }


}
