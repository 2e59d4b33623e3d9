package com.oracle.retail.integration.rib.applicationmessages.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}name"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}value"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}ApplicationMessageRoutingInfoDetail" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "value",
    "applicationMessageRoutingInfoDetail"
})
@XmlRootElement(name = "ApplicationMessageRoutingInfo")
public class ApplicationMessageRoutingInfo {

    // The schema requires both name and value, but the setters accept null and nothing here
    // enforces their presence.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String value;
    // The explicit name keeps the capitalised schema element. Without it, JAXB would expect a
    // lowercase element and skip the details on unmarshal.
    @XmlElement(name = "ApplicationMessageRoutingInfoDetail")
    protected List<ApplicationMessageRoutingInfoDetail> applicationMessageRoutingInfoDetail;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the applicationMessageRoutingInfoDetail property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the applicationMessageRoutingInfoDetail property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApplicationMessageRoutingInfoDetail().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ApplicationMessageRoutingInfoDetail }
     * 
     * 
     */
    public List<ApplicationMessageRoutingInfoDetail> getApplicationMessageRoutingInfoDetail() {
        // The field stays null until the first read, and this call then installs an empty list.
        // Callers change the live list in place, since there is no setter. An entry unmarshalled
        // with no detail elements also yields an empty list here.
        if (applicationMessageRoutingInfoDetail == null) {
            applicationMessageRoutingInfoDetail = new ArrayList<ApplicationMessageRoutingInfoDetail>();
        }
        return this.applicationMessageRoutingInfoDetail;
    }

}
