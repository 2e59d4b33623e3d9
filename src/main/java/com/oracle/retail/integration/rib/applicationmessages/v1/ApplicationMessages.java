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
 *         &lt;element ref="{http://www.oracle.com/retail/integration/rib/ApplicationMessages/v1}ApplicationMessage" maxOccurs="unbounded"/>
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
    "applicationMessage"
})
@XmlRootElement(name = "ApplicationMessages")
public class ApplicationMessages {

    // The schema demands at least one ApplicationMessage, but nothing here enforces it; an empty
    // list marshals as a bare root element.
    @XmlElement(name = "ApplicationMessage", required = true)
    protected List<ApplicationMessage> applicationMessage;

    /**
     * Gets the value of the applicationMessage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the applicationMessage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getApplicationMessage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ApplicationMessage }
     * 
     * 
     */
    public List<ApplicationMessage> getApplicationMessage() {
        // This never returns null. A batch is built by adding messages to the returned live list.
        if (applicationMessage == null) {
            applicationMessage = new ArrayList<ApplicationMessage>();
        }
        return this.applicationMessage;
    }

}
