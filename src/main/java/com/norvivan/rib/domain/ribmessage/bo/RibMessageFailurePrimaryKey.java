/*
 * Key type for failure records. It adds nothing to CompoundPrimaryKey, which supplies its sequence
 * number, message number and entry accessors.
 */
package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 *     RibMessageFailurePrimaryKey - database key object for RibMessageFailure
 */
public interface RibMessageFailurePrimaryKey     extends CompoundPrimaryKey {

    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageFailurePrimaryKey.java,v 1.3 2007/08/29 20:06:52 bjones Exp $";

}
