/*
 * Subscribes itself to JMX notifications from the RIB log manager MBean and prints each one to
 * standard output. Nothing arrives in handleNotification until addNotificationListener has been
 * called once. The object name and the server lookup both use the RIB application name from
 * RibProperties.
 */
package com.norvivan.rib.monitor.client.listener;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.RibProperties;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManagerMBeanNotificationListener implements NotificationListener {
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/client/listener/LogManagerMBeanNotificationListener.java,v 1.4 2010/04/30 21:02:49 devuser3 Exp $";
protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    public LogManagerMBeanNotificationListener() {
         LOG.debug(VERSION_STR);
    }

    /**
     * The app name is both the domain and the appName key, so app "a" gives
     * "a:appName=a,name=ribLogManager". The MBean must already be registered on the returned
     * server, or the JMX call throws InstanceNotFoundException.
     */
    public void addNotificationListener() throws Exception {
        String ribApp = RibProperties.getInstance().getRibAppName();
        ObjectName mbeanObjectName =  MBeanAbstractFactory.getMBeanObjectName(ribApp,
                                                                   "name=ribLogManager");
        MBeanServer mBeanServer = MBeanAbstractFactory.getMBeanServer(ribApp);
        if(mBeanServer == null) {
            mBeanServer = MBeanServerFactory.createMBeanServer(ribApp);
        }
        // With a null filter every notification from that MBean is delivered, and with a null
        // handback the obj argument is null.
        mBeanServer.addNotificationListener(mbeanObjectName, this, null, null);
    }

    @Override
    public void handleNotification(Notification notif, Object obj) {
        System.out.println("NOTIFICATION RECEIVED: message = " + notif.getMessage());
        AttributeChangeNotification attrNotif = null;
        // Only attribute-change notifications carry a name and old and new values; other kinds
        // print just their message.
        if( notif instanceof AttributeChangeNotification) {
            attrNotif = (AttributeChangeNotification) notif;
            System.out.println("attribute name " + attrNotif.getAttributeName());
            System.out.println("old value = " + attrNotif.getOldValue() + ", old value = " + attrNotif.getNewValue());

        }
    }

}
