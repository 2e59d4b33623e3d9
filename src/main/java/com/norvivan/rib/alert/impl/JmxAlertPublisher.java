package com.norvivan.rib.alert.impl;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends application alerts via JMX to an external listener.
 */
public class JmxAlertPublisher extends NotificationBroadcasterSupport
        implements AlertPublisher {

    /**
     * CVS versioning header.
     */
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/impl/JmxAlertPublisher.java,v 1.3 2007/04/16 03:38:37 devuser2 Exp $";
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    // Each notification is identified by a sequence number.
    // It can be used by a listener to detect missed notifications.
    static long sequence = 0;

    /**
     * Listeners receive the alert type as the notification type and the alert message as its text.
     * The sequence is static, so numbering starts at 1 and is shared by every instance in the
     * class loader.
     */
    public JmxAlertPublisher() {
        LOG.debug(VERSION_STR);
    }

    /**
     * Sends a notification for the given alert to all the registered
     * listeners.
     *
     * @param alert the alert with the desired message.
     */
    @Override
    public void publish(Alert alert) {
        // Create a notification for the given alert.
        Notification notification =
                new Notification(alert.getType(),
                        this,
                        nextSequence(),
                        System.currentTimeMillis(),
                        alert.getMessage());
        // Send the notification.
        sendNotification(notification);
    }

    private static synchronized long nextSequence() {
        return ++sequence;
    }
}
