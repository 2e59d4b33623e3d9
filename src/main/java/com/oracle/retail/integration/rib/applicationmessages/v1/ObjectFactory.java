package com.oracle.retail.integration.rib.applicationmessages.v1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.oracle.retail.integration.rib.applicationmessages.v1 package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.oracle.retail.integration.rib.applicationmessages.v1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ApplicationMessageRoutingInfo }
     * 
     */
    public ApplicationMessageRoutingInfo createApplicationMessageRoutingInfo() {
        // JAXB finds this @XmlRegistry class when a context is built for the package. Each method
        // returns a fresh instance whose fields are all null and whose lists are not yet created.
        return new ApplicationMessageRoutingInfo();
    }

    /**
     * Create an instance of {@link ApplicationMessageRoutingInfoDetail }
     * 
     */
    public ApplicationMessageRoutingInfoDetail createApplicationMessageRoutingInfoDetail() {
        // Every call returns a new instance; nothing is shared or cached.
        return new ApplicationMessageRoutingInfoDetail();
    }

    /**
     * Create an instance of {@link ApplicationMessage }
     * 
     */
    public ApplicationMessage createApplicationMessage() {
        return new ApplicationMessage();
    }

    /**
     * Create an instance of {@link ApplicationMessages }
     * 
     */
    public ApplicationMessages createApplicationMessages() {
        // The list inside stays null until getApplicationMessage is first called.
        return new ApplicationMessages();
    }

}
