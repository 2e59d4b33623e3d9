/*
 * Carries the result of one Java publish call as a single-letter status plus optional message,
 * type, IDs, error text and dependency flag. The only way to get an instance is one of the static
 * factories, each of which sets the status. The ID-taking success and hospital overloads build on
 * the plain ones and then attach the IDs. Callers test the outcome with the is* methods and read
 * the fields through getters.
 */
package com.norvivan.rib.collab;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Status object for the Java publisher.
 */
public final class JavaPubStatus
{
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/JavaPubStatus.java,v 1.5 2007/11/17 00:27:19 kbrown Exp $";

    /**
     * outStatus always holds one of these four codes, since each factory sets it.
     */
    public static final String  SUCCESS = "S";
    public static final String     ERROR = "E";
    public static final String NO_MESSAGE = "N";
    public static final String   HOSPITAL = "H";

    private String outStatus;
    private String outErrorMessage;
    private String outMessageType;
    /**
     * ids stays null unless a factory taking an id or a list was used. The list variants keep the
     * caller's list object itself, so later changes to it show through.
     */
    private List<String> ids;   // works with multiple ids
    private String outMessage;
    private boolean dependency;

    /**
     * The constructor is private so instances come only from the factories. dependency starts
     * false, so only a hospital status can carry true.
     */
    private JavaPubStatus()
    {
        LOG.debug(VERSION_STR);
        dependency=false;
    }

    public static JavaPubStatus success(String outMessage, String outMessageType)
    {
        JavaPubStatus retStatus = new JavaPubStatus();

        retStatus.outStatus = SUCCESS;
        retStatus.outMessage = outMessage;
        retStatus.outMessageType = outMessageType;

        return retStatus;
    }

    /**
     * A hospital status keeps the message, its type and the error text together, so the message
     * can be stored for a later retry. The flag records whether this stems from a dependency.
     */
    public static JavaPubStatus hospital(String outMessage, String outMessageType, String errorMsg, boolean dependency)
    {
        JavaPubStatus retStatus = new JavaPubStatus();

        retStatus.outStatus = HOSPITAL;
        retStatus.outMessage = outMessage;
        retStatus.outMessageType = outMessageType;
        retStatus.outErrorMessage = errorMsg;
        retStatus.dependency = dependency;

        return retStatus;
    }

    /**
     * A single ID is wrapped in a one-element list, so holders of ids always see a list.
     */
    public static JavaPubStatus success(String outMessage, String outMessageType, String id)
    {
        JavaPubStatus retStatus = JavaPubStatus.success(outMessage, outMessageType);

        retStatus.ids = new ArrayList<String>(1);
        retStatus.ids.add(id);

        return retStatus;
    }

    public static JavaPubStatus success(String outMessage, String outMessageType, List<String> ids)
    {
        JavaPubStatus retStatus = JavaPubStatus.success(outMessage, outMessageType);

        retStatus.ids = ids;

        return retStatus;
    }

    public static JavaPubStatus hospital(String outMessage, String outMessageType, String id, String errorMsg, boolean dependency)
    {
        JavaPubStatus retStatus = JavaPubStatus.hospital(outMessage, outMessageType, errorMsg,dependency);

        retStatus.ids = new ArrayList<String>(1);
        retStatus.ids.add(id);

        return retStatus;
    }

    public static JavaPubStatus hospital(String outMessage, String outMessageType, List<String> ids, String errorMsg, boolean dependency)
    {
        JavaPubStatus retStatus = JavaPubStatus.hospital(outMessage, outMessageType, errorMsg,dependency);

        retStatus.ids = ids;

        return retStatus;
    }

    /**
     * Only the status is set. Message, type, error and ids all stay null.
     */
    public static JavaPubStatus noMessage()
    {
        JavaPubStatus retStatus = new JavaPubStatus();

        retStatus.outStatus = NO_MESSAGE;

        return retStatus;
    }

    /**
     * An error carries only the error text. The message, type and ids are null and the dependency
     * flag is false.
     */
    public static JavaPubStatus error(String outErrorMessage)
    {
        JavaPubStatus retStatus = new JavaPubStatus();

        retStatus.outStatus = ERROR;
        retStatus.outErrorMessage = outErrorMessage;

        return retStatus;
    }

    /**
     * These checks cannot hit a null status, because every factory assigns outStatus.
     */
    public boolean isSuccess()
    {
        return this.outStatus.equals(SUCCESS);
    }

    public boolean isHospital()
    {
        return this.outStatus.equals(HOSPITAL);
    }

    public boolean isNoMessage()
    {
        return this.outStatus.equals(NO_MESSAGE);
    }

    public boolean isError()
    {
        return this.outStatus.equals(ERROR);
    }

    public String getOutStatus()
    {
        return this.outStatus;
    }

    public String getOutErrorMessage()
    {
        return this.outErrorMessage;
    }

    public String getOutMessageType()
    {
        return this.outMessageType;
    }

    public String getOutMessage()
    {
        return outMessage;
    }

    /**
     * This is true only for a hospital status created with dependency set to true.
     */
    public boolean hasDependency()
    {
        return this.dependency;
    }

}
