/*
 * Parses an adapter class name of the form short name, underscore, type into its two parts and
 * derives source and destination family names by splitting the short name at its first 'To'. Two
 * definitions are equal when their rebuilt string forms match. Instances cannot be changed from
 * outside after construction, which rejects text without a usable underscore.
 */
package com.norvivan.rib.j2ee;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A value object for the name of the adapter represented by family to the tofaimily feed
 * ex: productToRms
 */
public final class AdaptorClassDef
{
    /**
     * CVS Revision
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/AdaptorClassDef.java,v 1.6 2008/07/25 14:45:01 devuser4 Exp $";

    /**
     * LOG for this class
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private String adaptorClassShortName;

    private String type;

    public AdaptorClassDef(String adaptorClassDefString)
    {
        LOG.debug(VERSION_STR);
        // The reluctant match stops at the first underscore that has at least one character before
        // it. Example: 'productToRms_xmlrpc' gives short name 'productToRms' and type 'xmlrpc';
        // 'a_b_c' gives 'a' and 'b_c'.
        final Pattern pattern = Pattern.compile(".+?_");
        final Matcher matcher = pattern.matcher(adaptorClassDefString);

        if (matcher.find())
        {
            LOG.debug("I found the text " + "\"" + matcher.group() + "\"" + " starting at "
                    + "index " + matcher.start() + " and ending at index " + matcher.end()
                    + ".");
            // Drops the trailing underscore that the match includes.
            String name = matcher.group().substring(0, matcher.group().length() - 1);
            LOG.debug("AdaptorClassShortName=" + name);
            setAdaptorClassShortName(name);

            // Everything after the first underscore, possibly empty: 'productToRms_' yields an
            // empty type.
            type = adaptorClassDefString.substring(matcher.end());
        }
        else
        {
            throw new IllegalArgumentException(adaptorClassDefString + " does not follow "
                    + "the format <family><ToFamily2>" + "_<type>");
        }
    }

    private void setAdaptorClassShortName(String name)
    {
        this.adaptorClassShortName = name;
    }

    /**
     *
     * @return String
     */
    public final String getType()
    {
        return type;
    }

    public final String getAdaptorClassShortName()
    {
        return this.adaptorClassShortName;
    }

    public final String getFamilyName()
    {
        int index = -1;
        String shortName = this.adaptorClassShortName;

        if (this.adaptorClassShortName != null)
        {
            // First occurrence only and case-sensitive: 'productToRms' gives 'product'; with no
            // 'To' the whole short name is returned.
            if ((index = this.adaptorClassShortName.indexOf("To")) != -1)
            {
                shortName = this.adaptorClassShortName.substring(0, index);
            }

        }
        return shortName;
    }

    public final String getDestinationFamilyName()
    {
        int index = -1;
        String optionalName = null;
        if (this.adaptorClassShortName != null)
        {
            // Example: 'productToRms' gives 'Rms'; null when the short name holds no 'To'.
            if ((index = this.adaptorClassShortName.indexOf("To")) != -1)
            {
                optionalName = this.adaptorClassShortName.substring(index + 2,
                        this.adaptorClassShortName.length());
            }

        }

        return optionalName;
    }

    /**
     *
     * @return String
     */
    @Override
    public final String toString()
    {
        // Rebuilds the parsed text for well-formed input, so parsing its result gives an equal
        // definition.
        return this.adaptorClassShortName + "_" + this.getType();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {

        if (!(other instanceof AdaptorClassDef))
        {
            return false;
        }

        AdaptorClassDef castOther = (AdaptorClassDef)other;
        // Equality rests on the string form only, so the short name and type must both match.
        return new EqualsBuilder().append(this.toString(), castOther.toString())
                .isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.LOG);
        hash = 97 * hash + Objects.hashCode(this.adaptorClassShortName);
        hash = 97 * hash + Objects.hashCode(this.type);
        return hash;
    }
}
