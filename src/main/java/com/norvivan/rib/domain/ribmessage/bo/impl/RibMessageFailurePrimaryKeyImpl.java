/*
 * Embedded identifier for failure records, mapped through property access, so JPA maps the
 * SEQ_NUMBER and MESSAGE_NUM columns from the annotated getters. The message number is read from
 * the attached hospital entry when there is one, and otherwise from the field kept by the base
 * class; setMessageNum writes to that same place. Two keys are equal when their sequence and
 * message numbers match.
 */
package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailurePrimaryKey;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Property access makes JPA read and write the key through getters and setters, so getMessageNum
 * and setMessageNum decide what reaches MESSAGE_NUM.
 */
@Embeddable
@Access(AccessType.PROPERTY)
public class RibMessageFailurePrimaryKeyImpl extends CompoundPrimaryKeyImpl implements RibMessageFailurePrimaryKey {
  private static final long serialVersionUID = 1L;
  
  /**
   * RCS version string
   */
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageFailurePrimaryKeyImpl.java,v 1.6 2010/04/20 18:47:48 devuser2 Exp $";
  /**
   * Constructor. Convenience for non-default superclass
   * 
   * @param seqNumber Sequence number, unique # for a <code>ribMessage</code>.
   * @param ribMessage The owning RibMessage.
   */
  public RibMessageFailurePrimaryKeyImpl(short seqNumber, HospitalEntryImpl ribMessage) {
    super(seqNumber, ribMessage, RibMessageFailureImpl.class);
    LOG.debug("" + VERSION_STR);
  }
  

  /**
   * Convenience impl for super constructor default.
   */
  public RibMessageFailurePrimaryKeyImpl() {
    // JPA needs this no-argument constructor to create the key when loading rows; it leaves
    // sequence 0 and no entry.
    super(RibMessageFailureImpl.class);
    LOG.debug("" + VERSION_STR);
  }

  public boolean equals(Object other) {
    if (!(other instanceof RibMessageFailurePrimaryKeyImpl)) {
      return false;
    }
    RibMessageFailurePrimaryKeyImpl castOther = (RibMessageFailurePrimaryKeyImpl) other;
    // The entry itself is not compared, so a key attached to an entry whose message number is 42
    // equals a detached key with messageNum 42, provided both have sequence 3.
    return new EqualsBuilder().append(this.getSeqNumber(), castOther.getSeqNumber())
      .append(this.getMessageNum(), castOther.getMessageNum()).isEquals();



  }


  /**
   * @return Returns the seqNumber.
   */
  @Column(name = "SEQ_NUMBER", nullable = false)  
  public short getSeqNumber() {
    return seqNumber;
  }

  /**
   * @return Returns the messageNum.
   */
  @Column(name = "MESSAGE_NUM", nullable = false)  
  public long getMessageNum() {    
    // An attached entry takes precedence, so the value tracks any later change to the entry rather
    // than the copy made at construction.
    if (hospitalEntry != null) {
      return hospitalEntry.getMessageNum();  
    }
    else {    
      return messageNum;
    }    
  }

  public void setMessageNum(long mNumber) {
    if (hospitalEntry != null) {
      // This writes through to the shared entry, so every key and object holding that entry sees
      // the new number, while the local field stays unchanged.
      hospitalEntry.setMessageNum(mNumber);
    } else {
      this.messageNum = mNumber;
    }
  }

  public void setSeqNumber (short seqNumber) {
    this.seqNumber = seqNumber;
  }
}
