/*
 * Abstract base for composite keys made of a sequence number and an owning hospital entry, with
 * the class of the persisted object recorded alongside. The main constructor copies the entry's
 * message number into messageNum when an entry is given. The one-argument constructor uses
 * sequence 0 and no entry. hashCode combines the sequence number and the entry, and each subclass
 * supplies equals. The fields have package access, so subclasses in this package read them
 * directly.
 */
package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.CompoundPrimaryKey;

import javax.persistence.Column;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract compound primary key for persister objects.
 * 
 */
public abstract class CompoundPrimaryKeyImpl implements CompoundPrimaryKey {
  private static final long serialVersionUID = 1L;

  /**
   * RCS version string
   */
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/CompoundPrimaryKeyImpl.java,v 1.7 2010/04/21 15:37:31 devuser1 Exp $";
  /**
   * The logger is per instance and named after the runtime class, so output from a subclass shows
   * the subclass name.
   */
  protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
  short seqNumber;
  HospitalEntryImpl hospitalEntry;
  long messageNum;
  Class<?> persisterClass;

  /**
   * Constructor.
   * 
   * @param seqNumber Sequence number, unique # for a <code>ribMessage</code>.
   * @param hospitalEntry The owning hospital entry.
   * @param persisterClass The class of the persister object.
   */
  public CompoundPrimaryKeyImpl(short seqNumber,
      HospitalEntryImpl hospitalEntry, Class<?> persisterClass) {
    LOG.debug("" + VERSION_STR);
    this.seqNumber = seqNumber;
    this.hospitalEntry = hospitalEntry;
    if (hospitalEntry != null) {
      // This is a one-time copy: a later setRibMessage replaces the entry but leaves messageNum at
      // the old value.
      this.messageNum = hospitalEntry.getMessageNum();
    }
    this.persisterClass = persisterClass;
  }

  public CompoundPrimaryKeyImpl(Class<?> persisterClass) {

    // With a null entry, messageNum stays at its default of 0.
    this((short)0, null, persisterClass);
  }

  @Column(name = "SEQ_NUMBER", nullable = false)
  public short getSeqNumber() {
    return this.seqNumber;
  }

  public void setSeqNumber(short seqNumber) {
    this.seqNumber = seqNumber;
  }

  public HospitalEntry getRibMessage() {

    return this.hospitalEntry;
  }

  public void setRibMessage(HospitalEntry ribMessage) {

    // The cast throws ClassCastException for any HospitalEntry that is not a HospitalEntryImpl.
    this.hospitalEntry = (HospitalEntryImpl) ribMessage;
  }

  public Class<?> getPersisterObjectClass() {

    return persisterClass;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    return new ToStringBuilder(this).append("seqNumber", getSeqNumber())
        .append("ribMessage", getRibMessage()).toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public abstract boolean equals(Object other);

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {

    return new HashCodeBuilder().append(getSeqNumber()).append(getRibMessage())
        .toHashCode();

  }
}
