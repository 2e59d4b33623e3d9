package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryBusinessObjectInterceptor;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailurePrimaryKey;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Concrete business object that represents a failure instance for a
 * hospitalized RibMessage.
 *
 */
@Entity
@Table(name = "RIB_MESSAGE_FAILURE")
public class RibMessageFailureImpl extends HospitalEntryBusinessObjectInterceptor implements RibMessageFailure
{
  /**
   * The error code
   */
  @Column(name = "ERROR_CODE", nullable = true, length = 25)
  private String errorCode;

  /**
   * The error type
   */
  @Column(name = "ERROR_TYPE", nullable = false, length = 2)
  private String errorType = "SY";

  /**
  * RCS version string
  */
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageFailureImpl.java,v 1.18 2010/05/25 19:54:18 devuser1 Exp $";

  /**
   * This will be used in string representions of this object
   */
  private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS z";

  /**
   * This reusable DateFormatter instance is used to format timestamps
   */
  protected final transient DateFormatter timestampFormat;

  /**
   * The Primary Key of this Business Object.
   */
  @EmbeddedId
    private RibMessageFailurePrimaryKeyImpl comp_id;

  /**
   * Time of the failure.
   */
  @Column(name = "TIME", nullable = false, length = 7)
    @Temporal(TemporalType.TIMESTAMP)
    private Date time;

  @Column(name = "ADAPTER_CLASS_LOCATION", nullable = false, length = 60)
    private String adapterClassDefLocation;

  @Column(name = "ADAPTER_INSTANCE_NUMBER", nullable = false, length = 4)
    private short adapterInstanceNumber;

    @Column(name = "DESCRIPTION", nullable = false, length = 4000)
    private String description;

    /**
     * The join column is read-only. MESSAGE_NUM is written through the embedded key's
     * getMessageNum instead.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "MESSAGE_NUM", insertable=false, updatable=false)
    private HospitalEntryImpl hospitalEntryImpl;

    /**
     * Accepts e.g. "rib-abc_Orders_pub_2": letters, hyphen, alphanumerics, two letter-only
     * segments, then a positive instance number with no leading zero.
     */
    private static final Pattern adapterInstancePattern =
      Pattern.compile("([a-zA-Z])+-([a-zA-Z0-9])+_([a-zA-Z])+_([a-zA-Z])+_([1-9]\\d*)");
  /**
   * Default constructor
   */
  public RibMessageFailureImpl() {
    LOG.debug("" + VERSION_STR);
    timestampFormat = new DateFormatter(dateFormat, false);
    LOG.debug("Associated hospitalEntryImpl reference(" + hospitalEntryImpl +").");
  }

  /**
   * The Constructor
   */
  public RibMessageFailureImpl(RibMessageFailurePrimaryKey comp_id, Date time, String location, String description) {
    LOG.debug("" + VERSION_STR);
    timestampFormat = new DateFormatter(dateFormat, false);
    this.comp_id = (RibMessageFailurePrimaryKeyImpl) comp_id;
    this.time = time;
    // An invalid location makes this constructor throw IllegalArgumentException. The description
    // is stored with the 4000-character trim done in setDescription.
    setLocation(location);
    setDescription(description);
  }

  /**
   * @return Returns the comp_id.
   */
  public RibMessageFailurePrimaryKey getCompoundPrimaryKey() {

    return comp_id;
  }

  /**
   * @param comp_id The comp_id to set.
   */
  public void setCompoundPrimaryKey(RibMessageFailurePrimaryKey comp_id) {

    this.comp_id = (RibMessageFailurePrimaryKeyImpl) comp_id;
  }

  /**
   * @return Returns the time.
   */
  public Date getFailureTime() {
    return time;
  }

  /**
   * @param time The time to set.
   */
  public void setFailureTime(Date time) {
    this.time = time;
  }

  /**
   * @param time The time to set.
   */
  public void setTime(String time) {
    // Null clears the failure time. On a parse failure the exception is printed and caught, and
    // the previous time stays.
    try {
      Date localDate = null;
      // convert to Date and set
      if (time != null) {
        DateFormatter timestampFormat =
          new DateFormatter(
              dateFormat, false);
        localDate = timestampFormat.parse(time);
        if (localDate == null) {
          throw new RuntimeException("Error: Unable to parse " +
              time + " to Date format " + dateFormat);
        }
      }
      setFailureTime(localDate);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * @return Returns the time.
   */
  public String getTime() {
    // Returns null when no failure time is set.
    String dateStr = null;
    // convert Date to String
    Date localDate = getFailureTime();
    if (localDate != null) {
      DateFormatter timestampFormat = new DateFormatter(
          dateFormat, false);
      dateStr = timestampFormat.format(localDate);
    }
    return dateStr;
  }

  /**
   * Get the location on-the-fly since it's based on the
   * adapterClassDefLocation and adapterInstanceNumber
   * attributes. The location is of the following form
   * <adapterClassDefLocation>_<instance-number>
   * 
   * @return Returns the location
   */
  public String getLocation() {
    // Rebuilds the location from its two stored parts, e.g. "rib-abc_Orders_pub" and 2 give
    // "rib-abc_Orders_pub_2". Null when the class-def location is unset.
    String retValue = null;
    if (getAdapterClassDefLocation() != null) {
      retValue = getAdapterClassDefLocation() +
        "_" + getAdapterInstanceNumber();
    }
    return retValue;
  }

  /**
   * Get the adapterClassDef location
   * 
   * @return Returns the adapterClassDef location
   */
  private String getAdapterClassDefLocation() {
    return adapterClassDefLocation;
  }

  /**
   * @param adpClassDefLoc The adapterClassDef location
   */
  private void setAdapterClassDefLocation(String adpClassDefLoc) {
    adapterClassDefLocation = adpClassDefLoc;
  }

  /**
   * Get the adapter instance number
   * 
   * @return Returns the adapterInstanceNumber
   */
  private short getAdapterInstanceNumber() {
    return adapterInstanceNumber;
  }

  /**
   * Set the adapter instance number
   * 
   * @param adpInstanceNumber the number to set
   */
  private void setAdapterInstanceNumber(short adpInstanceNumber) {
    adapterInstanceNumber = adpInstanceNumber;
  }

  /**
   * @param location The location to set.
   * 
   * @throws IllegalArgumentException
   */
  public void setLocation(String location) throws IllegalArgumentException {

    // Null clears both parts. A malformed location throws inside the format test, so the else-if
    // never silently skips.
    if (location == null) {
      setAdapterClassDefLocation(null);
      setAdapterInstanceNumber((short) 0);
    }
    else if (testAdapetClassDefLocationFormat(location)) {
      String s =
        location.replaceAll("_([1-9]\\d*)", "");
      adapterClassDefLocation = s;
      adapterInstanceNumber = getInstanceNumberFromAdapterInstance(location);
    }
  }

  /**
   * Test that the given location string is of the valid format
   * 
   * @param location location of the adapterClassDef/instance
   * 
   * @return true/false
   */
  private boolean testAdapetClassDefLocationFormat(String location) {
    boolean retValue = true;

    Matcher matcher = adapterInstancePattern.matcher(location);
    // matches() needs the whole string to fit the pattern. This method throws rather than return
    // false.
    if (!(retValue = matcher.matches())) {
      String eMsg = "AdapterClassDefLocation(" + location +
        ") must follow the pattern <rib-app>_<Family>_{pub|sub|tafr}_{instanceNumber}.";
      LOG.error(eMsg);
      throw new IllegalArgumentException(eMsg);
    }
    return retValue;
  }

  /**
   * Get the instance number from the adapterInstance.
   * 
   * @param adpInstance the adapter instance string
   * @return the instance number
   */
  private short getInstanceNumberFromAdapterInstance(String adpInstance) {
    // Strips the suffix, keeps the remainder ("_2"), drops the underscore and parses it. Values
    // above 32767 throw NumberFormatException.
    String s = adpInstance.replaceAll("_([1-9]\\d*)", "");
    s = adpInstance.substring(s.length());
    s = s.replaceAll("_", "");
    return Short.parseShort(s);
  }

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description The description to set.
   */
  public void setDescription(String description) {

    // trim description if too long
    if (description != null) {
      // Matches the DESCRIPTION column length.
      final int trimIndex = 4000;
      if (description.length() > trimIndex) {
        // substring is inclusive of first arg and exclusive of 2nd arg
        description = description.substring(0, trimIndex);
      }
    }
    this.description = description;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
    public String toString()
    {
      return new ToStringBuilder(this).append("comp_id", getCompoundPrimaryKey())
	.toString();
    }
  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    // Equality and hash rest only on the compound key, not on time, location or description.
    if (!(other instanceof RibMessageFailureImpl)) {
      return false;
    }
    RibMessageFailureImpl castOther = (RibMessageFailureImpl) other;
    return new EqualsBuilder().append(getCompoundPrimaryKey(),
        castOther.getCompoundPrimaryKey()).isEquals();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(getCompoundPrimaryKey()).toHashCode();
  }

  /**
   * @return XML representation of this failure.
   */
  public String toStringXML() {

    StringBuffer s = new StringBuffer();

    toXML(s, "");

    return s.toString();
  }

  /**
   * Appends the XML representation of this failure to the given buffer.
   * 
   * @param s the buffer to append to
   * @param indentString the indentation, or null for no formatting
   */
  public void toXML(StringBuffer s, String indentString) {

    final String nl;
    final String nlAndIndent;
    final String indent;
    // A null indent gives single-line output. Otherwise each child is placed on its own line,
    // indented two spaces deeper.
    if (indentString == null) {
      indent = nlAndIndent = nl = "";
    } else {
      indent = indentString;
      nlAndIndent = "\n" + (indentString = "  " + indentString);
      s.append(indent);
      nl = "\n";
    }

    s.append("<failure>");

    s.append(nlAndIndent);
    s.append("<time>");
    // Null time and location become empty elements. Their text is appended without escaping.
    s.append(checkNull(getTime()));
    s.append("</time>");

    s.append(nlAndIndent);
    s.append("<location>");
    s.append(checkNull(getLocation()));
    s.append("</location>");

    s.append(nlAndIndent);
    s.append("<description>");
    String desc = getDescription();
    if (desc != null) {
      // CDATA lets the description carry markup characters without escaping. A null description
      // gives an empty element.
      desc = "<![CDATA[" + desc.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    } else {
      desc = "";
    }
    s.append(desc);
    s.append("</description>");

    s.append(nl + indent);
    s.append("</failure>");

    s.append(nl);

    return;
  }

  /**
   * Check for null string (method move to util?)
   * 
   * @param val The string to check.
   * @return Orig string or empty string if orig was null.
   */
  private String checkNull(String val) {
    return val != null ? val : "";
  }

  /**
   * {@inheritDoc}
   */
  public String getErrorType() {
    return errorType;
  }

  /**
   * {@inheritDoc}
   */
  public void setErrorType(String errorType) {
    // Empty or null falls back to "SY", the field default, so the non-null ERROR_TYPE column
    // always gets a value.
    if ("".equals(errorType) || errorType == null) {
      errorType = "SY";
    }
    this.errorType = errorType;
  }

  /**
   * {@inheritDoc}
   */
  public String getErrorCode() {
    return errorCode;
  }

  /**
   * {@inheritDoc}
   */
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
}
