/*
 * Registers adapter management objects with JMX through a singleton that gets its MBean
 * registration service from a local EJB looked up in JNDI during class initialization.
 * registerManagementObject records the object in MgmtObjectRegistry under its adaptor id,
 * registers it under a name built from adaptor id and type, then ensures one shared MBean for that
 * type and one application MBean exist. unregisterManagementObject undoes only the first two
 * steps. Per-type flags, checked and set under the instance lock, keep each shared MBean from
 * being registered twice.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.management.adapters.mbeans.external.levels.application.AdaptersMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.HospitalTypesMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.PublisherTypesMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.RequestPublisherTypesMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.SubscriberTypesMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.TafrTypesMgmtBean;
import com.norvivan.rib.monitor.engine.impl.MBeanRegisterManagerLocal;
import com.norvivan.rib.monitor.engine.impl.MBeanRegisterManagerLocalHome;

import java.io.IOException;

import javax.ejb.CreateException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class is a singleton manager for all objects that will be managed via
 * jmx. registerManagementObject is called to register a management object MBean
 * (or any subclass of the xxxMgmtBean class), under jmx.
 */
public class MgmtObjectRegisterManager {
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/MgmtObjectRegisterManager.java,v 1.3 2007/04/16 05:53:32 devuser1 Exp $";
    /**
     * set-up logger
     */
    private static Logger LOG = LoggerFactory.getLogger(MgmtObjectRegisterManager.class);
    /**
     * The one and only instance
     */
    private static MgmtObjectRegisterManager instance = new MgmtObjectRegisterManager();
    /**
     * Each flag becomes true only after its shared MBean registered without an exception, so a
     * failed attempt is retried on the next registration; no code here resets them.
     */
    private boolean adaptersMgmtBeanCreated;
    private boolean requestPublisherTypesMgmtBeanCreated;
    private boolean publisherTypesMgmtBeanCreated;
    private boolean hospitalTypesMgmtBeanCreated;
    private boolean subscriberTypesMgmtBeanCreated;
    private boolean tafrTypesMgmtBeanCreated;

    /**
     * Every register and unregister call goes through this local EJB; it is set once in the
     * constructor, which throws rather than leave it unset.
     */
    MBeanRegisterManagerLocal mBeanManager;


    /**
     * Runs once while the static instance field is initialized; an exception thrown here reaches
     * the first user of the class as ExceptionInInitializerError.
     */
    private MgmtObjectRegisterManager() {
        LOG.debug(VERSION_STR);
        adaptersMgmtBeanCreated = false;
        requestPublisherTypesMgmtBeanCreated = false;
        publisherTypesMgmtBeanCreated = false;
        hospitalTypesMgmtBeanCreated = false;
        subscriberTypesMgmtBeanCreated = false;
        tafrTypesMgmtBeanCreated = false;
        //setup mbean manager to register mbeans
        try {
            Context jndiContext;
            jndiContext = new InitialContext();
            String serviceName = "ejb/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome";

            // The java:comp/env prefix resolves the name in the calling component's environment,
            // so that component must declare this EJB reference.
            Object ref = jndiContext.lookup("java:comp/env/" + serviceName);

            MBeanRegisterManagerLocalHome home = (MBeanRegisterManagerLocalHome) ref;
            mBeanManager = home.create();
        }catch (NamingException e) {
            String errorString = e.getMessage();
            LOG.error(errorString);
            // Lookup and create failures are logged and rethrown unchecked with the cause kept.
            throw new RuntimeException(errorString, e);
        }catch (CreateException e) {
            String errorString = e.getMessage();
            LOG.error(errorString);
            throw new RuntimeException(errorString, e);
        }
    }

    /**
     *  getInstance
     *
     *  @return the singleton instance of the register manager
     *
     */
    public synchronized static MgmtObjectRegisterManager getInstance() {
        return instance;
    }

    /**
     * Registers management object under jmx, maintains instance in memory
     * so that operations and attributes can be retrieved
     * @param adaptorId
     * @param type
     * @param mgmtObject
     */
    public void registerManagementObject(String adaptorId, String type, Object mgmtObject) {
        //set up registry of instances of this managed object, so that
        //ops and attributes can be retrieved
        MgmtObjectRegistry.getInstance().addMgmtObject(adaptorId, mgmtObject);
        // The registry entry written above stays in place if any step below throws; a later call
        // with the same adaptor id replaces it.
        try {
            // Unregistering must build the same name from the same adaptor id and type, or this
            // MBean is not found.
            ObjectName objName = new ObjectName(ManagedAdaptersFactory.getAdaptorObjectName(adaptorId, type));
            //register managed object
            mBeanManager.registerMBean(objName, mgmtObject);
            //register managed type object if not already
            registerTypeMBean(mBeanManager, type);
            //register application object if not already
            registerApplicationMBean(mBeanManager);
        }
        catch (MalformedObjectNameException e) {
            String error = "Malformed Object Name" + e;
            LOG.error(error, e);
            throw new RuntimeException(error, e);
        } catch (Exception e) {
            // The object MBean is registered before the type and application MBeans, so a failure
            // in those later steps leaves it registered while the caller still gets this
            // exception.
            String error = "Could not register object" + e;
            LOG.error(error, e);
            throw new RuntimeException(error, e);
        }
    }

    /**
     * Unregisters managed object, and de-registers from instance maintained
     * in memory.
     * @param adaptorId
     * @param type
     */
    public void unregisterManagementObject(String adaptorId, String type) {
        //remove this managed object from the registry of instances
        MgmtObjectRegistry.getInstance().removeMgmtObject(adaptorId);
        // Only the object's own MBean is removed; the shared type and application MBeans and their
        // flags stay, so registering the same type again does not re-register them.
        try {
            ObjectName objName = new ObjectName(ManagedAdaptersFactory.getAdaptorObjectName(adaptorId, type));
            //unregister managed object
            mBeanManager.unregisterMBean(objName);
        }
        catch (MalformedObjectNameException e) {
            String error = "Malformed Object Name" + e;
            LOG.error(error, e);
            throw new RuntimeException(error, e);
        } catch (Exception e) {
            String error = "Could not register object" + e;
            LOG.error(error, e);
            throw new RuntimeException(error, e);
        }
    }

    /**
     * Synchronized so two first registrations cannot both pass the flag check and register the
     * application MBean twice.
     */
    private synchronized void registerApplicationMBean(MBeanRegisterManagerLocal mBeanRegisterManager) throws MalformedObjectNameException, IOException, Exception {
        if (!adaptersMgmtBeanCreated) {
            AdaptersMgmtBean amb = new AdaptersMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getApplicationObjectName()), amb);
            adaptersMgmtBeanCreated = true;
        }

    }

    /**
     * Chooses the type MBean by exact, case-sensitive match; a type other than the five listed
     * registers nothing and raises no error. For example, the first "sub" call registers a
     * SubscriberTypesMgmtBean and sets its flag, and later "sub" calls match no branch.
     */
    private synchronized void registerTypeMBean(MBeanRegisterManagerLocal mBeanRegisterManager, String type) throws Exception {
        if ( type.equals("hosp")&& !hospitalTypesMgmtBeanCreated) {
            HospitalTypesMgmtBean mbean = new HospitalTypesMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getTypeObjectName("hosp")), mbean);
            hospitalTypesMgmtBeanCreated = true;
        }else if ( type.equals("pub") && !publisherTypesMgmtBeanCreated ) {
            PublisherTypesMgmtBean mbean = new PublisherTypesMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getTypeObjectName("pub")), mbean);
            publisherTypesMgmtBeanCreated = true;
        }else if ( type.equals("req_pub") && !requestPublisherTypesMgmtBeanCreated) {
            RequestPublisherTypesMgmtBean mbean = new RequestPublisherTypesMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getTypeObjectName("req_pub")), mbean);
            requestPublisherTypesMgmtBeanCreated = true;
        } else if ( type.equals("sub") && !subscriberTypesMgmtBeanCreated) {
            SubscriberTypesMgmtBean mbean = new SubscriberTypesMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getTypeObjectName("sub")), mbean);
            subscriberTypesMgmtBeanCreated = true;
        }else if ( type.equals("tafr") && !tafrTypesMgmtBeanCreated) {
            TafrTypesMgmtBean mbean = new TafrTypesMgmtBean();
            mBeanRegisterManager.registerMBean(new ObjectName(ManagedAdaptersFactory.getTypeObjectName("tafr")), mbean);
            tafrTypesMgmtBeanCreated = true;
        }

    }



}
