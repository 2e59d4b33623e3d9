package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Property access makes JPA read and write the key through the getters and setters. That lets
 * messageNum be routed through the hospital entry when one is attached.
 */
@Embeddable
@Access (AccessType.PROPERTY)
public class RibMessageRoutingInfoPrimaryKeyImpl extends CompoundPrimaryKeyImpl implements RibMessageRoutingInfoPrimaryKey{
  private static final long serialVersionUID = 1L;
  private static final String VERSION_STR =
     "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageRoutingInfoPrimaryKeyImpl.java,v 1.6 2010/04/20 18:47:49 devuser Exp $";

  // The owning entity class is passed up to CompoundPrimaryKeyImpl along with the sequence number
  // and message.
  public RibMessageRoutingInfoPrimaryKeyImpl(short seqNumber, HospitalEntryImpl ribMessage) {
    super(seqNumber, ribMessage, RibMessageRoutingInfoImpl.class);
    LOG.debug(VERSION_STR);
  }
  
  public RibMessageRoutingInfoPrimaryKeyImpl(){
    super(RibMessageRoutingInfoImpl.class);
    LOG.debug(VERSION_STR);
  }

  // Keys are compared by sequence number and message number. The message number comes from the
  // attached hospital entry when there is one.
  public boolean equals(Object other) {
    if ( !(other instanceof RibMessageRoutingInfoPrimaryKeyImpl ) ) return false;
    RibMessageRoutingInfoPrimaryKeyImpl castOther = (RibMessageRoutingInfoPrimaryKeyImpl) other;
    return new EqualsBuilder()
        .append(getSeqNumber(), castOther.getSeqNumber())
        .append(getMessageNum(), castOther.getMessageNum())
        .isEquals();
  }

  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey#getSeqNumber()
   */
  @Column(name="SEQ_NUMBER", nullable=false)
  public short getSeqNumber() {
    return this.seqNumber;
  }
  
  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey#getMessageNum()
   */
  @Column(name="MESSAGE_NUM", nullable=false) 
  public long getMessageNum() {
      // An attached hospital entry's number takes precedence over the local messageNum field.
      if (hospitalEntry != null) {  //to ensure we map this to the hospitalEntry first if hospitalEntry is set
          return hospitalEntry.getMessageNum();
      } else {
          return this.messageNum;  //in case the associated hospitalEntry is not set, default to messageNum
      }    
  }
  
  /**
   * We need this method to allow JPA mapped naturalId/messageNum
   * to eventually setMessageNum in HospitalEntry version of this object.
   * @param mNumber
   */
  public void setMessageNum(long mNumber) {
      // While an entry is attached, the value is written only to the entry and the local field
      // keeps its old value.
      if (hospitalEntry != null) { //to ensure we map this to the hospitalEntry first if hospitalEntry is set
          hospitalEntry.setMessageNum(mNumber);
      } else { //in case the associated hospitalEntry is not set, default to setting messageNum
          this.messageNum = mNumber;
      }
  }
  
  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey#setSeqNumber(short)
   */
  public void setSeqNumber(short seqNumber) {
    this.seqNumber = seqNumber;
  }
  
}
