/*
 * Static factory that resolves the configured implementation of a helper interface through
 * RetailDomainObjectFactory and casts it to TafrHelperIface. The lookup passes a RibContext and a
 * JDBC Connection as constructor arguments, and the two-argument overload delegates with a null
 * connection. The private constructor keeps the class from being instantiated.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.collab.tafr.TafrException;
import com.norvivan.rib.collab.tafr.TafrHelperIface;

import java.sql.Connection;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdaptorHelperFactory {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/AdaptorHelperFactory.java,v 1.4 2010/04/30 21:02:49 jdoe Exp $";

  private static Logger LOG = LoggerFactory.getLogger(AdaptorHelperFactory.class);

  private static final String HELPER_ADAPTER_XML = "norvivan/helper_adapter_rib.xml";

  private AdaptorHelperFactory() {
    LOG.debug(VERSION_STR);
  }

  /**
   * Looks up the configured implementation of the given interface, built
   * with the context and hospital connection as constructor arguments.
   *
   * @param interfaceClassName
   * @param context
   * @param hospitalConn
   */
  public static TafrHelperIface getTafrHelperImpl(Class<?> interfaceClassName,
    RibContext context, Connection hospitalConn) throws TafrException  {

    if (LOG.isDebugEnabled()) {
      LOG.debug("Looking up TafrHelper impl for interface: {0}" 
                + interfaceClassName.getName());
    }

    // The argument types and values are matched by position: RibContext with context, and
    // Connection with hospitalConn, which may be null and is passed through as is.
    Object result = RetailDomainObjectFactory.getDefaultDomainObject(
                                               interfaceClassName
                                               ,
                                               new Class[] { 
                                                RibContext.class, 
                                                Connection.class }
                                                ,
                                                new Object[] { context, hospitalConn }
                                               );
    
    
    // The cast throws ClassCastException if the resolved object is not a TafrHelperIface.
    return (TafrHelperIface) result;
  }

  /**
   * @param interfaceClassName
   * @param context
   * 
   * @throws TafrException 
   */
  public static TafrHelperIface getTafrHelperImpl(Class<?> interfaceClassName,
                                                  RibContext context)
       throws TafrException {
    // Delegates with a null connection for implementations that are built without one.
    return getTafrHelperImpl(interfaceClassName, context, null);
  }
}
