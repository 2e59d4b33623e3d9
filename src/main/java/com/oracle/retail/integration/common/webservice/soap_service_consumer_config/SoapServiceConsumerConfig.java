/*
 * JAXB model that SoapServiceConsumerConfigXml.parse unmarshals from
 * soap-service-consumer-config.xml. WebServiceConsumerFactory uses it in three steps: it finds a
 * SoapServiceConsumer whose port type name matches the requested interface, takes that consumer's
 * WSDL URL as the endpoint, and follows securityPolicyConfigRefId to a SecurityPolicy whose alias
 * selects the credentials. A consumer's WSDL URL and policy reference can be changed after parsing
 * only through their two setters.
 */
package com.oracle.retail.integration.common.webservice.soap_service_consumer_config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB model of soap-service-consumer-config.xml: the security policies (a, b, c, u) and the SOAP
 * services consumed, each naming its port type, its WSDL URL and the id of its security policy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"securityPolicies", "soapServiceConsumer"})
@XmlRootElement(name = "soap-service-consumer-config")
public class SoapServiceConsumerConfig {

    // Each element name picks the subclass it is read into, and document order is kept in one
    // mixed list. remoteServiceUserNameAliasForPolicyId casts every entry to SecurityPolicy, which
    // holds because all four types extend it.
    @XmlElements({
        @XmlElement(name = "security-policy-a", type = SecurityPolicyA.class),
        @XmlElement(name = "security-policy-b", type = SecurityPolicyB.class),
        @XmlElement(name = "security-policy-c", type = SecurityPolicyC.class),
        @XmlElement(name = "security-policy-u", type = SecurityPolicyU.class)
    })
    protected List<Object> securityPolicies;

    @XmlElement(name = "soap-service-consumer")
    protected List<SoapServiceConsumer> soapServiceConsumer;

    /**
     * @return the live list of the SecurityPolicyA/B/C/U entries.
     */
    public List<Object> getSecurityPolicies() {
        // With field access, JAXB leaves the field null when the element is absent. The getter
        // creates an empty list so callers can loop without a null check, and items added to the
        // returned list go into the model.
        if (securityPolicies == null) {
            securityPolicies = new ArrayList<Object>();
        }
        return securityPolicies;
    }

    /**
     * @return the live list of the consumed services.
     */
    public List<SoapServiceConsumer> getSoapServiceConsumer() {
        // Same lazy creation as above: an empty list when no soap-service-consumer element was
        // read.
        if (soapServiceConsumer == null) {
            soapServiceConsumer = new ArrayList<SoapServiceConsumer>();
        }
        return soapServiceConsumer;
    }

    /**
     * One consumed SOAP service.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"servicePortTypeClassName", "serviceEndpointWsdlLocationUrl",
        "securityPolicyConfigRefId"})
    public static class SoapServiceConsumer {
        // Compared with Class.getName() of the requested port type, so a nested interface must be
        // written with '$', as in a.B$C.
        @XmlElement(name = "service-port-type-class-name", required = true)
        protected String servicePortTypeClassName;
        @XmlElement(name = "service-endpoint-wsdl-location-url", required = true)
        protected String serviceEndpointWsdlLocationUrl;
        // Matched against SecurityPolicy.id. When this is absent, no policy id equals null, so no
        // alias is found and the port gets no user or password.
        @XmlElement(name = "security-policy-config-ref-id")
        protected String securityPolicyConfigRefId;

        public String getServicePortTypeClassName() {
            return servicePortTypeClassName;
        }

        public String getServiceEndpointWsdlLocationUrl() {
            return serviceEndpointWsdlLocationUrl;
        }

        public void setServiceEndpointWsdlLocationUrl(String value) {
            this.serviceEndpointWsdlLocationUrl = value;
        }

        public String getSecurityPolicyConfigRefId() {
            return securityPolicyConfigRefId;
        }

        public void setSecurityPolicyConfigRefId(String value) {
            this.securityPolicyConfigRefId = value;
        }
    }

    /**
     * What every security policy holds: its id and the credential store alias of the remote
     * service user.
     */
    @XmlTransient
    @XmlAccessorType(XmlAccessType.FIELD)
    public abstract static class SecurityPolicy {
        /**
         * The first policy in list order whose id equals the reference wins, so a duplicate id
         * later in the list is never reached.
         */
        @XmlAttribute(name = "id", required = true)
        protected String id;
        /**
         * Key passed to CredentialStoreManager. The port gets a user and password only when both
         * are stored under this alias.
         */
        @XmlElement(name = "remote-service-user-name-alias")
        protected String remoteServiceUserNameAlias;

        public String getId() {
            return id;
        }

        public String getRemoteServiceUserNameAlias() {
            return remoteServiceUserNameAlias;
        }
    }

    // The four subclasses differ only in their element name; the alias lookup treats them all
    // alike.
    @XmlType(name = "")
    public static class SecurityPolicyA extends SecurityPolicy {
    }

    @XmlType(name = "")
    public static class SecurityPolicyB extends SecurityPolicy {
    }

    @XmlType(name = "")
    public static class SecurityPolicyC extends SecurityPolicy {
    }

    @XmlType(name = "")
    public static class SecurityPolicyU extends SecurityPolicy {
    }
}
