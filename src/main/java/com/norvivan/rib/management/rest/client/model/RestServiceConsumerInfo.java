/*
 * Holds the connection, security and ping status details of one REST service consumer for the
 * management pages, as plain mutable properties. getCredentialsForAlias separately looks up a user
 * name and password for an alias in a database-backed credential store. It opens that store under
 * the application name read when the object is built.
 */
package com.norvivan.rib.management.rest.client.model;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.norvivan.rib.util.RibProperties;

import java.util.HashMap;
import java.util.Map;

public class RestServiceConsumerInfo  {


		private String serviceName;
	    private String serviceWsdlUrl;
	    private String serviceHost;
	    private int servicePort;
	    private String securityUserName;
	    private String securityUserPass;
	    private String securityPolicyName;
	    private String aliasName;
	    private String pingStatus;
	    private String pingable;
	    private String portTypeClassname;
	    private String reasonCode;
	    /**
	     * The policy identifiers start as empty strings, while the other text fields start as
	     * null.
	     */
	    private String policyA_Id = "";
	    private String policyC_Id = "";
	    /**
	     * Read from RibProperties when the object is constructed, and used as the application name
	     * for credential store lookups.
	     */
	    String ribAppName = RibProperties.instance().getRibAppName();
	    private String securityPolicyConfRefId;

	    /**
	     * Lower-case variant of getSecurityPolicyName; both accessor pairs read and write the same
	     * field.
	     */
	    public String getsecurityPolicyName() {
	    return securityPolicyName;
	    }

	    public void setsecurityPolicyName(String securityPolicyName) {
	    this.securityPolicyName = securityPolicyName;
	    }

	    public String getSecurityPolicyConfRefId() {
	        return securityPolicyConfRefId;
	    }

	    public void setSecurityPolicyConfRefId(String securityPolicyConfRefId) {
	        this.securityPolicyConfRefId = securityPolicyConfRefId;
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

	 /**
	  * Returns a three-element array: index 0 holds the user name, index 1 the password converted
	  * with String.valueOf, index 2 an error message or null. The name and password are filled
	  * only when both are found for the alias; otherwise they stay null and no error is set. A new
	  * store manager is created on every call, and each value is fetched twice, once for the check
	  * and once for the copy.
	  */
	 public String[] getCredentialsForAlias(String userAlias) {
		  String errorMessage = null;
		  String[] credentials = new String[3];

		try {
			Map<String, String> credentialStorePropsMap =
			    new HashMap<>();
			credentialStorePropsMap.put("credentialStoreType", "DB_STORE");
			CredentialStoreManager cred =
			    new CredentialStoreManager(credentialStorePropsMap, ribAppName);
			if ( cred != null && cred.getUserName(userAlias) != null && cred.getPassword(userAlias) !=null) {
				credentials[0] = cred.getUserName(userAlias);
				credentials[1] = String.valueOf(cred.getPassword(userAlias));
			}
		} catch (Exception e) {
		  String eMsg = "Error retriving the rest service consumers.";
		  e.printStackTrace();
		  errorMessage = "Error retrieving Injector Service Details. Either URL is malformed or error in getting credentials for alias ("+ userAlias+ ")";
		// The finally block still runs before this return and writes the error message into index
		// 2 of the same array, so callers see it; a user name stored before the exception is kept.
		return credentials;
		} finally {
		  // Runs on both paths, so index 2 is null after success and holds the message after an
		  // exception.
		  credentials[2] = errorMessage;
		}
		return credentials;

	}

}
