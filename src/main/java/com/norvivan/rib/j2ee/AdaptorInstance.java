/*
 * Names one running copy of an adapter: a class definition plus an instance number, optionally
 * with a JMS server id. Parsing splits the text at its last underscore, hands the part before it
 * to AdaptorClassDef and reads the rest as an integer. Equality and hashing use only the rebuilt
 * string, so the JMS server id does not affect them.
 */
package com.norvivan.rib.j2ee;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A value object for the name of an adapter instance, represented by the adapter
 * class definition followed by an integer instance number.
 * ex: productToRms_xmlrpc_1
 */
public final class AdaptorInstance
{
    /**
     * CVS Revision
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/AdaptorInstance.java,v 1.8 2008/08/05 20:02:44 devuser4 Exp $";

    /**
     * LOG for this class
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private AdaptorClassDef adaptorClassDef;

    /**
     * Package-private, so classes in this package can read it directly.
     */
    int instanceNumber;

    private String jmsServerId;

    private void setInstanceNumber(int instanceNumber)
    {
        this.instanceNumber = instanceNumber;
    }

    /**
     * No range check on the number, and the JMS server id stays null.
     */
    public AdaptorInstance(AdaptorClassDef adaptorClassDef, int channelNumber)
    {
        LOG.debug(VERSION_STR);
        if (adaptorClassDef == null)
        {
            throw new IllegalArgumentException(
                    "adaptorClassDef cannot be null.");
        }
        this.adaptorClassDef = adaptorClassDef;
        setInstanceNumber(channelNumber);
    }

    public AdaptorInstance(String adaptorInstance)
    {
        LOG.debug(VERSION_STR);
        validateAdaptorInstance(adaptorInstance, null);
    }

    public AdaptorInstance(String adaptorInstance, String jmsServerId)
    {
        LOG.debug(VERSION_STR);
        validateAdaptorInstance(adaptorInstance, jmsServerId);
    }

    /**
     * @param adaptorInstance
     * @param jmsServerId
     */
    private void validateAdaptorInstance(String adaptorInstance, String jmsServerId)
    {
        // The greedy match ends at the last underscore. Example: 'productToRms_xmlrpc_1' gives
        // class definition 'productToRms_xmlrpc' and number 1; 'productToRms_1' fails inside
        // AdaptorClassDef because 'productToRms' has no underscore.
        Pattern pattern = Pattern.compile(".+_");
        Matcher matcher = pattern.matcher(adaptorInstance);
        String adapterClassDef = null;

        if (matcher.find())
        {
            int end = matcher.end();
            LOG.debug("Found the text " + "\"" + matcher.group()
                    + "\"" + " starting at " + "index " + matcher.start()
                    + " and ending at index " + matcher.end() + ".");
            adapterClassDef = adaptorInstance.substring(0, end - 1);
            LOG.debug("adapterClassDef=" + adapterClassDef);
            this.adaptorClassDef = new AdaptorClassDef(adapterClassDef);

            String localChannelNumber = adaptorInstance.substring(end);
            LOG.debug("instanceNumber=" + localChannelNumber);

            int cNumber = 1;
            try
            {
                // A leading sign is accepted, but an empty or non-numeric tail, as in
                // 'productToRms_xmlrpc_', throws NumberFormatException, which is logged and
                // rethrown.
                cNumber = Integer.parseInt(localChannelNumber);
            }
            catch (NumberFormatException e)
            {
                LOG.error("instanceNumber has to be an integer.", e);
                throw e;
            }
            setInstanceNumber(cNumber);
            this.jmsServerId = jmsServerId;
        }
        else
        {
            throw new IllegalArgumentException(adaptorInstance + " does not follow "
                    + "the format <family><ToFamily2>"
                    + "_<type>_<instanceNumber>");
        }
    }

    /**
     * @return int The instance number.
     */
    public int getInstanceNumber()
    {
        return this.instanceNumber;
    }

    /**
     * Returns the jms  server id.
     *
     * @return The jmsServerId.
     */
    public String getJMSServerId()
    {
        return jmsServerId;
    }

    /**
     *
     * @return String
     */
    @Override
    public String toString()
    {
        // Uses the parsed number, so 'productToRms_xmlrpc_007' prints as 'productToRms_xmlrpc_7'
        // and equals an instance built from the '_7' form.
        return this.adaptorClassDef.toString() + "_" + getInstanceNumber();
    }

    /**
     * @return Returns the adaptorClassDef.
     */
    public AdaptorClassDef getAdaptorClassDef()
    {
        return adaptorClassDef;
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AdaptorInstance))
        {
            return false;
        }
        // Instances that differ only in JMS server id compare equal, matching hashCode, which also
        // uses the string form.
        return toString().equals(((AdaptorInstance)obj).toString());
    }
}
