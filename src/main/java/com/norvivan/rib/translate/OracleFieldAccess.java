package com.norvivan.rib.translate;

import oracle.sql.STRUCT;

/**
 * <p>Title: OracleFieldAccess </p>
 * <p>Description: Specific access methods to deal with Oracle Struct/stream packet structures</p>
 *
 */
public interface OracleFieldAccess
    extends TypedFieldAccess
{
    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleFieldAccess.java,v 1.2 2004/04/21 14:54:40 dev_b Exp $";

    /**
     * Reads this field's attribute from the given STRUCT and returns it as a string.
     */
    String getStructValue(STRUCT record);

}
