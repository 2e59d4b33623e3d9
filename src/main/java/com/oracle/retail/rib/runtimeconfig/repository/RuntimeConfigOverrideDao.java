package com.oracle.retail.rib.runtimeconfig.repository;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride.ConfigSourceName;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes runtime configuration overrides. An EJB of the kernel module, looked up at
 * java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao (no-interface view).
 */
@Stateless(name = "RuntimeConfigOverrideDao")
public class RuntimeConfigOverrideDao {
    private static final Logger LOG = LoggerFactory.getLogger(RuntimeConfigOverrideDao.class);

    @PersistenceContext(unitName = "ribPersistenceUnit")
    private EntityManager em;

    /**
     * @return the overrides of the given source for the rib application, ordered by key.
     */
    public List<RuntimeConfigOverride> findRuntimeConfigOverride(ConfigSourceName configSourceName,
            String ribAppName) {
        return em.createQuery("SELECT o FROM RuntimeConfigOverride o WHERE o.configSourceName = :source"
                + " AND o.ribAppName = :app ORDER BY o.keyPattern", RuntimeConfigOverride.class)
            .setParameter("source", configSourceName).setParameter("app", ribAppName).getResultList();
    }

    /**
     * Stores the value under the key, replacing the value already stored for the same source, key
     * and rib application.
     */
    public void save(ConfigSourceName configSourceName, String keyPattern, String overrideValue,
            String ribAppName) {
        LOG.debug("Saving override " + configSourceName + " " + keyPattern + "=" + overrideValue + " for "
            + ribAppName + ".");
        List<RuntimeConfigOverride> found = em.createQuery("SELECT o FROM RuntimeConfigOverride o WHERE"
                + " o.configSourceName = :source AND o.ribAppName = :app AND o.keyPattern = :key",
                RuntimeConfigOverride.class)
            .setParameter("source", configSourceName).setParameter("app", ribAppName)
            .setParameter("key", keyPattern).getResultList();
        if (found.isEmpty()) {
            em.persist(new RuntimeConfigOverride(configSourceName, keyPattern, overrideValue, ribAppName));
        } else {
            found.get(0).setOverrideValue(overrideValue);
        }
    }

    /**
     * Deletes every override of the given source for the rib application.
     */
    public void remove(ConfigSourceName configSourceName, String ribAppName) {
        em.createQuery("DELETE FROM RuntimeConfigOverride o WHERE o.configSourceName = :source"
                + " AND o.ribAppName = :app")
            .setParameter("source", configSourceName).setParameter("app", ribAppName).executeUpdate();
    }

    /**
     * Deletes the overrides stored under the key for the rib application, whatever their source.
     */
    public void removeKey(String ribAppName, String keyPattern) {
        em.createQuery("DELETE FROM RuntimeConfigOverride o WHERE o.ribAppName = :app"
                + " AND o.keyPattern = :key")
            .setParameter("app", ribAppName).setParameter("key", keyPattern).executeUpdate();
    }
}
