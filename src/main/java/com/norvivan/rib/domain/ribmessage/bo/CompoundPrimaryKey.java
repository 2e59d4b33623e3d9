/*
 * Declares the serializable key type that the failure, hospital-reference and routing-info key
 * interfaces extend, exposing a short sequence number, a long message number and a HospitalEntry.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;

import java.io.Serializable;

/**
 *
 * CompoundPrimaryKey
 */
public interface CompoundPrimaryKey extends Serializable {

    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/CompoundPrimaryKey.java,v 1.7 2007/12/17 20:04:00 asmith Exp $";

    short getSeqNumber();

    void setSeqNumber(short i);

    HospitalEntry getRibMessage();

    void setRibMessage(HospitalEntry hospitalEntry);

    public long getMessageNum();

    /**
     * Redeclaring equals and hashCode adds no duty to implementers, since every object already
     * inherits both.
     */
    public boolean equals(Object o);

    public int hashCode();

}
