package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryBusinessObjectInterceptor;
import com.norvivan.rib.domain.hospital.bo.impl.HospitalEntryImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRefPrimaryKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * This class represents a Hospital Reference for RIB Message Hospital records.
 * It is linked to its hospital entry via the foreign key column MESSAGE_NUM.
 */
@Entity
@Table( name="RIB_MESSAGE_HOSPITAL_REF" )
public class RibMessageHospitalRefImpl extends HospitalEntryBusinessObjectInterceptor
    implements RibMessageHospitalRef {

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageHospitalRefImpl.java,v 1.9 2010/04/20 18:47:48 cvsuser Exp $";
    
    /**
     * The compound primary key containing foreign key (messageNum) to RIB message Hospital object
     */
    @EmbeddedId
    private RibMessageHospitalRefPrimaryKeyImpl comp_id;
    
    /**
     * Message reference number
     */
    @Column(name="HOSPITAL_REF", nullable=false, length=8)
    private String hospitalRefNum;
    
    /**
     * Adapter class definition location
     */
    @Column(name="ADAPTER_CLASS_LOCATION", nullable=false, length=60)
    private String adapterClassDefLocation;
    
    /**
     * Adapter instance number
     */
    @Column(name="ADAPTER_INSTANCE_NUMBER", nullable=false, length=4)
    private short adapterInstanceNumber;
    
    /**
     * Message Family
     */
    @Column(name="MESSAGE_FAMILY", nullable=true, length=25)
    private String messageFamily;
    
    /**
     * New Reason Code
     */
    @Column(name="NEW_REASON_CODE", nullable=true, length=10)
    private String newReasonCode;
    
    /**
     * Old Reason Code
     */
    @Column(name="OLD_REASON_CODE", nullable=true, length=10)
    private String oldReasonCode;
    
    /**
     * Reference to the owning hospital entry.
     */
    @ManyToOne(cascade= {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name="MESSAGE_NUM", insertable=false, updatable=false)
    private HospitalEntryImpl hospitalEntryImpl;

    /**
     * Adapter instance definition regex pattern
     */    
    private static final Pattern adapterInstancePattern = Pattern.compile( "([a-zA-Z])+-([a-zA-Z0-9])+_([a-zA-Z])+_([a-zA-Z])+_([1-9]\\d*)" );
           
    // Default constructor
    public RibMessageHospitalRefImpl() {
        LOG.debug(VERSION_STR);
    }

    // Constructor with compound primary key, reference number, location, family and reason codes
    public RibMessageHospitalRefImpl(RibMessageHospitalRefPrimaryKeyImpl comp_id,
        String hospitalRefNum, String location, String messageFamily, String newReasonCode, String oldReasonCode) {
        LOG.debug(VERSION_STR);
        this.comp_id = comp_id;
        this.hospitalRefNum = hospitalRefNum;
        // setLocation validates and splits the location, so a malformed value throws
        // IllegalArgumentException from this constructor. A null location leaves the class
        // definition location null and the instance number 0.
        this.setLocation(location);
        this.messageFamily = messageFamily;
        this.newReasonCode = newReasonCode;
        this.oldReasonCode = oldReasonCode;
    }
    
    /**
     * Constructor with required fields
     * @param comp_id
     * @param hospitalRefNum
     */
    public RibMessageHospitalRefImpl(RibMessageHospitalRefPrimaryKey comp_id,
        String hospitalRefNum) {
        LOG.debug(VERSION_STR);
        // The cast requires a RibMessageHospitalRefPrimaryKeyImpl; any other implementation of the
        // key interface fails with ClassCastException.
        this.comp_id = (RibMessageHospitalRefPrimaryKeyImpl)comp_id;
        this.hospitalRefNum = hospitalRefNum;
    }

    // Property accessors
    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#getCompoundPrimaryKey()
     */
    @Override
    public RibMessageHospitalRefPrimaryKey getCompoundPrimaryKey() {
        return this.comp_id;
    }
    
    /**
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#setCompoundPrimaryKey(RibMessageHospitalRefPrimaryKey)
     */
    @Override
    public void setCompoundPrimaryKey(RibMessageHospitalRefPrimaryKey comp_id) {
        // Same cast as the constructor: only a RibMessageHospitalRefPrimaryKeyImpl is accepted.
        this.comp_id = (RibMessageHospitalRefPrimaryKeyImpl)comp_id;
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#getHospitalRefNum()
     */
    @Override
    public String getHospitalRefNum() {
        return this.hospitalRefNum;
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#setHospitalRefNum(java.lang.String)
     */
    @Override
    public void setHospitalRefNum(String hospitalRefNum) {
        this.hospitalRefNum = hospitalRefNum;
    }

    /**
     * Get the location
     *
     * @return location
     */
    @Override
    public String getLocation() {
        // Rebuilds the location from its two stored parts, e.g. "rib-app_Family_pub" and 12 give
        // "rib-app_Family_pub_12". Returns null whenever no class definition location is stored,
        // whatever the instance number.
        String retValue = null;
        if (this.getAdapterClassDefLocation() != null) {
            retValue = this.getAdapterClassDefLocation() 
                + "_" + this.getAdapterInstanceNumber();
        }
        return retValue;
    }

    /**
     * Get the Adapter Class Def Location (without the adapter instance identifier)
     *
     * @return Adapter class definition location
     */    
    private String getAdapterClassDefLocation() {
        return this.adapterClassDefLocation;
    }
    
    /**
     * Set the Adapter Class Def Location (without the adapter instance identifier)
     *
     * @param adpClassDefLoc
     */    
    private void setAdapterClassDefLocation(final String adpClassDefLoc) {
        this.adapterClassDefLocation = adpClassDefLoc;
    }

    /**
     * Get the adapter instance number
     *
     * @return Adapter instance number
     */    
    private short getAdapterInstanceNumber() {
        return this.adapterInstanceNumber;
    }

    /**
     * Set the adapter instance number
     *
     * @param adpInstanceNumber
     */        
    private void setAdapterInstanceNumber(final short adpInstanceNumber) {
        this.adapterInstanceNumber = adpInstanceNumber;
    }
    
    /**
     * Set location.
     * If the location doesn't match the pattern it will throw an exception.
     * Examples are:
     * <p align="left">
     * <font size=-1><strong>&lt;rib-app&gt;_&lt;Family&gt;_{pub|sub|tafr}_{instanceNumber}</strong></font> 
     * </p>
     * 
     * @param location
     * @throws IllegalArgumentException thrown if the location doesn't match the definition pattern
     */
    @Override
    public void setLocation(String location) throws IllegalArgumentException{
        // A null location clears the class definition location and resets the instance number to
        // 0, so getLocation then returns null.
        if (location == null) {
            this.setAdapterClassDefLocation(null);
            this.setAdapterInstanceNumber((short)0);
        } else if (this.testAdapetClassDefLocationFormat(location)) {
            // The format test throws rather than returning false, so this branch runs only for a
            // matching location. The pattern allows digits only after the last underscore, so this
            // removes just the instance suffix: "rib-app_Family_pub_12" becomes
            // "rib-app_Family_pub".
            String s = location.replaceAll("_([1-9]\\d*)", "");
            this.adapterClassDefLocation = s;
            this.adapterInstanceNumber = this.getInstanceNumberFromAdapterInstance(location);
        }
    }
    
    /**
     * Test the adapter instance definition.
     * if its doesn't pass it will throw an exception
     * Examples are the following:
     * <p align="left">
     * <font size=-1><strong>&lt;rib-app&gt;_&lt;Family&gt;_{pub|sub|tafr}_{instanceNumber}</strong></font> 
     * </p>
     * @param location
     * @return true if the location follows the definition pattern
     * @throws IllegalArgumentException
     */
    private boolean testAdapetClassDefLocationFormat(String location) {
        boolean retValue=true;        
        // The whole string must match: letters, a hyphen, letters or digits, two
        // underscore-separated letter groups, then an underscore and an instance number with no
        // leading zero. "rib-app_Family_pub_12" passes; a suffix of "_0" or "_012" is rejected.
        Matcher matcher = adapterInstancePattern.matcher(location);
        // Never returns false: a mismatch is logged and thrown as IllegalArgumentException.
        if (!(retValue = matcher.matches())) {
            String eMsg = "AdapterClassDefLocation(" + location
                + ") must follow the pattern <rib-app>_<Family>_{pub|sub|tafr}_{instanceNumber}."; 
            LOG.error(eMsg);
            throw new IllegalArgumentException( eMsg );
        }
        return retValue;
    }
    
    /**
     * Get the instanceNumber from the AdapterInstance
     *
     * @param adpInstance
     * @return the instance number
     */        
    private short getInstanceNumberFromAdapterInstance(String adpInstance) {        
        // The stripped string's length marks where the suffix starts, so "rib-app_Family_pub_12"
        // yields "_12", and removing the underscore leaves "12".
        String s = adpInstance.replaceAll("_([1-9]\\d*)", ""); 
        s = adpInstance.substring(s.length());
        s = s.replaceAll("_", "");
        // A suffix beyond the short range, such as "_40000", passes the pattern but makes
        // parseShort throw NumberFormatException.
        return Short.parseShort(s);
    }

    /**
     * Return the message family
     *
     * @return the message family
     */
    @Override
    public String getMessageFamily() {
        return this.messageFamily;
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#setMessageFamily(java.lang.String)
     */
    @Override
    public void setMessageFamily(String messageFamily) {
        this.messageFamily = messageFamily;
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#getNewReasonCode()
     */
    @Override
    public String getNewReasonCode() {
        return this.newReasonCode;
    }

    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#setNewReasonCode(java.lang.String)
     */
    @Override
    public void setNewReasonCode(String newReasonCode) {
        this.newReasonCode = newReasonCode;
    }
    
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#getOldReasonCode()
     */
    @Override
    public String getOldReasonCode() {
        return this.oldReasonCode;
    }
    
    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#setOldReasonCode(java.lang.String)
     */
    @Override
    public void setOldReasonCode(String oldReasonCode) {
        this.oldReasonCode = oldReasonCode;
    }
   
    /**
     * Returns a string representation of this object.
     *
     * @return String of attributes for this object.
     */
    @Override
    public String toString() {
        
        // Only the compound key is printed, the same single field that equals and hashCode use.
        return new ToStringBuilder(this)
           .append("comp_id", getCompoundPrimaryKey())
           .toString();
    }
   
    /**
     * Equals method.
     *
     * @param other object used in equals comparison.
     * @return EqualsBuilder.isEquals() comparison result of two objects.
     */
    @Override
    public boolean equals( Object other ) {
        // Identity is the compound key alone: two references with the same key are equal even if
        // location, family or reason codes differ.
        if ( !( other instanceof RibMessageHospitalRefImpl ) ) return false;
        RibMessageHospitalRefImpl castOther = ( RibMessageHospitalRefImpl ) other;
        return new EqualsBuilder()
           .append( getCompoundPrimaryKey(), castOther.getCompoundPrimaryKey() )
           .isEquals();
    }
   
    /**
     * Hash code method.
     *
     * @return HashCodeBuilder value for the object.
     */
    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal objects share a hash code.
        return new HashCodeBuilder()
           .append( getCompoundPrimaryKey() )
           .toHashCode();
    }

    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#toStringXML()
     */
    @Override
    public String toStringXML( ) {
        StringBuffer s = new StringBuffer();
        // An empty indent still produces newlines and two-space child indentation; only a null
        // indent gives single-line output.
        toXML(s,"");
        return s.toString();
    }

    /** 
     * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageHospitalRef#toXML(java.lang.StringBuffer, java.lang.String)
     */
    @Override
    public void toXML( StringBuffer s
                     , String indentString) {
        String nlAndIndent;
        String indent;
        String nl;
        // A null indent yields compact output with no newlines or indentation. Otherwise the
        // opening tag is written at the given indent and each child element two spaces deeper.
        if (indentString == null) {
            indentString = "";
            nlAndIndent="";
            indent="";
            nl="";
        }
        else {
            indent = indentString;
            indentString = "  " + indentString;
            nlAndIndent="\n"+indentString;
            nl = "\n";
            s.append(indent);
        }
        
        
        s.append("<hospitalRef>");
        s.append(nlAndIndent);
        s.append("<message_num>");
        // The element named message_num carries the hospital reference number. Null values from
        // any getter are written as empty elements through checkNull.
        s.append(checkNull(this.getHospitalRefNum()));
        s.append("</message_num>");
        s.append(nlAndIndent);
        s.append("<location>");
        s.append(checkNull(this.getLocation()));
        s.append("</location>");
        s.append(nlAndIndent);        
        s.append("<message_family>");
        s.append(checkNull(this.getMessageFamily()));
        s.append("</message_family>");
        s.append(nlAndIndent);
        s.append("<old_reason_code>");
        s.append(checkNull(this.getOldReasonCode()));
        s.append("</old_reason_code>");
        s.append(nlAndIndent);  
        s.append("<new_reason_code>");
        s.append(checkNull(this.getNewReasonCode()));
        s.append("</new_reason_code>");      
        // The closing tag returns to the caller's indent; the trailing newline appears only when
        // an indent was given.
        s.append(nl + indent);  
        s.append("</hospitalRef>");
        s.append(nl);
    }
    
    private String checkNull (String val) {
        if (val != null) {
            return val;
        }
        else {
            return ( "" );
        }
    }
}
