/*
 * Registers this object with JMX as a listener on the RIB configuration MBean and echoes each
 * notification it receives to standard output. addNotificationListener has to run before any
 * notification reaches handleNotification. The MBean name comes from a constant on RibConfig, and
 * the RIB application name serves as the domain.
 */
package com.norvivan.rib.monitor.client.listener;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.monitor.mbeans.RibConfig;
import com.norvivan.rib.util.RibProperties;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RibConfigMBeanNotificationListener implements NotificationListener {
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/client/listener/RibConfigMBeanNotificationListener.java,v 1.4 2007/12/04 17:56:34 devuser2 Exp $";
protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    public RibConfigMBeanNotificationListener() {
         LOG.debug(VERSION_STR);
    }

    public void addNotificationListener() throws Exception {
        MBeanServer mBeanServer = null;
        String ribApp = RibProperties.getInstance().getRibAppName();
        ObjectName mbeanObjectName =  MBeanAbstractFactory.getMBeanObjectName(ribApp,
                                                                   RibConfig.RIB_CONFIG_MBEAN_NAME_PROPERTY);
        // Passing the app name also sets it as the default domain on the shared server factory.
        // When that factory yields no server, a new MBeanServer is created with the app name as
        // its default domain.
        mBeanServer = MBeanAbstractFactory.getMBeanServer(ribApp);
        if( mBeanServer == null) {
            mBeanServer = MBeanServerFactory.createMBeanServer(ribApp);
        }
        // No filter and no handback, so every notification from the configuration MBean is
        // delivered and obj is null.
        mBeanServer.addNotificationListener(mbeanObjectName, this, null,null);
    }

    @Override
    public void handleNotification(Notification notif, Object obj) {
        System.out.println("NOTIFICATION RECEIVED: message = " + notif.getMessage());
        AttributeChangeNotification attrNotif = null;
        // Only AttributeChangeNotification exposes the attribute name and values; any other
        // notification prints its message alone.
        if( notif instanceof AttributeChangeNotification) {
            attrNotif = (AttributeChangeNotification) notif;
            System.out.println("attribute name " + attrNotif.getAttributeName());
            System.out.println("old value = " + attrNotif.getOldValue() + ", old value = " + attrNotif.getNewValue());

        }
    }
}
