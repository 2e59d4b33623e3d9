package com.norvivan.rib.util;

import com.norvivan.rib.collab.Generator;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for reading and updating the properties of a RibMessage.
 */
public class RibMessageUtil {

    /** Version information. */
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibMessageUtil.java,v 1.16 2008/01/22 19:55:09 devuser Exp $";

    /**
     * Also referenced by subclasses, hence protected.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(RibMessageUtil.class);

    /** The rib message. */
    private RibMessage msg;

    private static final String STR_TRUE = "T";
    private final static String STR_FALSE = "F";

    /**
     * The same pattern writes and reads publish time, so a value stored by setPublishTime parses
     * back in getPublishTime.
     */
    private final DateFormatter TIMESTAMP_DATE_FORMAT = new DateFormatter("yyyy-MM-dd HH:mm:ss.SSS z", false);

    /**
     * Constructor.
     *
     * @param msg the rib message
     */
    public RibMessageUtil(RibMessage msg) {
        LOG.debug(VERSION_STR);
        this.msg = msg;
        // Normalizes the wrapped message itself: a missing custom flag becomes "F" as soon as a
        // util is created.
        if (msg.getCustomFlag() == null) {
            msg.setCustomFlag(STR_FALSE);
        }
    }

    /**
     * Generate a unique SequentialID.
     * @param adaptorInstance the adaptor instance
     * @return the RibmessageID
     */
    public static String generateRibmessageID(AdaptorInstance adaptorInstance) {
        // Builds "<adaptor>|yyyy.MM.dd HH:mm:ss.SSS|<sequence>"; the sequence number supplies
        // uniqueness, the local timestamp only readability. On any failure a fixed error text is
        // returned instead of an exception.
        try {
            // SimpleDateFormat is not thread-safe, so each call makes its own.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
            dateFormat.setLenient(false);
            final String adaptorInstanceString = adaptorInstance.toString();
            final String eWayStartTime = dateFormat.format(new Date());
            final long uniqueSeqNo = Generator.getInstance().getUniqueSeqNumber();

            final String ribMessageID = adaptorInstanceString + "|" + eWayStartTime + '|' + uniqueSeqNo;
            return ribMessageID;
        }
        catch (Exception ex) {
            LOG.error("Error, ribMessageID not generated: " + ex.getMessage(), ex);
            return "Error: Unable to generate ribMessageID.";
        }
    }

    /**
     * Write threading properties to a RibMessages object.
     *
     * @param msgs the RibMessages
     * @param threadVal the thread value
     * @param groupKey the group key
     */
    public static void setThreadingPropertiesOnMessages(RibMessages msgs, String threadVal, String groupKey) {
        // threadValue is always written, even when null; groupKey only when it has non-blank
        // content.
        msgs.writeProperty("threadValue", threadVal);
        if (groupKey != null && groupKey.trim().length() >= 1) {
            msgs.writeProperty("groupKey", groupKey);
        }
    }

    /**
     * Gets the publish time property.
     *
     * @return publish time
     */
    public Date getPublishTime() throws ParseException {
        // A null or blank stored time gives null; a malformed one throws ParseException.
        return parseTimestamp(msg.getPublishTime());
    }

    /**
     * Sets the publish time property.
     *
     * @param publishTime the new publish time
     */
    public void setPublishTime(Date publishTime) {
        // A null date stores null rather than the current time.
        msg.setPublishTime(formatTimestamp(publishTime));
    }

    /**
     * Gets the failure time property.
     *
     * @param failure the failure object of the RIBMessage
     *
     * @return the failure time
     */
    public Date getFailureTime(RibMessageFailure failure) throws ParseException {
        return failure.getFailureTime();
    }

    /**
     * Sets the failure time property.
     *
     * @param failure the failure object of the RIBMessage
     * @param failureTime the new failure time
     */
    public void setFailureTime(RibMessageFailure failure, Date failureTime) {
        failure.setFailureTime(failureTime);
    }

    /**
     * Checks if is custom.
     *
     * @return true, if is custom
     */
    public boolean isCustom() {
        // Only exactly "T" counts; null or any other value is false.
        return STR_TRUE.equals(msg.getCustomFlag());
    }

    /**
     * Sets the custom flag.
     *
     * @param flag the true: true or false
     */
    public void setCustomFlag(boolean flag) {
        msg.setCustomFlag(flag ? STR_TRUE : STR_FALSE);
    }

    /**
     * Sets the retry location property.
     *
     * @param retryLocation the new retry location
     */
    public void setRetryLocationProperty(String retryLocation) {
        msg.writeProperty("retryLocation", retryLocation);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return the string representation of this object
     */
    @Override
    public String toString() {
        // Example output: RIBMessage[family="Item" type="Cre" id="42(#7 in hospital)
        // countFailure=2].
        final StringBuffer s = new StringBuffer("RIBMessage");
        s.append("[family=\"");
        s.append(msg.getFamily());
        s.append("\" type=\"");
        s.append(msg.getType());
        s.append("\" id=\"");
        s.append(msg.getBusinessObjectId());

        final String hospitalID = msg.getHospitalID();
        if (hospitalID != null && hospitalID.trim().length() > 0) {
            s.append("(#");
            s.append(hospitalID);
            s.append(" in hospital)");
        }
        else {
            s.append("(not in hospital)");
        }
        s.append(" countFailure=");
        s.append(msg.getFailure().length);
        s.append("]");
        return s.toString();
    }

    /**
     * Format date value to timestamp string (yyyy-MM-dd HH:mm:ss.SSS z).
     *
     * @param date date value
     *
     * @return formatted date string
     */
    private String formatTimestamp(Date date) {
        if (date == null) {
            // don't use current time as default when date not provided
            return null;
        }
        return TIMESTAMP_DATE_FORMAT.format(date);
    }

    /**
     * Parse timestamping date string in format yyyy-MM-dd HH:mm:ss.SSS z.
     *
     * @param dateStr date string as "yyyy-MM-dd HH:mm:ss.SSS GMT" format
     *
     * @return Date value of the string. Return null for null or blank input.
     */

    private Date parseTimestamp(String dateStr) throws ParseException {
        if (dateStr == null || dateStr.trim().length() == 0) {
            return null;
        }
        try {
            return TIMESTAMP_DATE_FORMAT.parse(dateStr);
        }
        catch (ParseException pe) {
            throw pe;
        }
    }

    /**
     * Determines whether the given RIB Message contains routing information of specified type.
     *
     * @param name the name of routing info property
     *
     * @return true, if successful
     */
    public boolean hasRoutingInfo(String name) {
        return getRoutingInfo(name) != null;
    }

    /**
     * Returns the RIB Message routing information of specified type.
     *
     * @param name the name of routing information property
     *
     * @return the routing info
     */
    public String getRoutingInfo(String name) {
        // Name match ignores case; the first matching entry wins.
        final RibMessageRoutingInfo ri = findRoutingInfo(name);
        return ri == null ? null : ri.getValue();
    }

    /**
     * Count routing info.
     *
     * @param name the name of routing info property
     *
     * @return the int
     */
    public int countRoutingInfo(String name) {
        // This method should returns the count of routing info of specified type,
        // rather than total count in rib message.
        int cnt = 0;
        // This count compares names case-sensitively, unlike the lookups below.
        for (int n = 0; n < msg.countRoutingInfo(); n++) {
            if (msg.getRoutingInfo(n).getName() != null && msg.getRoutingInfo(n).getName().equals(name)) {
                cnt++;
            }
        }
        return cnt;

    }

    /**
     * Gets the routing info list.
     *
     * @param name the name of routing info property
     *
     * @return routing info array of objects of specified type in rib message.
     */
    public RibMessageRoutingInfo[] getRoutingInfoList(String name) {
        // Lowercasing with Locale.ENGLISH keeps the match independent of the default locale.
        // Entries with a null name are skipped, order is kept, and no match gives an empty array.
        final int cnt = msg.countRoutingInfo();
        final List<RibMessageRoutingInfo> lList = new ArrayList<RibMessageRoutingInfo>();
        for (int i = 0; i < cnt; i++) {
            if (msg.getRoutingInfo(i).getName() != null &&
                    msg.getRoutingInfo(i).getName().toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH))) {
                lList.add(msg.getRoutingInfo(i));
            }
        }
        RibMessageRoutingInfo[] outArray = new RibMessageRoutingInfo[lList.size()];
        outArray = lList.toArray(outArray);
        return outArray;
    }

    /**
     * Method to get the first RibMessageRoutingInfo object of type.
     *
     * @param type the name of the routing info object.
     *
     * @return RibMessageRoutingInfo the RibMessageRoutingInfo object.
     */
    public RibMessageRoutingInfo getRoutingInfoObj(String type) {
        // Returns the first case-insensitive match, or null.
        final int cnt = msg.countRoutingInfo();
        for (int i = 0; i < cnt; i++) {
            if (msg.getRoutingInfo(i).getName() != null &&
                    msg.getRoutingInfo(i).getName().toLowerCase(Locale.ENGLISH).equals(type.toLowerCase(Locale.ENGLISH))) {
                return msg.getRoutingInfo(i);
            }
        }
        return null;
    }

    /**
     * Sets a routing information property.
     *
     * @param name the name
     * @param value the value of routing info property
     */
    public void setRoutingInfo(String name, String value) {
        // Updates the first matching entry in place, so its stored name keeps its original case; a
        // new entry is added only when none matches.
        RibMessageRoutingInfo ri = findRoutingInfo(name);
        if (ri == null) {
            ri = RibMessagesFactory.createRibMessageRoutingInfo();
            ri.setName(name);
            msg.addRoutingInfo(ri);
        }
        ri.setValue(value);
    }

    /**
     * Find a routing info with specified name.
     *
     * @param name the name of routing info property
     *
     * @return the routing info
     */
    private RibMessageRoutingInfo findRoutingInfo(String name) {
        for (int n = 0; n < msg.countRoutingInfo(); n++) {
            if (msg.getRoutingInfo(n).getName() != null && msg.getRoutingInfo(n).getName().equalsIgnoreCase(name)) {
                return msg.getRoutingInfo(n);
            }
        }
        return null;
    }

    /**
     * Convert the rib message.
     *
     * @param rm the typed rib message
     *
     * @return typed RIBMessage
     */
    public static RibMessage convertRibMessage(RibMessage rm) {
        // Routing info and failures are rebuilt element by element through the factory; any custom
        // flag other than exactly "T" becomes "F".
        final RibMessage rMessage = RibMessagesFactory.createRibMessage();
        rMessage.setFamily(rm.getFamily());
        rMessage.setType(rm.getType());
        rMessage.setBusinessObjectId(rm.getBusinessObjectId());
        rMessage.setRibmessageID(rm.getRibmessageID());
        rMessage.setRoutingInfo(convertRoutingInfo(rm.getRoutingInfo()));
        rMessage.setPublishDate(rm.getPublishDate());
        rMessage.setHospitalID(rm.getHospitalID());
        rMessage.setFailure(convertFailure(rm.getFailure()));
        rMessage.setMessageData(rm.getMessageData());
        rMessage.setCustomData(rm.getCustomData());
        rMessage.setCustomFlag(rm.getCustomFlag());

        if (rMessage.getCustomFlag() == null || !rMessage.getCustomFlag().equals(STR_TRUE)) {
            rMessage.setCustomFlag(STR_FALSE);
        }
        return rMessage;
    }

    /**
     * Convert the rib message failure
     *
     * @param f the failures to copy
     *
     * @return typed RIBMessageFailure
     */
    public static RibMessageFailure[] convertFailure(RibMessageFailure[] f) {
        // Null stays null; the copy has the same length and null slots stay null.
        if (f == null) {
            return (null);
        }
        final RibMessageFailure[] failure = new RibMessageFailure[f.length];
        for (int i = 0; i < f.length; i++) {
            if (f[i] != null) {
                failure[i] = RibMessagesFactory.createRibMessageFailure();
                failure[i].setDescription(f[i].getDescription());
                failure[i].setLocation(f[i].getLocation());
                failure[i].setFailureTime(f[i].getFailureTime());
            }
        }
        return failure;
    }

    /**
     * Returns a copy of the given RibMessageRoutingInfo[].
     *
     * @param ri the array of routing info of a rib message
     *
     * @return typed RibMessageRoutingInfo[]
     */
    public static RibMessageRoutingInfo[] convertRoutingInfo(RibMessageRoutingInfo[] ri) {
        // Null stays null; the copy has the same length and null slots stay null.
        if (ri == null) {
            return (null);
        }
        final RibMessageRoutingInfo[] routingInfo = new RibMessageRoutingInfo[ri.length];
        for (int i = 0; i < ri.length; i++) {
            if (ri[i] != null) {
                routingInfo[i] = RibMessagesFactory.createRibMessageRoutingInfo();
                routingInfo[i].setName(ri[i].getName());
                routingInfo[i].setValue(ri[i].getValue());
            }
        }
        return routingInfo;
    }

}
