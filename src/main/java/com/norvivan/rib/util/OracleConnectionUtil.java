/*
 * Takes a JDBC connection that may come from a pool or an application-server wrapper and returns
 * the Oracle driver connection beneath it. getOracleConnection chooses a strategy by the exact
 * runtime class name. It can return the connection unchanged, call the wrapper's accessor through
 * reflection, read a public field of an inner handle, or, for unknown classes, use a JDBC 4 unwrap
 * behind a proxy. Reflection failures become PersistenceException, except in one branch that wraps
 * them in RuntimeException. A class that matches nothing gets its interfaces logged, and the call
 * then throws UnsupportedOperationException.
 */
package com.norvivan.rib.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleConnection;
import oracle.retail.rib.common.exception.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for extracting the native Oracle connection from application server wrappers.
 *
 */
public class OracleConnectionUtil {

  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/OracleConnectionUtil.java,v 1.11 2010/05/20 22:21:43 kdev Exp $";

  // Class fields
  /**
   * Logger.
   */
  protected static Logger LOG = LoggerFactory.getLogger(OracleConnectionUtil.class);

  /**
   * Private, so the class is used only through its static methods.
   */
  private OracleConnectionUtil() {
    LOG.debug(VERSION_STR);

  }

  /**
   * Gets the native oracle connection.
   * @param conn the jdbc connection
   * @return the oracle jdbc connection
   */
  public static Connection getOracleConnection(Connection conn) {

    // A null conn fails here with NullPointerException. Each branch compares the exact runtime
    // class name ignoring case, so a subclass of a listed class does not match a named branch and
    // reaches the final fallback instead.
    String connClassName = conn.getClass().getName();
    LOG.debug("JDBC connection class is " + connClassName);

    // Already the driver's connection class, so it is returned unchanged.
    if (connClassName.equalsIgnoreCase("oracle.jdbc.driver.OracleConnection")) {
        return conn;
    }
    else if (connClassName.equalsIgnoreCase("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection")) {

        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, and
            // throws NoSuchMethodException when the method is absent; that exception is wrapped
            // below.
            Method connMethod = conn.getClass().getDeclaredMethod("getJDBCImplObject");

            if (connMethod == null) {
                throw new RuntimeException("Connection is com.ibm.ws.rsadapter.jdbc.WSJdbcConnection but method getJDBCImplObject() not found on this class. This should never happen");
            }

            // The accessor may be non-public; without this the invoke would fail with
            // IllegalAccessException.
            AccessibleObject.setAccessible(new AccessibleObject[]{connMethod}, true);
            Object obj = connMethod.invoke(conn);
            LOG.debug("Oracle JDBC connection is " + obj);
            // The result is cast without a type check, so a non-Connection result surfaces as
            // ClassCastException, which the catch blocks below do not handle.
            return (Connection) obj;
        } catch (IllegalAccessException iaex) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, iaex);
            throw new PersistenceException(msg, iaex);
        } catch (SecurityException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (NoSuchMethodException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (IllegalArgumentException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (InvocationTargetException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        }
    }
    else if (connClassName.equalsIgnoreCase("org.jboss.resource.adapter.jdbc.WrappedConnection")) {
        try {
            // Same pattern as the previous branch, with getUnderlyingConnection as the accessor.
            Method connMethod = conn.getClass().getDeclaredMethod("getUnderlyingConnection");

            if (connMethod == null) {
                throw new RuntimeException("Connection is org.jboss.resource.adapter.jdbc.WrappedConnection but method getUnderlyingConnection() not found on this class. This should never happen");
            }

            AccessibleObject.setAccessible(new AccessibleObject[]{connMethod}, true);
            Object obj = connMethod.invoke(conn);
            LOG.debug("Oracle JDBC connection is " + obj);

            return (Connection) obj;

        } catch (IllegalAccessException iaex) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, iaex);
            throw new PersistenceException(msg, iaex);
        } catch (SecurityException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (NoSuchMethodException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (IllegalArgumentException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        } catch (InvocationTargetException e) {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error(msg, e);
            throw new PersistenceException(msg, e);
        }
    }
    else if (connClassName.equalsIgnoreCase("org.apache.commons.dbcp.PoolableConnection"))
    {
        Connection connection;
        try
        {
            // Unlike the other branches, getMethod finds public methods including inherited ones,
            // so the accessor may be declared on a superclass.
            Method connMethod = conn.getClass().getMethod("getInnermostDelegate");

            if (connMethod == null)
            {
                throw new RuntimeException("Connection is org.apache.commons.dbcp.PoolableConnection but method getInnermostDelegate() not found on this class. This should never happen");
            }

            AccessibleObject.setAccessible(new AccessibleObject[]{connMethod}, true);
            // Returns the innermost wrapped object, which may itself be a handle holding the real
            // connection.
            Object obj = connMethod.invoke(conn);
            // When the delegate is that handle class, the connection is read from its field con;
            // getField finds only public fields and otherwise throws NoSuchFieldException, which
            // is wrapped below.
            if (obj.getClass().getName().equalsIgnoreCase("org.enhydra.jdbc.standard.StandardXAConnectionHandle"))
            {                
                Field connectionField = obj.getClass().getField("con");                
                connection = (Connection)connectionField.get(obj);
                LOG.debug("Oracle JDBC connection is " + connection);                
                return connection;
            }

            LOG.debug("Oracle JDBC connection is " + obj);
            return (Connection) obj;
        } catch (IllegalAccessException iaex)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", iaex);
            throw new PersistenceException("Trying to extract the native OracleConnection.", iaex);
        }
        catch (NoSuchFieldException nsfex)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", nsfex);
            throw new PersistenceException("Trying to extract the native OracleConnection.", nsfex);
        }
        catch (SecurityException e)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", e);
            throw new PersistenceException("Trying to extract the native OracleConnection.", e);
        }
        catch (NoSuchMethodException e)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", e);
            throw new PersistenceException("Trying to extract the native OracleConnection.", e);
        }
        catch (IllegalArgumentException e)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", e);
            throw new PersistenceException("Trying to extract the native OracleConnection.", e);
        }
        catch (InvocationTargetException e)
        {
            String msg = "Trying to extract the native OracleConnection.";
            LOG.error("Trying to extract the native OracleConnection.", e);
            throw new PersistenceException("Trying to extract the native OracleConnection.", e);
        }
    }
    else if ("com.evermind.sql.OrclCMTConnection".equalsIgnoreCase(connClassName)) {
    	// This connection class is returned as is, with no unwrapping.
    	return conn;
    } else if ("weblogic.jdbc.wrapper.JTAConnection_weblogic_jdbc_wrapper_XAConnection_oracle_jdbc_driver_LogicalConnection".equalsIgnoreCase(connClassName)) {
    	
    	LOG.debug("Connection class is " + conn.getClass());
    	try {
    	    // Loading the wrapper base class by name needs no compile-time dependency on it; if it
    	    // is absent, ClassNotFoundException is caught below and rethrown as RuntimeException.
    	    Class<?> weblogicClass = Class.forName("weblogic.jdbc.wrapper.Connection");
            // The accessor is looked up on the base class, so it can be invoked on any subclass
            // instance.
            Method connMethod = weblogicClass.getDeclaredMethod("getVendorConnection");           
    		// A connection that does not extend the base class is handed back unchanged.
    		if (!weblogicClass.isAssignableFrom(conn.getClass())) {
    			return conn;
    		}

            if (connMethod == null) {
                throw new RuntimeException("Connection is weblogic.jdbc.wrapper.Connection but method getVendorConnection() not found on this class. This should never happen");
            }

            AccessibleObject.setAccessible(new AccessibleObject[]{connMethod}, true);
            Object obj = connMethod.invoke(conn);
            LOG.debug("Oracle JDBC connection is " + obj);

            // The cast targets the driver's implementation class; a different result type raises
            // ClassCastException, which the catch below wraps.
            return (OracleConnection) obj;

        } catch (Exception e) {        	
        	throw new RuntimeException(e);
        }    	
    	
    } else {
		// Fallback for any other class: a connection that implements the Oracle connection
		// interface is returned unchanged.
		if (conn instanceof oracle.jdbc.OracleConnection) {
			return conn;
		} else if (isWrapperForOracleConnection(conn)) {
			return unwrapOracleConnection(conn);
		} else {	
			// Log the interfaces of the unsupported connection class
			Class<?>[] c = conn.getClass().getInterfaces();
			// Logs each interface the class implements, so the log shows what the unsupported
			// connection offers before the exception is thrown.
			for (int i = 0; i < c.length; i++) {
				LOG.error("Runtime connection type is " + c[i].getName());
			}
			
			
			throw new UnsupportedOperationException(
					"GetOracleConnection for the class(" + connClassName
							+ ") not supported in this release");
		}
    }
  }

  /**
   * True for a pool's connection proxy that wraps an OracleConnection (JDBC 4 wrapper).
   */
  private static boolean isWrapperForOracleConnection(Connection conn) {
    try {
      // A SQLException counts as "not a wrapper", so the caller moves on to the unsupported-class
      // error.
      return conn.isWrapperFor(oracle.jdbc.OracleConnection.class);
    } catch (SQLException e) {
      return false;
    }
  }

  /**
   * The wrapped OracleConnection, whose close closes the pool's connection, so that the caller's
   * close still gives the connection back to its pool.
   */
  private static Connection unwrapOracleConnection(final Connection conn) {
    try {
      // The native object is kept for every call except close.
      final Connection oracleConnection = conn.unwrap(oracle.jdbc.OracleConnection.class);
      // The proxy implements only the Oracle connection interface and is defined through this
      // class's loader, which must be able to see that interface.
      return (Connection) Proxy.newProxyInstance(OracleConnectionUtil.class.getClassLoader(),
          new Class<?>[] {oracle.jdbc.OracleConnection.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
              try {
                // close is routed to the pool's connection so that closing still gives it back to
                // the pool; every other method, including Object methods such as toString, runs on
                // the native connection.
                return method.invoke(method.getName().equals("close") ? conn : oracleConnection, args);
              } catch (InvocationTargetException e) {
                // Rethrowing the cause gives callers the original SQLException rather than
                // InvocationTargetException, which the proxy would otherwise turn into
                // UndeclaredThrowableException.
                throw e.getCause();
              }
            }
          });
    } catch (SQLException e) {
      // An unwrap failure is logged and rethrown as PersistenceException, as in the reflection
      // branches.
      String msg = "Trying to extract the native OracleConnection.";
      LOG.error(msg, e);
      throw new PersistenceException(msg, e);
    }
  }
}
