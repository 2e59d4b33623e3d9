package com.norvivan.rib.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of this class represents a factory in which instances of ComponentConfig are maintained.
 *
 */
public final class PlsqlConfigApiFactory {

  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/PlsqlConfigApiFactory.java,v 1.5 2011/06/15 10:18:28 mdev Exp $";

  // Class Fields

  /** Class level logger. */
  private static final Logger LOG = LoggerFactory.getLogger(PlsqlConfigApiFactory.class);

  /** Map of adapterClassDef to ComponentConfig instances. */
  private static volatile Map<String, ComponentConfig> adapterClassDefToPlSqlApiConfigMap;

  /** Lock object. */
  private static Object lock = new Object();

  /** Single instance of a PlsqlConfigApiFactory. */
  private static volatile PlsqlConfigApiFactory instance;

  /**
   * Constructs a <code>PlsqlConfigApiFactory</code> instance.
   */
  private PlsqlConfigApiFactory() {
    LOG.debug(VERSION_STR);
  }

  /**
   * Gets a singleton instance of a PlsqlConfigApiFactory.
   *
   * @return PlsqlConfigApiFactory - instance of a PlsqlConfigApiFactory.
   */
  public static PlsqlConfigApiFactory getInstance() {
       // Double-checked locking. The volatile field lets the unlocked first check see a fully
       // constructed instance.
       if (instance == null) {
           synchronized (PlsqlConfigApiFactory.class) {
               if (instance == null) {
                   instance = new PlsqlConfigApiFactory();
               }
           }
       }

       return instance;
   }

  /**
   * Returns the ComponentConfig for a given adapterClassDef.
   *
   * @param  ribAppName the RIB applaition name.
   * @param adapterClassDef class definition name for an adapter class.
   * @return ComponentConfig the component configuration instance.
   */
  public ComponentConfig getComponentConfig(String ribAppName, String adapterClassDef) {

    // on first request, need to synchronize.
    if (adapterClassDefToPlSqlApiConfigMap == null) {
      // The map is created under the lock on the first call only. Each adapterClassDef gets one
      // ComponentConfig, built on its first request and reused afterwards.
      synchronized(lock) {
        if (adapterClassDefToPlSqlApiConfigMap == null) {
          adapterClassDefToPlSqlApiConfigMap = new HashMap<String, ComponentConfig>();
          if (LOG.isDebugEnabled())
            LOG.debug("Parsing pl-sql config XML for the first time for adapter (" + adapterClassDef + ").");
          // ribAppName is used only when an entry is created, so later calls with a different
          // application name get the entry built first. If the constructor throws, no entry is
          // stored and the next call builds it again.
          adapterClassDefToPlSqlApiConfigMap.put(adapterClassDef, new ComponentConfig(ribAppName, adapterClassDef));
        }
        else {
          if (!adapterClassDefToPlSqlApiConfigMap.containsKey(adapterClassDef)) {
            if (LOG.isDebugEnabled())
              LOG.debug("Parsing pl-sql config XML for the first time for adapter (" + adapterClassDef + ").");
            adapterClassDefToPlSqlApiConfigMap.put(adapterClassDef, new ComponentConfig(ribAppName, adapterClassDef));
          }
        }
      }
    }
    else {
      synchronized(lock) {
        if (!adapterClassDefToPlSqlApiConfigMap.containsKey(adapterClassDef)) {
          if (LOG.isDebugEnabled())
            LOG.debug("Parsing pl-sql config XML for the first time for adapter (" + adapterClassDef + ").");
          adapterClassDefToPlSqlApiConfigMap.put(adapterClassDef, new ComponentConfig(ribAppName, adapterClassDef));
        }
      }
    }

    synchronized(lock) {
      if (adapterClassDefToPlSqlApiConfigMap.containsKey(adapterClassDef)) {
        return adapterClassDefToPlSqlApiConfigMap.get(adapterClassDef);
      }
      else {
        String msg = "Could not find key(" + adapterClassDef + "), system not configured correctly.\"";
        LOG.error(msg);
        throw new RuntimeException(msg);
      }
    }
  }
}
