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
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}family"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}type"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}businessObjectId" minOccurs="0"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}ApplicationMessageRoutingInfo" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}payloadXml"/>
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
    "family",
    "type",
    "businessObjectId",
    "applicationMessageRoutingInfo",
    "payloadXml"
})
@XmlRootElement(name = "ApplicationMessage")
public class ApplicationMessage {

    // FIELD access means JAXB reads and writes these fields directly and never calls the
    // accessors. Renaming a field also requires the matching change in propOrder, which fixes the
    // element order to the schema sequence.
    @XmlElement(required = true)
    protected String family;
    @XmlElement(required = true)
    protected String type;
    // This element is optional in the schema, so the field stays null when the element is absent
    // from the input.
    protected String businessObjectId;
    // The explicit name keeps the capitalised element name from the schema. Without it, the field
    // name would map to a lowercase element and routing info would no longer match on unmarshal.
    @XmlElement(name = "ApplicationMessageRoutingInfo")
    protected List<ApplicationMessageRoutingInfo> applicationMessageRoutingInfo;
    // The required flag only shapes the schema contract; setPayloadXml accepts null and nothing
    // here checks it. The payload is a plain string, so any markup inside it is escaped on marshal
    // rather than nested as elements.
    @XmlElement(required = true)
    protected String payloadXml;

    /**
     * Gets the value of the family property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFamily() {
        return family;
    }

    /**
     * Sets the value of the family property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFamily(String value) {
        this.family = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the businessObjectId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBusinessObjectId() {
        return businessObjectId;
    }

    /**
     * Sets the value of the businessObjectId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBusinessObjectId(String value) {
        this.businessObjectId = value;
    }

    /**
     * Gets the value of the applicationMessageRoutingInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the applicationMessageRoutingInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApplicationMessageRoutingInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ApplicationMessageRoutingInfo }
     * 
     * 
     */
    public List<ApplicationMessageRoutingInfo> getApplicationMessageRoutingInfo() {
        // This never returns null: the first call installs an empty list, even on a message
        // unmarshalled without routing info. There is no setter, so contents are changed through
        // the returned live list.
        if (applicationMessageRoutingInfo == null) {
            applicationMessageRoutingInfo = new ArrayList<ApplicationMessageRoutingInfo>();
        }
        return this.applicationMessageRoutingInfo;
    }

    /**
     * Gets the value of the payloadXml property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPayloadXml() {
        return payloadXml;
    }

    /**
     * Sets the value of the payloadXml property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPayloadXml(String value) {
        this.payloadXml = value;
    }

}
