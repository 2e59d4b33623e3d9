package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryBusinessObjectInterceptor;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoPrimaryKey;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.RibMessagesXMLTags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Entity for one RIB_MESSAGE_ROUTING_INFO row: a name/value pair plus at most two optional detail
 * name/value pairs. The details are stored as flat columns, and detail objects are rebuilt from
 * those columns each time they are read.
 */
@Entity
@Table(name="RIB_MESSAGE_ROUTING_INFO")
public class RibMessageRoutingInfoImpl extends HospitalEntryBusinessObjectInterceptor implements RibMessageRoutingInfo, Serializable{
    private static final long serialVersionUID = 1L;
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageRoutingInfoImpl.java,v 1.11 2010/04/20 18:47:48 devuser Exp $";

    @EmbeddedId
    private RibMessageRoutingInfoPrimaryKeyImpl comp_id;

    /**
     * NAME and VALUE are required columns of at most 25 characters. Detail names are limited to 25
     * characters and detail values to 300.
     */
    @Column(name="NAME", nullable=false, length=25)
    private String name;
    
    @Column(name="VALUE", nullable=false, length=25)
    private String value;
    
    @Column(name="DETAIL1_NAME", nullable=true, length=25)    
    private String detail1Name;
    
    @Column(name="DETAIL1_VALUE", nullable=true, length=300)    
    private String detail1Value;
    
    @Column(name="DETAIL2_NAME", nullable=true, length=25)    
    private String detail2Name;
    
    @Column(name="DETAIL2_VALUE", nullable=true, length=300)    
    private String detail2Value;

    /**
     * MESSAGE_NUM is already written through the embedded key, so this association maps the same
     * column read-only to avoid mapping it as writable twice.
     */
    @ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name="MESSAGE_NUM", insertable=false, updatable=false)
    private HospitalEntryImpl hospitalEntryImpl;
   
    public RibMessageRoutingInfoImpl() {
        LOG.debug(VERSION_STR);
        LOG.debug("Associated hospitalEntryImpl reference("+hospitalEntryImpl+").");
        
    }
    
    /***
     * Constructor with all fields
     * @param comp_id
     * @param name
     * @param value
     * @param detail1Name
     * @param detail1Value
     * @param detail2Name
     * @param detail2Value
     */
    public RibMessageRoutingInfoImpl(RibMessageRoutingInfoPrimaryKeyImpl comp_id, 
                                     String name, 
                                     String value, 
                                     String detail1Name, 
                                     String detail1Value,
                                     String detail2Name,
                                     String detail2Value) { 
        LOG.debug(VERSION_STR);
        this.comp_id = comp_id;
        this.name = name;
        this.value = value;
        this.detail1Name = detail1Name;
        this.detail1Value = detail1Value;
        this.detail2Name = detail2Name;
        this.detail2Value = detail2Value;
    }

    /***
     * Second Constructor
     * @param comp_id
     * @param name
     * @param value
     */
    public RibMessageRoutingInfoImpl(RibMessageRoutingInfoPrimaryKey comp_id, 
                                     String name, 
                                     String value) {
        LOG.debug(VERSION_STR);
        // Any RibMessageRoutingInfoPrimaryKey that is not a RibMessageRoutingInfoPrimaryKeyImpl
        // fails this cast with ClassCastException. The same applies in setCompoundPrimaryKey.
        this.comp_id = (RibMessageRoutingInfoPrimaryKeyImpl)comp_id;
        this.name = name;
        this.value = value;
    }

    /***
     * comp_id
     * @return comp_id
     */
    public RibMessageRoutingInfoPrimaryKey getCompoundPrimaryKey() {
      return comp_id;
    }
    
    /***
     * set comp_id
     * @param comp_id
     */
    public void setCompoundPrimaryKey(RibMessageRoutingInfoPrimaryKey comp_id) {
      this.comp_id = (RibMessageRoutingInfoPrimaryKeyImpl)comp_id;
    }
    
    /**
     * Returns a newly built list on every call, so editing it does not change this entity; pass
     * changes back through the setter.
     */
    public List<RibMessageRoutingInfoDetail> getRibMessageRoutingInfoDetails() {
      return populateDetailList();
    }
    
    public void setRibMessageRoutingInfoDetails(List<RibMessageRoutingInfoDetail> ribMessageRoutingInfoDetails) {
      populateDetailFields(ribMessageRoutingInfoDetails);
    }
    
    /**
     * One item fills slot 1 and clears slot 2; two items fill both slots. An empty list clears
     * both slots. Three or more items throw.
     */
    private void populateDetailFields(List<RibMessageRoutingInfoDetail> details) {
      int cnt = details.size();
      switch(cnt) {
          case 0: setDetail1Name(null);
                  setDetail1Value(null);
          case 1: setDetail2Name(null);
                  setDetail2Value(null);
                  break;
          case 2: populateDetailField(2, details.get(1));
                  break;
          default:
                  throw new RuntimeException("More than two Details not supported");
      }
      if (cnt > 0) {
          populateDetailField(1, details.get(0));
      }
    }
    
    /**
     * A slot is listed only when both its name and value are non-null. If slot 1 is incomplete,
     * slot 2 ends up at index 0.
     */
    private List<RibMessageRoutingInfoDetail> populateDetailList() {
      List<RibMessageRoutingInfoDetail> ribMessageRoutingInfoDetails = new ArrayList<RibMessageRoutingInfoDetail>();
      if (getDetail1Name() != null && getDetail1Value() != null) {
          ribMessageRoutingInfoDetails.add(populateDetailObject(1));
      }
      if (getDetail2Name() != null && getDetail2Value() != null) {
          ribMessageRoutingInfoDetails.add(populateDetailObject(2));
      }
      return ribMessageRoutingInfoDetails;
    }
    
    /**
     * Any index other than 1 or 2 is ignored.
     */
    private void populateDetailField(int indx, RibMessageRoutingInfoDetail detail) {
      switch(indx){
          case 1:
            setDetail1Name(detail.getDtlName());
            setDetail1Value(detail.getDtlValue());
            break;
        case 2:
            setDetail2Name(detail.getDtlName());
            setDetail2Value(detail.getDtlValue());
            break;
        default:
      }
    }
    
    /**
     * Returns null when the slot's name or value is null, or when the index is not 1 or 2.
     */
    private RibMessageRoutingInfoDetail populateDetailObject(int indx) {
      switch(indx) {
          case 1:
            if (getDetail1Name() != null && getDetail1Value() != null) {
                RibMessageRoutingInfoDetail detail = RibMessagesFactory.createRibMessageRoutingInfoDetail();
                detail.setDtlName(getDetail1Name());
                detail.setDtlValue(getDetail1Value()); 
                return detail;
            }
            break;
          case 2:
            if (getDetail2Name() != null && getDetail2Value() != null) {
                RibMessageRoutingInfoDetail detail = RibMessagesFactory.createRibMessageRoutingInfoDetail();
                detail.setDtlName(getDetail2Name());
                detail.setDtlValue(getDetail2Value()); 
                return detail;
            }
            break;
          default:
      }
      return null;
    }

    /***
     * name
     * @return name
     */
    public String getName() {
      return name;
    }
    
    /***
     * set name
     * @param name
     */
    public void setName(String name) {
      this.name = name;
    }
    
    /***
     * value
     * @return value
     */
    public String getValue() {
      return value;
    }
    
    /***
     * set value
     * @param value
     */
    public void setValue(String value) {
      this.value = value;
    }
    
    /***
     * detail1Name
     * @return detail1Name
     */
    public String getDetail1Name() {
        return detail1Name;
    }

    /***
     * set detail1Name
     * @param detail1Name
     */
    public void setDetail1Name(String detail1Name) {
        this.detail1Name = detail1Name;
    }
    
    /***
     * detail1Value
     * @return detail1Value
     */
    public String getDetail1Value() {
        return detail1Value;
    }

    /***
     * set detail1Value
     * @param detail1Value
     */
    public void setDetail1Value(String detail1Value) {
        this.detail1Value = detail1Value;
    }
    
    /***
     * detail2Name
     * @return detail2Name
     */
    public String getDetail2Name() {
        return detail2Name;
    }

    /***
     * set detail2Name
     * @param detail2Name
     */
    public void setDetail2Name(String detail2Name) {
        this.detail2Name = detail2Name;
    }
    
    /***
     * detail2Value
     * @return detail2Value
     */
    public String getDetail2Value() {
        return detail2Value;
    }

    /***
     * set detail2Value
     * @param detail2Value
     */
    public void setDetail2Value(String detail2Value) {
        this.detail2Value = detail2Value;
    }

    /***
     * Print a string representation of this object
     * @return string representation
     */
    public String toString() {
      // Only the key is printed; the name, value and details are left out.
      return new ToStringBuilder(this)
          .append("comp_id", getCompoundPrimaryKey())
          .toString();
    }

    /***
     * Convenience method to find out how many details there are
     * @return number of details with both name and value set
     */
    public int countDetail() {
      // Counts only slots whose name and value are both set, so the result is always 0, 1 or 2.
      int cnt = 0;
      if (getDetail1Name() != null && getDetail1Value() != null) {
          cnt++;
      }
      if (getDetail2Name() != null && getDetail2Value() != null) {
          cnt++;
      }
      return cnt;
    }
    
    /**
     * Elements after the second are silently dropped here, whereas the
     * RibMessageRoutingInfoDetail[] overload throws for them. Case 2 deliberately falls through to
     * case 1 so both slots are filled. An empty array changes nothing.
     */
    public void setDetail(RibMessageRoutingInfoDetailImpl[] details) {
        int cnt = details.length > 2 ? 2 :details.length;
        switch(cnt) {
           case 2:
             populateDetailField(2, details[1]);
           case 1:
             populateDetailField(1, details[0]);
             break;
           default:
        }
    }
    
    /**
     * Returns null rather than an empty array when no slot is complete.
     */
    public RibMessageRoutingInfoDetail[] getDetail() {
      List<RibMessageRoutingInfoDetail> l = populateDetailList();
      if (l.size() > 0) {
          return l.toArray(new RibMessageRoutingInfoDetail[0]);
      }
      return null;
    }
    
    /***
     * Returns true if the object = this object
     * @param other object to compare with
     * @return boolean
     */
    public boolean equals(Object other) {
      // Equality and hashCode both depend only on the compound key, so they stay consistent when
      // the name, value or details change.
      if ( !(other instanceof RibMessageRoutingInfoImpl) ) return false;

      RibMessageRoutingInfoImpl castOther = (RibMessageRoutingInfoImpl) other;
      return new EqualsBuilder()
          .append(getCompoundPrimaryKey(), castOther.getCompoundPrimaryKey())
          .isEquals();
    }

    /***
     * Calculates a hash code for this object
     * @return int representing the hashed value
     */
    public int hashCode() {
      return new HashCodeBuilder()
          .append(getCompoundPrimaryKey())
          .toHashCode();
    }
    
    /***
     * Public version of toXML which handles indentation and returns String per interface
     * to support string concatenations
     * @return string representation of object as XML (aka.  "marshalling")
     */
    public String toStringXML() {
      StringBuffer s = new StringBuffer();
      this.toXML(s, "");
      return s.toString();
    }
    
    /***
     * Marshals this object into XML
     * @param s a StringBuffer used to build up the output
     * @param indentString the indentation feeding this block of marshalled data (used for pretty printing), or null for none
     */
    public void toXML(StringBuffer s, String indentString) {
      // A null indentString produces compact output with no newlines. Otherwise each nested level
      // is indented by two more spaces, e.g. "" becomes "  " for child elements.
      String indent, indent2, nlAndIndent, nl;
      if (indentString == null)
      {
        indent = nlAndIndent = nl = indent2 = "";
      }
      else
      {
        indent = indentString;
        indent2 = "  "+indent;
        nlAndIndent = "\n" + indent2;
        nl = "\n";

        s.append(indent);
      }

      s.append("<routingInfo>");

      s.append(nlAndIndent);
      s.append("<name>");
      s.append(RibMessagesXMLTags.charReplace(checkNull(getName())));
      s.append("</name>");

      s.append(nlAndIndent);
      s.append("<value>");
      s.append(RibMessagesXMLTags.charReplace(checkNull(getValue())));
      s.append("</value>");
      
      s.append(nl);
      
      // Each complete slot is emitted in slot order.
      for (RibMessageRoutingInfoDetail detail : populateDetailList()) {
          detail.toXML(s, (indentString == null) ? null : indent2);
      }

      s.append(indent); 
      s.append("</routingInfo>");

      s.append(nl);
    }
    
    /***
     * This function checks for null and returns an empty string
     * @param val
     * @return val, or an empty string if val is null
     */
    private String checkNull(String val) {
      return val != null ? val : "";
    }

    /***
     * This function returns the Detail by index
     * @param idx
     * @return RibMessageRoutingInfoDetail
     */
    public RibMessageRoutingInfoDetail getDetail(int idx) {
        // idx 0 maps to slot 1 and idx 1 to slot 2. Negative indexes reach populateDetailObject's
        // default branch and return null.
        if(idx < 2) {
            return populateDetailObject(idx+1);
        }
        return null;
    }
    
    /***
     * This function returns the Detail by detailName
     * @param dtlName
     * @return RibMessageRoutingInfoDetail
     */
    public RibMessageRoutingInfoDetail getDetail(String dtlName) {
        // Slot 1 is checked first, so if both slots share a name, slot 1 is returned.
        if ( getDetail1Name() != null && getDetail1Value() != null && getDetail1Name().equals(dtlName)) {
            return populateDetailObject(1);
        } else if (getDetail2Name() != null && getDetail2Value() != null && getDetail2Name().equals(dtlName)) {
            return populateDetailObject(2);
        }
        return null;
    }
    
    public void setDetail(int idx, RibMessageRoutingInfoDetail detail) {
        // Only the names are checked here: both names being set blocks the call even when a value
        // is null.
        if (getDetail1Name() != null && getDetail2Name() != null) {
            throw new IllegalStateException("Trying to add a 3rd RoutingInfoDetail to a RoutingInfo when only 2 details are allowed per RoutingInfo");
        }
        // idx 0 moves a named slot 1 into slot 2 before writing slot 1. Any other idx simply
        // overwrites slot 2.
        if (idx == 0) { // first slot to be held, make room for it.
            if (getDetail1Name() != null) {
                setDetail2Name(getDetail1Name());
                setDetail2Value(getDetail1Value());
            }
            populateDetailField(1, detail);
        } else {
            populateDetailField(2, detail);
        }
    }
    
    public void setDetail(RibMessageRoutingInfoDetail[] details) {
        if (details.length > 2) {
            throw new IllegalStateException("Trying to add RoutingInfoDetail array that is greater than 2 items in length to a " +
                                            "RoutingInfo when only 2 details are allowed per RoutingInfo");
        } else {
          int cnt = details.length > 2 ? 2 :details.length;
          switch(cnt) {
              case 2:
                // Falls through to case 1 so that both slots are written.
                populateDetailField(2, details[1]);
              case 1:
                populateDetailField(1, details[0]);
                break;
              default:
          }
        }
    }
    
    public void addDetail(RibMessageRoutingInfoDetail detail) {
        if (getDetail1Name() != null && getDetail2Name() != null) {
            throw new IllegalStateException("Trying to add a 3rd RoutingInfoDetail to a RoutingInfo when only 2 details are allowed per RoutingInfo");
        } else {
            // Fills the first slot whose name and value are both null. If a slot has only one of
            // them set, that slot is not chosen.
            if(getDetail1Name() == null && getDetail1Value() == null ) {
                populateDetailField(1, detail);
            } else if (getDetail2Name() == null && getDetail2Value() == null) {
                populateDetailField(2, detail);
            }
        }
    }
}
