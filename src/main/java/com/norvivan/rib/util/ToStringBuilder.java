package com.norvivan.rib.util;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Dumps the fields of an object, read by reflection, for logging.
 */
public class ToStringBuilder {

    /**
     * @param object the object to dump.
     * @return the class name and every field with its value.
     */
    public String toString(Object object) {
        return ReflectionToStringBuilder.toString(object, ToStringStyle.MULTI_LINE_STYLE);
    }
}
