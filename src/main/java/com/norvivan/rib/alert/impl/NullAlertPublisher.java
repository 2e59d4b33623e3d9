package com.norvivan.rib.alert.impl;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dev/Test Mode publisher. This is a default publisher for the alert system
 * when no other implementation is specified.
 *
 * @see com.norvivan.rib.alert.impl.EmailAlertPublisher
 * @see com.norvivan.rib.alert.impl.JmxAlertPublisher
 */
public class NullAlertPublisher implements AlertPublisher {

    /**
     * CVS versioning header.
     */
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/impl/NullAlertPublisher.java,v 1.3 2007/04/16 03:38:37 devuser2 Exp $";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Alerts given to this publisher are dropped with no logging. Its only output is the version
     * header, logged at debug level on construction.
     */
    public NullAlertPublisher() {
        LOG.debug(VERSION_STR);
    }

    /**
     * Does nothing.
     *
     * @param alert the desired alert
     * @see EmailAlertPublisher
     * @see JmxAlertPublisher
     */
    @Override
    public void publish(Alert alert) {//do nothing
    }
}
