/*
 * Builds the SoapServiceConsumerInfo array for a management view from the consumers in
 * soap-service-consumer-config.xml. getSoapServiceConsumerInfo loads the parsed config and fetches
 * runtime overrides for the current RIB app through a DAO looked up by JNDI. If any overrides
 * exist, it merges them into the WebServiceConsumerFactory's in-memory config and resets the
 * factory cache. It then walks each consumer, deriving a service name, host and port from the WSDL
 * URL, resolving the policy name and alias, and reading credentials from a database-backed
 * credential store. The loaded config and the result array are kept in fields, so getPolicyIds and
 * getLogger depend on an earlier load.
 */
package com.norvivan.rib.management.soap.client.model;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.oracle.retail.integration.common.webservice.consumer.SoapServiceConsumerConfigXml;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.integration.common.webservice.soap_service_consumer_config.SoapServiceConsumerConfig;
import com.oracle.retail.rib.runtimeconfig.SoapServiceConsumerConfigXmlMerger;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.util.RibProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the contents of the soap-service-consumer-config.xml file and puts this data into a SoapServiceConsumerInfo array.
 */
public class SoapServiceConsumerList {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/soap/client/model/SoapServiceConsumerList.java,v 1.8 2018/11/27 20:51:08 devuser Exp $"; //NOPMD - This is used for cvs banner.
    private static final String PREFIX_MANAGEMENT = "management";
    private static final Logger LOG = LoggerFactory.getLogger(SoapServiceConsumerList.class.getName());
    /**
     * Holds the result of the last getSoapServiceConsumerInfo call, or whatever the setter stored.
     * It is null until then, and getLogger indexes into it.
     */
    private SoapServiceConsumerInfo[] soapServiceConsumerInfoList;

    
    
	    private static final String SOAP_SERVICE_CONSUMER_CONFIG_XML = "soap-service-consumer-config.xml";

	    /**
	     * Reassigned at the start of each load. getPolicyIds and getPolicyNameForPolicyRefId read
	     * it, so a load must have run before either is called.
	     */
	    private SoapServiceConsumerConfigXml soapServiceConsumerConfigXml;
	    List<SoapServiceConsumerConfig.SoapServiceConsumer> soapServiceConsumerList = new ArrayList<>();
	    
	    /**
	     * Accumulates across getPolicyIds calls: entries are never removed, only overwritten when
	     * the same id appears again.
	     */
	    Map<String, String> PolicyIdToNameMap = new HashMap<>();
    


	    private static final String POLICY_A = "policyA";

	    private static final String POLICY_B = "policyB";

	    private static final String POLICY_C = "policyC";

	    private static final String POLICY_U = "policyU";
	    
	    private static String REASON_CODE_UNSUPPORTED_OPERATION = "Unsupported Operation";

    
    /**
     * Cached after the first successful JNDI lookup in getRuntimeConfigOverrideDao.
     */
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;

	/**
	 * Looks up the RuntimeConfigOverrideDao EJB on first use.
	 *
	 * @return a RuntimeConfigOverrideDao EJB instance.
	 */
	private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao()
	{
		final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
		// The lookup runs only while the cache is empty. A failed lookup leaves the field null, so
		// the next call tries again.
		if (runtimeConfigOverrideDao == null)
		{
			try
			{
				final Context context = new InitialContext();
				runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context
						.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
			}
			catch (Exception e)
			{
				final String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
				// Any lookup failure surfaces as an unchecked exception. Inside
				// getSoapServiceConsumerInfo, the catch block catches it and turns it into
				// errorMessage.
				throw new RuntimeException(eMsg, e);
			}
		}
		return runtimeConfigOverrideDao;
	}
	
	private SoapServiceConsumerConfig soapServiceConsumerConfig;

	private String errorMessage = null;
    /**
     * Load the soap-service-consumer-config.xml and extract the information about the consumers.
     *
     * @return  a list of of soap consumers and their properties.
     * @throws Exception
     */
    public SoapServiceConsumerInfo[] getSoapServiceConsumerInfo() throws Exception {

        List<SoapServiceConsumerConfig.SoapServiceConsumer> soapServiceConsumers = new ArrayList<SoapServiceConsumerConfig.SoapServiceConsumer>();
        List<SoapServiceConsumerInfo> soapServiceConsumerInfoArrayList = new ArrayList<SoapServiceConsumerInfo>();

		// The app name scopes both the override lookup and the credential store built for each
		// consumer.
		final String ribAppName = RibProperties.instance().getRibAppName();
        SoapServiceConsumerInfo soapServiceConsumerInfo = null;
        // Cleared on every call, so getErrorMessage reflects only the latest load.
        errorMessage = null;
		try {
            soapServiceConsumerConfigXml = SoapServiceConsumerConfigXml.loadAndParseSoapServiceConsumerConfigXml();
            List<RuntimeConfigOverride> consumerConfigProps = getRuntimeConfigOverrideDao()
            		.findRuntimeConfigOverride(RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML, ribAppName);

            // With no override records, the factory's in-memory config and cache are left
            // untouched.
            if (!consumerConfigProps.isEmpty())
            {
                // The TreeMap hands the xpath key patterns to the merger in lexical order. If two
                // records share a pattern, the later one in the DAO list wins.
                TreeMap<String, String> xpathPatternKeyAndValueMap = new TreeMap<>();
                consumerConfigProps.forEach(
                        rec -> xpathPatternKeyAndValueMap.put(rec.getKeyPattern(),rec.getOverrideValue()));


                SoapServiceConsumerConfigXmlMerger soapServiceConsumerConfigXmlMerger =
                        new SoapServiceConsumerConfigXmlMerger();
                final SoapServiceConsumerConfig originalSoapServiceConsumerConfigXmlContent =
                        WebServiceConsumerFactory.currentSoapServiceConsumerConfigXmlContent();
                final SoapServiceConsumerConfig newInMemorySoapServiceConsumerConfigXmlContent =
                        soapServiceConsumerConfigXmlMerger.merge(
                                originalSoapServiceConsumerConfigXmlContent,
                                xpathPatternKeyAndValueMap);
                LOG.debug("Effective SoapServiceConsumerConfigXmlContent new value."+
                      "\n"+newInMemorySoapServiceConsumerConfigXmlContent);
                // The merged result replaces the factory's in-memory config, and the factory cache
                // is reset only after that replacement.
                WebServiceConsumerFactory.updateSoapServiceConsumerConfigXmlContentInMemory(
                        newInMemorySoapServiceConsumerConfigXmlContent);
                WebServiceConsumerFactory.resetCache();            
            }

            soapServiceConsumers = soapServiceConsumerConfigXml.getSoapServiceConsumerLst();

            // Each info is added to the result before its fields are filled. If a later step
            // throws, the returned array still holds that partly filled entry along with all
            // earlier ones.
            for (SoapServiceConsumerConfig.SoapServiceConsumer soapServiceConsumer : soapServiceConsumers) {
                soapServiceConsumerInfo = new SoapServiceConsumerInfo();
                soapServiceConsumerInfoArrayList.add(soapServiceConsumerInfo);
                String serviceName;
                String wsdlUrl = soapServiceConsumer.getServiceEndpointWsdlLocationUrl();
                String securityPolicyConfRefId = soapServiceConsumer.getSecurityPolicyConfigRefId();
                 
                LOG.debug("Got the WSDL to update "+wsdlUrl);
                LOG.debug("Got the policy to update "+securityPolicyConfRefId);

                if (wsdlUrl != null && wsdlUrl.contains("?")){
                        //outbound services end in .do?WSDL; for these the whole last path segment is kept as the name
                        if (wsdlUrl.contains(".do")){
                            serviceName = wsdlUrl.substring(wsdlUrl.lastIndexOf("/") + 1);
                        }else{
                    serviceName = wsdlUrl.substring(wsdlUrl.lastIndexOf("/") + 1, wsdlUrl.indexOf("?"));
                        }
                }else {
                  //In some cases there is no '?WSDL' at the end which then needs to be manually appended.
                  wsdlUrl = wsdlUrl.concat("?WSDL");
                  serviceName = wsdlUrl.substring(wsdlUrl.lastIndexOf("/") + 1, wsdlUrl.indexOf("?"));
                }

                soapServiceConsumerInfo.setServiceName(serviceName);
                soapServiceConsumerInfo.setPortTypeClassname(soapServiceConsumer.getServicePortTypeClassName());
                soapServiceConsumerInfo.setServiceWsdlUrl(wsdlUrl);
                //Convert String url to URL Object
                URL serviceUrl = new URL(wsdlUrl);
                // new URL throws MalformedURLException on an unparseable string, which ends the
                // loop through the catch below. The stored URL is the possibly extended one,
                // ending in ?WSDL.
                soapServiceConsumerInfo.setServiceHost(serviceUrl.getHost());
                soapServiceConsumerInfo.setServicePort(serviceUrl.getPort());
                soapServiceConsumerInfo.setAliasName(soapServiceConsumerConfigXml.remoteServiceUserNameAliasForPolicyId(securityPolicyConfRefId));
                // Resolved against every configured policy type, not only A and C. It yields an
                // empty string when no id matches.
                soapServiceConsumerInfo.setSecurityPolicyName(getPolicyNameForPolicyRefId(securityPolicyConfRefId));
                soapServiceConsumerInfo.setSecurityPolicyConfRefId(securityPolicyConfRefId);


				// Use the credential store manager to get the credentials user name and password
				Map<String, String> credentialStorePropsMap = new HashMap<>();
				// A new DB_STORE-backed credential store manager is built for each consumer,
				// scoped to the app name.
				credentialStorePropsMap.put("credentialStoreType", "DB_STORE");
				final CredentialStoreManager cred = new CredentialStoreManager(credentialStorePropsMap, ribAppName);
				 
				// The user name is set to whatever the store returns. The password is set only
				// when the store returns non-null, and otherwise stays null.
				soapServiceConsumerInfo.setSecurityUserName(cred.getUserName(soapServiceConsumerInfo.getAliasName()));
				if (cred.getPassword(soapServiceConsumerInfo.getAliasName()) != null) {
					soapServiceConsumerInfo.setSecurityUserPass(String.valueOf(cred.getPassword(soapServiceConsumerInfo.getAliasName())));
				}
				System.out.println("=================================== MANAGE CONFIG PAGE UI BEAN VALUES  ===========================");
				
				System.out.println("APP NAME :"+ribAppName);

				System.out.println("=================================== MANAGE CONFIG PAGE UI BEAN VALUES COMPLETED===========================");
                //Some services cannot be pinged, so their ping check is disabled.
                soapServiceConsumerInfo.setPingable("");
        
                // Only the consumer whose derived service name is exactly
                // RibAppMonitoringDataAggregatorService is marked disabled with a reason code. All
                // others keep an empty pingable value.
                if (serviceName.equals("RibAppMonitoringDataAggregatorService")) {
                    soapServiceConsumerInfo.setPingable("disabled");
                    soapServiceConsumerInfo.setReasonCode(REASON_CODE_UNSUPPORTED_OPERATION);
                }
            }
        }  catch (Exception e) {
            String eMsg = "Error retriving the soap service consumers.";
            e.printStackTrace();
            // Any failure stops the loop. The stack trace is printed, this message replaces
            // errorMessage, and the method does not rethrow: it returns the entries built so far.
            errorMessage="Error retrieving Injector Service Details. Either URL is malformed or error in getting credentials....";

        }
		
		// Stored in the field so getLogger can index into it later.
		soapServiceConsumerInfoList = soapServiceConsumerInfoArrayList.toArray(new SoapServiceConsumerInfo[soapServiceConsumerInfoArrayList.size()]);
		return soapServiceConsumerInfoList;

	}

    public void setSoapServiceConsumerInfoList(SoapServiceConsumerInfo[] soapServiceConsumerInfoList) {
        this.soapServiceConsumerInfoList = soapServiceConsumerInfoList;
    }
    
    
    /**
     * Requires an earlier load, since it reads soapServiceConsumerConfigXml. Maps ids of type A
     * and C policies to policyA or policyC, skipping any id that contains Aggregator; type B and U
     * policies are left out. Returns the shared field, so results add up across calls.
     */
    public Map getPolicyIds(){
    	List<Object> allSecurityPolicyList = soapServiceConsumerConfigXml.getAllAvailableSecurityPolicies();
    
    	for (Object policy: allSecurityPolicyList) {
    		if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyA) {
    			SoapServiceConsumerConfig.SecurityPolicyA temp = (SoapServiceConsumerConfig.SecurityPolicyA) policy;
    			if(!temp.getId().contains("Aggregator"))
    			PolicyIdToNameMap.put(temp.getId(),POLICY_A);
    		}else if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyC) {
    			SoapServiceConsumerConfig.SecurityPolicyC temp = (SoapServiceConsumerConfig.SecurityPolicyC) policy;
    			if(!temp.getId().contains("Aggregator"))
    			PolicyIdToNameMap.put(temp.getId(),POLICY_C);
    		}
    	}
    	return PolicyIdToNameMap;
    }
     /**
      * Scans all policies and keeps the last match, so if an id repeats, the policy later in the
      * list decides the name. It returns an empty string when nothing matches, including for a
      * null reference id, since equals(null) is false.
      */
     private String getPolicyNameForPolicyRefId(String securityPolicyConfigRefId) {
	   
		String policyName = "";
		List<Object> allSecurityPolicyList = soapServiceConsumerConfigXml.getAllAvailableSecurityPolicies();

		for (Object policy : allSecurityPolicyList) {
			if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyA) {
				SoapServiceConsumerConfig.SecurityPolicyA temp = (SoapServiceConsumerConfig.SecurityPolicyA) policy;
				if (temp.getId().equals(securityPolicyConfigRefId))
					policyName = POLICY_A;
			}
			
			if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyC) {
				SoapServiceConsumerConfig.SecurityPolicyC temp = (SoapServiceConsumerConfig.SecurityPolicyC) policy;
				if (temp.getId().equals(securityPolicyConfigRefId))
					policyName = POLICY_C;
			}
			if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyB) {
				SoapServiceConsumerConfig.SecurityPolicyB temp = (SoapServiceConsumerConfig.SecurityPolicyB) policy;
				if (temp.getId().equals(securityPolicyConfigRefId))
					policyName = POLICY_B;
			}
			if (policy instanceof SoapServiceConsumerConfig.SecurityPolicyU) {
				SoapServiceConsumerConfig.SecurityPolicyU temp = (SoapServiceConsumerConfig.SecurityPolicyU) policy;
				if (temp.getId().equals(securityPolicyConfigRefId))
					policyName = POLICY_U;
			}
		}
		return policyName;
	}
    
     /**
      * Get the service consumer info by index.
      * 
      * @param i (int): The index of the service consumer object to get.
      * @return the service consumer info at that index.
      */
 	public SoapServiceConsumerInfo getLogger(int i)
 	{
 		// Throws ArrayIndexOutOfBoundsException for an index outside the last stored array.
 		return soapServiceConsumerInfoList[i];
 	}

	 /**
	  * Lets callers set or clear the message, but the next call to getSoapServiceConsumerInfo
	  * resets it to null first.
	  */
	 public void setErrorMessage(String errorMessage) {
		 this.errorMessage = errorMessage;
	 }

	 public String getErrorMessage() {
		 return errorMessage;
	 }

}
