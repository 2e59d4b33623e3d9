/*
 * Plain mutable bean describing one SOAP service consumer for a management view: its service name,
 * WSDL URL, host and port, security policy reference and name, credential alias with user name and
 * password, and ping state. SoapServiceConsumerList fills one instance per configured consumer
 * through the setters. Nothing here validates or derives values, so every String field starts as
 * null except the two policy id fields, and the port starts at 0.
 */
package com.norvivan.rib.management.soap.client.model;

/**
 * Holds information about a Consumer used with the soap-service-consumer-config.xml
 */
public class SoapServiceConsumerInfo {
    private String serviceName;
    private String serviceWsdlUrl;
    private String serviceHost;
    private int servicePort;
    private String securityUserName;
    private String securityUserPass;
    /**
     * Holds policyA, policyB, policyC or policyU, or an empty string when no configured policy id
     * matches the consumer's reference.
     */
    private String securityPolicyName;
    /**
     * Used as the credential-store key: the list class passes it to CredentialStoreManager to
     * fetch the user name and password.
     */
    private String aliasName;
    private String pingStatus;
    /**
     * Set to an empty string normally, and to disabled, together with reasonCode, for consumers
     * that cannot be pinged.
     */
    private String pingable;
    private String portTypeClassname;
    private String reasonCode;

    /**
     * Starts as an empty string rather than null, unlike the other String fields, so callers that
     * read it before any set get "".
     */
    private String policyA_Id = "";

    private String policyC_Id = "";



    private String securityPolicyConfRefId;

	public String getSecurityPolicyConfRefId() {
		return securityPolicyConfRefId;
	}

	public void setSecurityPolicyConfRefId(String securityPolicyConfRefId) {
		this.securityPolicyConfRefId = securityPolicyConfRefId;
	}

	public SoapServiceConsumerInfo() {
    }

    public String getPolicyA_Id() {
		return policyA_Id;
	}

	public void setPolicyA_Id(String policyA_Id) {
		this.policyA_Id = policyA_Id;
	}

	public String getPolicyC_Id() {
		return policyC_Id;
	}

	public void setPolicyC_Id(String policyC_Id) {
		this.policyC_Id = policyC_Id;
	}

	public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getPortTypeClassname() {
        return portTypeClassname;
    }

    public void setPortTypeClassname(String portTypeClassname) {
        this.portTypeClassname = portTypeClassname;
    }


    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceWsdlUrl() {
        return serviceWsdlUrl;
    }

    public void setServiceWsdlUrl(String serviceWsdlUrl) {
        this.serviceWsdlUrl = serviceWsdlUrl;
    }

    public String getSecurityPolicyName() {
        return securityPolicyName;
    }

    public void setSecurityPolicyName(String securityPolicyName) {
        this.securityPolicyName = securityPolicyName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getPingStatus() {
        return pingStatus;
    }

    public void setPingStatus(String pingStatus) {
        this.pingStatus = pingStatus;
    }

    public String getPingable() {
        return pingable;
    }

    public void setPingable(String pingable) {
        this.pingable = pingable;
    }


    public String getServiceHost() {
        return serviceHost;
    }

    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public String getSecurityUserName() {
        return securityUserName;
    }

    public void setSecurityUserName(String securityUserName) {
        this.securityUserName = securityUserName;
    }

    public String getSecurityUserPass() {
        return securityUserPass;
    }

    public void setSecurityUserPass(String securityUserPass) {
        this.securityUserPass = securityUserPass;
    }
}
