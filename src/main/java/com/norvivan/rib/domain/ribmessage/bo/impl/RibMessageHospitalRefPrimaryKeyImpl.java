/*
 * Holds the embedded compound key of a hospital reference row, a sequence number plus a message
 * number, mapped through its getters because access is by property. When a hospital entry is
 * attached, the message number is read from and written to that entry; otherwise it lives in the
 * key's own field. Equality compares just these two numbers.
 */
package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The primary key class for RibMessageHospitalRef
 */
@Embeddable
@Access(AccessType.PROPERTY)
public class RibMessageHospitalRefPrimaryKeyImpl extends CompoundPrimaryKeyImpl 
implements RibMessageHospitalRefPrimaryKey {
  
    private static final long serialVersionUID = 1L;
    
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageHospitalRefPrimaryKeyImpl.java,v 1.6 2010/04/20 18:47:49 cvsuser Exp $";
    
    /**
     * Constructor where hospitalEntry is passed
     * @param sNumber
     * @param ribMessage
     */
    public RibMessageHospitalRefPrimaryKeyImpl (short sNumber, HospitalEntryImpl ribMessage) {
        super (sNumber, ribMessage, RibMessageHospitalRefImpl.class);
        LOG.debug(VERSION_STR);
    }
    public RibMessageHospitalRefPrimaryKeyImpl() {
        super (RibMessageHospitalRefImpl.class);
        LOG.debug(VERSION_STR);
    }
    
    /** 
     * @see CompoundPrimaryKeyImpl#equals(Object)
     */
    @Override
    public boolean equals( Object other ) {
        // The instanceof check rejects null and any other key class, even one carrying the same
        // numbers.
        if ( !( other instanceof RibMessageHospitalRefPrimaryKeyImpl ) ) return false;
        RibMessageHospitalRefPrimaryKeyImpl castOther = ( RibMessageHospitalRefPrimaryKeyImpl ) other;
        // The message number is compared through getMessageNum, so a key with an attached entry of
        // number 42 equals a detached key whose own field is 42, given equal sequence numbers.
        return new EqualsBuilder()
                .append( getSeqNumber(), castOther.getSeqNumber() )
                .append( getMessageNum(), castOther.getMessageNum() )
                .isEquals();
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey#getSeqNumber()
     */
    @Override
    @Column(name = "SEQ_NUMBER", nullable=false )
    public short getSeqNumber() {
        return this.seqNumber;
    }
    
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey#setSeqNumber(short)
     */
    @Override
    public void setSeqNumber( short seqNumber ) {
        this.seqNumber = seqNumber;
    }    
    
    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey#getMessageNum()
     */
    @Override
    @Column( name = "MESSAGE_NUM", nullable=false )
    public long getMessageNum() {
        // An attached entry takes precedence over the local field: with the field at 0 and the
        // entry at 42, this returns 42.
        if (hospitalEntry != null)
            return hospitalEntry.getMessageNum();
        else
            return this.messageNum;
    }
    
    public void setMessageNum(long mNumber) {
        // With an entry attached, the new number changes the entry itself and the local field
        // keeps its old value.
        if (this.hospitalEntry != null)
            hospitalEntry.setMessageNum(mNumber);
        else
            this.messageNum = mNumber;
    }
}
