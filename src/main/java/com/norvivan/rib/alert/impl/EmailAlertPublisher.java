/*
 * Sends each alert as a plain-text email, but only while the global email flag in RibProperties is
 * on. publish reads the flag, then getEmailRecipients copies the SMTP host, port and sender into
 * the static SMTP_PROPS and returns the comma-separated recipient list. publish then builds a
 * MimeMessage with the alert message as subject and its description as body, and sends it.
 * SMTP_PROPS is shared by every instance and is rewritten on each enabled publish. Errors while
 * building or sending are logged and swallowed, but an IOException from the first RibProperties
 * load in publish is rethrown as a RuntimeException.
 */
package com.norvivan.rib.alert.impl;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends application alerts via email.  Uses Java Mail API.
 * Note the fact SMTP_PROPS is static.
 */
public class EmailAlertPublisher implements AlertPublisher {

    /**
     * CVS versioning header.
     */
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/impl/EmailAlertPublisher.java,v 1.7 2008/02/15 22:29:44 devuser1 Exp $";
    /**
     * Built from getClass(), so a subclass logs under its own class name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private static final String SMTP_HOST_KEY = "mail.smtp.host";
    private static final String SMTP_PORT_KEY = "mail.smtp.port";
    private static final String SMTP_FROM_EMAIL_KEY = "mail.smtp.from";
    private static final String SMTP_TO_EMAIL_LIST_KEY = "mail.smtp.to.list";
    /**
     * Static, so every publisher in the JVM writes into this one Properties object before each
     * send.
     */
    private static final Properties SMTP_PROPS = new Properties();

    /**
     * Holds the recipient list of the latest enabled publish so the failure log can name it; it is
     * null until then.
     */
    private String toList;
    private static String ENABLE_GLOBAL_EMAIL_ALERT_KEY = "enable.global.email.alert";

    public EmailAlertPublisher() {
        LOG.debug(VERSION_STR);
        toList = null;
    }

    /**
     * Loads the SMTP settings into SMTP_PROPS and returns the recipient list.
     *
     * @return the comma separated list of recipients.
     */
    private String getEmailRecipients() {
        RibProperties prop = null;
        String recipients = null;

        try {
            prop = RibProperties.getInstance();
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so when this runs inside publish it reaches
            // publish's generic catch and is only logged.
            e.printStackTrace();
            throw new RuntimeException("Error: Unable to load RibProperties.class ", e);
        }

        // Properties rejects null values, so a missing host, port or sender makes setProperty
        // throw NullPointerException, which publish also only logs.
        SMTP_PROPS.setProperty(SMTP_HOST_KEY, prop.getMailSmtpHost());
        SMTP_PROPS.setProperty(SMTP_PORT_KEY, prop.getMailSmtpPort());
        SMTP_PROPS.setProperty(SMTP_FROM_EMAIL_KEY, prop.getMailSmtpFrom());

        // Only the recipient list is checked for null here; the thrown RuntimeException is caught
        // and logged by publish, so no mail is sent.
        recipients = prop.getMailSmtpTo();
        if (recipients == null) {
            throw new RuntimeException("Error: Unable to find property mail.smtp.to.list in rib-system.properties");
        }

        return recipients;
    }

    /**
     * Sends the message in this alert to the list of recipients.
     *
     * @param alert the alert with the desired message.
     */
    @Override
    public void publish(Alert alert) {
        try {
            RibProperties prop = RibProperties.getInstance();

            String recipients = null;

            boolean isGlobalEmailAlertEnabled = prop.isGlobalEmailAlertEnabled();
            if (isGlobalEmailAlertEnabled) {
                toList = getEmailRecipients();
                LOG.debug("Trying to send email to " + toList);
                Session session =
                        Session.getDefaultInstance(SMTP_PROPS, null);
                MimeMessage message = new MimeMessage(session);

                String[] toEmails = toList.split(",");
                List<InternetAddress> list = new ArrayList<InternetAddress>();
                for (int i = 0; i < toEmails.length; i++) {
                    list.add(new InternetAddress(toEmails[i]));
                }
                InternetAddress[] toEmail = list.toArray(new InternetAddress[0]);

                message.addRecipients(Message.RecipientType.TO, (Address[]) toEmail);
                message.setSubject(alert.getMessage());
                message.setText(alert.getDescription());
                Transport.send(message);
                LOG.error("Email send to " + toList);
            } else {
                LOG.warn("Could not send email alert as email-notification is turned off." +
                        " To enable rib application to send alerts set rib system property " +
                        "(enable.gobal.email.alert) to true.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Error: Unable to load RibProperties.class ", e);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            // If the failure came before toList was assigned, this logs the previous call's list
            // or null.
            LOG.error("Error: Unable to send email " + toList);
            // Errors while sending the alert are only logged, not rethrown.
        }
    }
}
