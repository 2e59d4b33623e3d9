/*
 * Contract for a named record field. It reads text from a line, stores and renders a value, and
 * reports the field's width.
 */
package com.norvivan.rib.translate;

public interface FieldAccess {
    final public static String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/FieldAccess.java,v 1.4 2007/06/12 18:10:15 devuser Exp $";

    public String getName();
    public String getValue(String line);
    public String toString();
    public int getLength();
    public void putValue(String value);
}
