package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import com.oracle.retail.integration.rib.applicationmessages.v1.ApplicationMessages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for publishMessages complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="publishMessages">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}ApplicationMessages" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "publishMessages", propOrder = {
    "applicationMessages"
})
public class PublishMessages {

    // The element lives in the ApplicationMessages namespace rather than this package's, matching
    // the ref in the schema. With minOccurs="0" it may be absent, and the field then stays null.
    @XmlElement(name = "ApplicationMessages", namespace = "http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1")
    protected ApplicationMessages applicationMessages;

    /**
     * Gets the value of the applicationMessages property.
     * 
     * @return
     *     possible object is
     *     {@link ApplicationMessages }
     *     
     */
    public ApplicationMessages getApplicationMessages() {
        // Returns the held object itself, not a copy.
        return applicationMessages;
    }

    /**
     * Sets the value of the applicationMessages property.
     * 
     * @param value
     *     allowed object is
     *     {@link ApplicationMessages }
     *     
     */
    public void setApplicationMessages(ApplicationMessages value) {
        this.applicationMessages = value;
    }

}
