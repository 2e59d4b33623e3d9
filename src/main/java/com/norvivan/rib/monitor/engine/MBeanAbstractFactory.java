/*
 * Static helper over a single MBeanServerAbstractFactory, which supplies the MBeanServer and
 * MBeanServerConnection. That implementation is looked up through RetailDomainObjectFactory when
 * the class initializes; if the lookup throws, the default domain object is used instead. Object
 * names are built from an optional domain, the RIB app name and a key-property list from the
 * caller. invokeMBeanMethod combines such a name with the factory's connection to run an MBean
 * operation. getMBeanServer(String) sets the domain on the shared instance rather than passing it
 * per call.
 */
package com.norvivan.rib.monitor.engine;

import com.norvivan.rib.util.RibProperties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provides helper methods for MBeans
 * classes. Helper methods include
 * <li>Get MBeanServer connection
 * <li>Get Standard MBean object name
 * <li>Method to call specific MBean with specified parameter
 */
public class MBeanAbstractFactory {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/MBeanAbstractFactory.java,v 1.16 2010/04/30 21:03:01 devuser3 Exp $";

    private static Logger LOG = LoggerFactory.getLogger(MBeanAbstractFactory.class);

    /**
     * Creating the instance eagerly runs the constructor during class initialization, and the
     * constructor is what fills abstractFactoryInstance.
     */
    private static final MBeanAbstractFactory init = new MBeanAbstractFactory();
    /**
     * Keep this without an initializer. Static initializers run in textual order, so an explicit
     * "= null" would run after the constructor above and erase the instance it set.
     */
    private static MBeanServerAbstractFactory abstractFactoryInstance;

    /**
     * The constructor is private, so LOCAL_CLIENT and REMOTE_CLIENT are the only values.
     */
    public static class ClientConnectionType {
        String type;

        private ClientConnectionType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            boolean retValue = false;
            if (!(o instanceof ClientConnectionType)) {
                retValue = false;
            } else {
                // Equality compares the type strings, not identity.
                retValue = type.equals(((ClientConnectionType)o).type);
            }
            return retValue;
        }
    }

    public static final ClientConnectionType LOCAL_CLIENT =
        new ClientConnectionType("LocalJMXClient");

    public static final ClientConnectionType REMOTE_CLIENT =
        new ClientConnectionType("RemoteJMXClient");

    private MBeanAbstractFactory() {
        LOG.debug(VERSION_STR);

        // Refuses a second construction, which would replace the shared factory.
        if (abstractFactoryInstance != null) {
            throw new IllegalStateException("Error: This is a singleton so cannot have more instance.");
        }
        try {
            // The empty argument arrays request no-arg construction. If the default lookup also
            // throws, the error is logged and rethrown, and class initialization fails.
            abstractFactoryInstance = (MBeanServerAbstractFactory)RetailDomainObjectFactory.getDomainObject(MBeanServerAbstractFactory.class, new Class[]{},new Object[]{});
        } catch (RuntimeException e) {
            try {
                abstractFactoryInstance = (MBeanServerAbstractFactory)RetailDomainObjectFactory.getDefaultDomainObject(MBeanServerAbstractFactory.class, new Class[]{}, new Object[]{});
            } catch (RuntimeException re) {
                LOG.error(re.getMessage(), re);
                throw re;
            }
        }
    }

    /**
     * Gets the standard MBean ObjectName
     * @param mbeanObjectNameProperty
     * @throws java.lang.Exception
     * @return javax.management.ObjectName
     */
    public static ObjectName getMBeanObjectName(String mbeanObjectNameProperty)
            throws Exception {
        // A null domain adds no domain prefix. For example, ":appName=a,name=x" has an empty
        // domain, which JMX reads as the server's default domain.
        return getMBeanObjectName(null, mbeanObjectNameProperty);
    }
    /**
     * Gets the standard MBean ObjectName
     * @param domainName
     * @param mbeanObjectNameProperty
     * @throws java.lang.Exception
     * @return
     */
    public static ObjectName getMBeanObjectName(String domainName, String mbeanObjectNameProperty)
            throws Exception {

        // The appName key always comes from RibProperties, whatever domain is passed.
        String ribAppName = RibProperties.getInstance().getRibAppName();
        StringBuffer objectName = new StringBuffer();
        if (domainName != null && !domainName.equals("")) {
            objectName.append(domainName);
        }

        // With domain "d", app "a" and property "name=x", this builds "d:appName=a,name=x". The
        // property must be a key=value list, or the ObjectName constructor throws
        // MalformedObjectNameException.
        objectName
            .append(":appName=")
            .append(ribAppName)
            .append(",")
            .append(mbeanObjectNameProperty);


        return new ObjectName(objectName.toString());
    }

    /**
     * Gets the MBeanServer.
     * @throws java.lang.Exception
     * @return MBeanServer
     */
    public static MBeanServer getMBeanServer() throws Exception {
        return abstractFactoryInstance.getMBeanServer();
    }

    public static MBeanServer getMBeanServer(String domainName) throws Exception {
        // The domain is set on the factory before the server is fetched, so the returned server
        // reflects it.
        abstractFactoryInstance.setDefaultDomain(domainName);
        return abstractFactoryInstance.getMBeanServer();
    }

    /**
     * Gets the MBeanServerConnection
     * @throws java.lang.Exception
     * @return MBeanServerConnection
     */
    public static MBeanServerConnection getMBeanServerConnection() throws Exception {
        return abstractFactoryInstance.getMBeanServerConnection();
    }

    public static MBeanServerConnection getMBeanServerConnection(ClientConnectionType type) throws Exception {
        return abstractFactoryInstance.getMBeanServerConnection(type);
    }

    /**
     * Calls the MBeanServer.invoke method
     * @param mbeanObjectNameProperty
     * @param parms
     * @param signature
     * @throws java.lang.Exception
     * @return Object
     */
    public static Object invokeMBeanMethod(String methodName,
                                           String mbeanObjectNameProperty,
                                           Object[] parms,
                                           String[] signature)
            throws Exception {
        // A null domain gives an object name with no domain prefix.
        return invokeMBeanMethod(methodName, null, mbeanObjectNameProperty, parms, signature);
    }

    /**
     * Calls the MBeanServer.invoke method
     * @param domain
     * @param mbeanObjectNameProperty
     * @param parms
     * @param signature
     * @throws java.lang.Exception
     * @return Object
     */
    public static Object invokeMBeanMethod(String methodName,
                                           String domain,
                                           String mbeanObjectNameProperty,
                                           Object[] parms,
                                           String[] signature)
            throws Exception {
        Object retValue = null;
        try {
            // Uses the factory's default connection kind; the domain argument only affects the
            // object name.
            MBeanServerConnection mbeanServerConn = getMBeanServerConnection();

            if (mbeanServerConn == null) {
                throw new Exception("Can't get MBeanServerConnection");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking MBean operation " +
                          "domain(" + domain + ") " +
                          "objectNameProperty(" + mbeanObjectNameProperty + ") " +
                          "methodName(" + methodName + ") " +
                          "parameter(" + parms + ") " +
                          "signature(" + signature + ")."
                );
            }

            // The object name is built inside the try block, so malformed names are logged and
            // rethrown here too.
            retValue =
                    mbeanServerConn.invoke(getMBeanObjectName(domain,
                                                              mbeanObjectNameProperty),
                                           methodName,
                                           parms,
                                           signature);
        } catch (Exception e) {
            // The original exception is logged and rethrown unchanged, including the one raised
            // for a null connection.
            String msg = "Unable to invoke MBean method " + methodName;
            LOG.error(msg, e);
            throw e;
        }
        return retValue;
    }

}
