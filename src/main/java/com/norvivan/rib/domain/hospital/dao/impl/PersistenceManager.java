package com.norvivan.rib.domain.hospital.dao.impl;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles creating, storing for the current thread, and looking up
 * the container managed (JNDI) and application managed JPA Entity Managers as applicable.
 * <p>
 * Client code should call the {@link #setContainerManaged(boolean)} static method to change the
 * currently set persistence provider.
 * </p>
 * <p>
 * All public static methods will fall-through to use the currently set persistence provider.
 * <strong>By default the JNDI provider is used the first time
 * the {@link #currentEntityManager()} method is called for a given thread.</strong>
 * </p>
 */
public class PersistenceManager {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/dao/impl/PersistenceManager.java,v 1.1 2010/04/30 21:03:04 devuser2 Exp $";

    private static final Logger LOG =
        LoggerFactory.getLogger(PersistenceManager.class);

    /**
     * Holds one EntityManager per thread, since an EntityManager must not be shared between
     * threads. It stays bound until closeCurrentEntityManager clears it.
     */
    private static final ThreadLocal<EntityManager> threadLocalEntityManager =
        new ThreadLocal<EntityManager>();

    /**
     * Holds the provider that created the EntityManager bound to the current thread.
     */
    private static final ThreadLocal<AbstractEntityManager> threadLocalEntityManagerProvider =
        new ThreadLocal<AbstractEntityManager>();


    static {
        LOG.debug(VERSION_STR);
    }

    /**
     * Each provider is built once and lazily caches its own context or factory, so switching
     * providers back and forth reuses them.
     */
    private final AbstractEntityManager containerManagedEntityManager =
        new ContainerManagedEntityManager();

    private final AbstractEntityManager applicationManagedEntityManager =
        new ApplicationManagedEntityManager();

    /**
     * Must stay below LOG. Static fields initialise in textual order, and the constructor logs, so
     * moving this line above LOG would make the constructor see a null logger.
     */
    private static final PersistenceManager instance =
        new PersistenceManager();

    /**
     * Container managed (JNDI) is the default until setContainerManaged(false) is called.
     */
    private AbstractEntityManager currentToplinkSessionEntityManager =
        containerManagedEntityManager;


    /**
     * Selects whether EntityManagers are looked up via JNDI (container managed)
     * or created by this application (application managed).
     * @param containerManaged true to use the container managed implementation.
     */
    public static synchronized void setContainerManaged(final boolean containerManaged) {
        LOG.debug("Is Container Managed? value(" + containerManaged + ").");

        // Only affects lookups made later. An EntityManager already bound to a thread keeps being
        // returned until that thread closes it.
        if (containerManaged) {
            instance.currentToplinkSessionEntityManager =
                instance.containerManagedEntityManager;
        } else {
            instance.currentToplinkSessionEntityManager =
                instance.applicationManagedEntityManager;
        }
    }


    /**
     * Create the singleton instance and log where META-INF/persistence.xml is located.
     */
    private PersistenceManager() {
        LOG.debug("Loading META-INF/persistence.xml from " +
                  PersistenceManager.class.getResource("/META-INF/persistence.xml"));
    }


    /**
     * Get the JPA EntityManager currently active for this thread. If there is not one
     * active for this thread, then an {@link EntityManager} will be looked up using the
     * currently selected provider.
     * @return The currently used JPA EntityManager.
     */
    public static EntityManager currentEntityManager() {
        // The first call on a thread binds an EntityManager, and later calls on the same thread
        // return that same instance.
        EntityManager em = threadLocalEntityManager.get();

        if (em == null) {
            LOG.debug("Looking up EntityManager as we did not find it in this thread.");

            AbstractEntityManager provider = instance.currentToplinkSessionEntityManager;

            em = provider.lookupEntityManager();

            // Reached only when the lookup returned. A lookup failure is thrown as a
            // RuntimeException, nothing is stored, and the next call tries again.
            threadLocalEntityManager.set(em);
            threadLocalEntityManagerProvider.set(provider);
        }

        LOG.debug("Current EntityManager impl instance(" + em + ").");

        return em;
    }


    /**
     * Will null out whatever threadLocalEntityManager value was previously stored.
     */
    private static void resetEntityManager() {
        // After this, the next currentEntityManager call on this thread looks up a new one.
        threadLocalEntityManager.set(null);
        threadLocalEntityManagerProvider.set(null);
    }


    /**
     * Will flush the EntityManager stored for the current thread, if any.
     */
    public static void flushCurrent() {
        LOG.debug("Trying to flush EntityManager.");

        // Null when nothing was looked up on this thread; both providers skip a null instance.
        EntityManager em = threadLocalEntityManager.get();

        instance.currentToplinkSessionEntityManager.flushEntityManager(em);

        LOG.debug("EntityManager(" + em + ") flushed.");
    }


    /**
     * Closes the {@link EntityManager} associated with the current thread and
     * removes it from the thread.
     */
    public static void closeCurrentEntityManager() {
        LOG.debug("Trying to close EntityManager.");

        EntityManager em = threadLocalEntityManager.get();

        // Closed before the thread-local is cleared. If close throws, the reference stays bound to
        // the thread.
        AbstractEntityManager provider = threadLocalEntityManagerProvider.get();

        (provider != null ? provider : instance.currentToplinkSessionEntityManager).closeEntityManager(em);

        resetEntityManager();

        LOG.debug("EntityManager(" + em + ") closed.");
    }

    /**
     * Used to wrap a JPA Entity Manager.
     *
     */
    private interface AbstractEntityManager {
        EntityManager lookupEntityManager();

        void closeEntityManager(EntityManager em);

        void flushEntityManager(EntityManager em);
    }


    /**
     * Defines the specialized behavior for the container managed EntityManager.
     */
    private class ContainerManagedEntityManager
        implements AbstractEntityManager {
        /**
         * Resolved under the component's java:comp/env, so the deployment must bind the
         * persistence unit's EntityManager at this name, or lookup fails.
         */
        private final String ENTITY_MANAGER_NAME =
            "java:comp/env/ribPersistenceUnit/EntityManager";

        private Context ctx;


        /**
         * Use JNDI to lookup the current threads EntityManager.
         * @return JPA EntityManager found using JNDI
         * @throws RuntimeException if an exception occurs during the creation of InitialContext via a
         *   {@link NamingException} or if the EntityManager is not found in the InitialContext used upon all
         *   {@link NamingException NamingExceptions}.
         */
        @Override
        public synchronized EntityManager lookupEntityManager() {
            EntityManager em = null;

            // The InitialContext is created once and reused for every later lookup.
            if (this.ctx == null) {
                try {
                    LOG.debug("Creating JNDI InitialContext.");

                    this.ctx = new InitialContext();
                } catch (NamingException e) {
                    String eMsg = "Unable to create JNDI InitialContext.";

                    LOG.error(eMsg, e);

                    throw new RuntimeException(eMsg, e);
                }
            }

            try {
                // NameNotFoundException is a subclass of NamingException, so it gets its own
                // message here. The outer catch handles every other naming failure; the
                // RuntimeException thrown here is not a NamingException and passes through.
                try {
                    LOG.debug("Looking up EntityManager from JNDI with name(" + this.ENTITY_MANAGER_NAME + ").");

                    em = (EntityManager)this.ctx.lookup(this.ENTITY_MANAGER_NAME);

                    LOG.debug("Found EntityManager(" + em + ") from JNDI with name(" + this.ENTITY_MANAGER_NAME +
                        ").");
                } catch (NameNotFoundException e) {
                    String eMsg =
                        "Unable to lookup EntityManager with name(" + this.ENTITY_MANAGER_NAME + ").";

                    LOG.error(eMsg, e);

                    throw new RuntimeException("Unable to lookup EntityManager with name(" +
                        this.ENTITY_MANAGER_NAME + ").", e);
                }

                return em;
            } catch (NamingException e) {
                LOG.error("Unable to lookup EntityManager and EntityManager as we got generic JNDI lookup exception.",
                    e);

                throw new RuntimeException(e);
            }
        }


        /**
         * This method does nothing as the container performs
         * Entity Manager life-cycle management.
         * @param em JPA EntityManager instance to close.
         */
        @Override
        public void closeEntityManager(EntityManager em) {
            // Deliberately only logs, because the container closes this EntityManager.
            LOG.debug("Close EntityManager(" + em + ") called.");
        }


        /**
         * @param em JPA EntityManager instance to flush.       
         */
        @Override
        public void flushEntityManager(EntityManager em) {
            LOG.debug("EntityManager(" + em + ") flushed.");

            if (em != null) {
                em.flush();
            }
        }
    }


    /**
     * Handles configuring and creating Application Managed EntityManagers.
     */
    private class ApplicationManagedEntityManager
        implements AbstractEntityManager {
        private EntityManagerFactory emf;


        /**
         * Creates a EntityManager factory to create JPA EntityManager's.
         * @return JPA EntityManager instance.
         */
        @Override
        public synchronized EntityManager lookupEntityManager() {
            // The factory is built once for ribPersistenceUnit. Every lookup creates a new
            // EntityManager, which must be released through closeCurrentEntityManager.
            if (this.emf == null) {
                LOG.debug("Trying to create EntityManager WITHOUT using JNDI.");

                this.emf = Persistence.createEntityManagerFactory("ribPersistenceUnit");
            }


            return this.emf.createEntityManager();
        }


        /**
         * Closes the input EntityManager.
         * @param em JPA EntityManager instance to close.
         */
        @Override
        public void closeEntityManager(EntityManager em) {
            LOG.debug("Close EntityManager(" + em + ") called.");

            if (em != null) {
                em.close();
            }
        }


        /**
         * Flushes the input EntityManager.
         * @param em JPA EntityManager instance to flush.
         */
        @Override
        public void flushEntityManager(EntityManager em) {
            LOG.debug("EntityManager(" + em + ") flushed.");

            // JPA flush throws TransactionRequiredException without an active transaction, so
            // flushing is skipped outside one.
            if ((em != null) && (em.getTransaction().isActive())) {
                em.flush();
            }
        }
    }
}
