package com.oracle.retail.rib.integration.services.injectorservice.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element name="shortErrorMessage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="errorDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
        "shortErrorMessage",
        "errorDescription"
})
public class InjectorException {

    // Field access means JAXB reads and writes these fields directly, not through the accessors.
    // This element is required, and propOrder always writes it before errorDescription.
    @XmlElement(
            namespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
            required = true)
    protected String shortErrorMessage;
    // Optional element. When the field is null, JAXB leaves it out of the fault detail.
    @XmlElement(namespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1")
    protected String errorDescription;

    /**
     * Gets the value of the shortErrorMessage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getShortErrorMessage() {
        return shortErrorMessage;
    }

    /**
     * Sets the value of the shortErrorMessage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setShortErrorMessage(String value) {
        // A null value leaves the required shortErrorMessage element out of the marshalled fault.
        this.shortErrorMessage = value;
    }

    /**
     * Gets the value of the errorDescription property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Sets the value of the errorDescription property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setErrorDescription(String value) {
        this.errorDescription = value;
    }

}
