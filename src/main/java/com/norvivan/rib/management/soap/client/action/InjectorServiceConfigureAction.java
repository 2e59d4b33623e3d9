/*
 * Saves injector service connection details and credentials submitted from a RIB Management form.
 * perform reads the request parameters and validates host and port. For a rest-app it rewrites the
 * endpoint URL in RIB properties. Otherwise it rewrites the injector-related endpoints of the
 * in-memory SOAP consumer configuration and saves each change as a runtime override. Credentials
 * go to a database credential store. Results reach the page through the session attributes
 * errorMsg, notificationMsg and lastModifiedAliasName; the message and alias fields are instance
 * state, so they carry over between calls on the same instance.
 */
package com.norvivan.rib.management.soap.client.action;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.integration.common.webservice.soap_service_consumer_config.SoapServiceConsumerConfig;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is used to update the <code>soap-service-consumer-config.xml</code> configuration with the data
 * provided by user through RIB Management UI. It also updates the wallet.
 */
public class InjectorServiceConfigureAction extends Action {
    /**
     * Written to the debug log at the start of every perform call.
     */
    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/soap/client/action/InjectorServiceConfigureAction.java,v 1.7 2017/05/22 20:51:08 jdoe Exp $";

    private static final String PREFIX_MANAGEMENT = "management";

    private String currentSecurityPolicyName = "";
    private String configFilePath = "";
    private StringBuffer fileContent = new StringBuffer("");
    private String policyA_Id = "";
    private String policyC_Id = "";
    private String selectedPolicyA = "";
    private String selectedPolicyC = "";
    private String errorMsg = "";
    private String lastModifiedAliasName = "";
    private String noteMsg = "";
    /**
     * Read once when the action is created; every override save and credential store call is
     * scoped by this name.
     */
    private String ribAppName = RibProperties.instance().getRibAppName();

    /**
     * Replaced with the factory's current configuration on each updateSoapServiceConsumerConfigXML
     * call, then modified in place.
     */
    private SoapServiceConsumerConfig soapServiceConsumerConfig;
    List<SoapServiceConsumerConfig.SoapServiceConsumer> soapServiceConsumerList = new ArrayList<SoapServiceConsumerConfig.SoapServiceConsumer>();
    Map<String,String> soapServiceConsumerToPolicyRefIdMap = new HashMap<String,String>();

    /**
     * Filled lazily by getRuntimeConfigOverrideDao; stays null until a SOAP configuration update
     * needs it.
     */
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;

    /**
     * Looks up the DAO through JNDI on first use and caches it, so later calls skip the lookup.
     * Any lookup failure becomes an unchecked RuntimeException that names the JNDI path and keeps
     * the cause.
     */
    private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao() {
        final String RUNTIME_CONFIG_EJB_JNDI_NAME =
                "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";

        if (runtimeConfigOverrideDao == null) {
            try {
                Context context = new InitialContext();

                runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
            } catch (Exception e) {
                String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;

                throw new RuntimeException(eMsg, e);
            }
        }

        return runtimeConfigOverrideDao;
    }

    /**
     * validate appends its messages to this value, so it builds up until a cancel clears it or a
     * successful save overwrites it.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getNoteMsg() {
        return noteMsg;
    }

    public void setNoteMsg(String noteMsg) {
        this.noteMsg = noteMsg;
    }

    public String getCurrentSecurityPolicyName() {
        return currentSecurityPolicyName;
    }

    public void setCurrentSecurityPolicyName(String currentSecurityPolicyName) {
        this.currentSecurityPolicyName = currentSecurityPolicyName;
    }

    public void setLastModifiedAliasName(String lastModifiedAliasName) {
        this.lastModifiedAliasName = lastModifiedAliasName;
    }

    public String getLastModifiedAliasName() {
        return lastModifiedAliasName;
    }

    /**
     * Applies the injector service connection and credential details submitted
     * by user from RIB Management UI.
     *
     * @param request
     *                 The HttpServletRequest from the client
     */
    @Override
    public String perform(HttpServletRequest request, String forward)
            throws Exception {
        // Binds the management logger to this thread. It is cleared again before returning.
        Logger LOG = this.getSafeLog(PREFIX_MANAGEMENT);

        LOG.debug(VERSION_STR);

        String injectorServiceUrlHost = "";
        String injectorServiceUrlPort = "";
        String policy = "";
        String securedUserName = "";
        String securedUserPassword = "";
        String securedUserAlias = "";
        String saveConnectionDetails = "";
        String saveSecurityDetails = "";
        // getParameterValues returns null for an absent parameter, so indexing [0] fails. The form
        // must send saveConnectionDetails, saveCredentialDetails, appType and securedUserAlias on
        // every request.
        String[] parmvalues = request.getParameterValues("saveConnectionDetails");
        saveConnectionDetails = parmvalues[0];
        parmvalues = request.getParameterValues("saveCredentialDetails");
        saveSecurityDetails = parmvalues[0];
        String appType = request.getParameterValues("appType")[0];
        String policyIdForRest = "";

        HttpSession session = request.getSession();
        securedUserAlias = request.getParameterValues("securedUserAlias")[0];
        setLastModifiedAliasName(securedUserAlias);
        // The trimmed alias goes into the session before any branch runs, so the page keeps it on
        // cancel and on validation failure too.
        session.setAttribute("lastModifiedAliasName",getLastModifiedAliasName().trim());

        // On the rest-app path the policy goes into policyIdForRest, and a missing field is
        // rethrown as a plain Exception. On the other path, below, it goes into policy with no
        // wrapping.
        if (saveConnectionDetails!=null && saveConnectionDetails.equalsIgnoreCase("save") && appType.equalsIgnoreCase("rest-app")) {
            try {
                injectorServiceUrlHost = request.getParameterValues("injectorServiceUrlHost")[0];
                injectorServiceUrlPort = request.getParameterValues("injectorServiceUrlPort")[0];
                policyIdForRest = request.getParameterValues("policyName")[0];
            } catch (Exception e) {
                LOG.error("Error in editing property ", e);
                throw new Exception("Error in editing property ....................");
            }
        }

        if (saveConnectionDetails!=null && saveConnectionDetails.equalsIgnoreCase("save") && !appType.equalsIgnoreCase("rest-app")) {
            injectorServiceUrlHost = request.getParameterValues("injectorServiceUrlHost")[0];
            injectorServiceUrlPort = request.getParameterValues("injectorServiceUrlPort")[0];
            policy = request.getParameterValues("policyName")[0];
        }
        // On both paths a blank port becomes -1, the scheme's default port.
        if (injectorServiceUrlPort == null || injectorServiceUrlPort.trim().equals("")) {
            injectorServiceUrlPort = "-1";
        }

        // Credentials are read only when they are being saved; otherwise they stay empty strings.
        if (saveSecurityDetails!=null && saveSecurityDetails.equalsIgnoreCase("save")) {
            securedUserName = request.getParameterValues("securedUserName")[0];
            securedUserPassword = request.getParameterValues("securedUserPassword")[0];
        }

        // There are three outcomes. Cancelling both forms clears the messages, and refresh only
        // re-sets the alias. Anything else is validated and saved, so a cancel on one form with a
        // save on the other still saves that one part.
        if (saveSecurityDetails!=null && saveSecurityDetails.equalsIgnoreCase("cancel") && saveConnectionDetails!=null && saveConnectionDetails.equalsIgnoreCase("cancel")) {
            LOG.debug("Reinitializing the UI fields as edits were cancelled.");
            setErrorMsg("");
            setNoteMsg("");
        } else if(saveSecurityDetails.equalsIgnoreCase("refresh")){
            session.setAttribute("lastModifiedAliasName",getLastModifiedAliasName().trim());
        } else {
            // validate checks only the parts marked save, and it writes errorMsg into the session
            // itself when it fails.
            boolean isValid = this.validate(injectorServiceUrlHost, injectorServiceUrlPort,
                    securedUserName, securedUserPassword, session,
                    saveConnectionDetails, saveSecurityDetails);

            if (isValid) {
                try {
                    LOG.debug("Found soap-service-consumer configuration to modify. Updating soap-service-consumer-config.xml with user provided configurations.");

                    // Connection details are applied before the wallet. If that update throws, the
                    // catch below rethrows and the credentials are not saved.
                    if (saveConnectionDetails.equalsIgnoreCase("save")) {
                        if (appType.equalsIgnoreCase("rest-app")) {
                            updateRibPropertiesForRestApp(injectorServiceUrlHost, injectorServiceUrlPort, policyIdForRest);
                        } else {
                            updateSoapServiceConsumerConfigXML(injectorServiceUrlHost, injectorServiceUrlPort, policy);
                        }
                    }

                    if(saveSecurityDetails.equalsIgnoreCase("save")) {
                        LOG.debug("Updating wallet.");
                        updateWallet(securedUserName, securedUserPassword, securedUserAlias);
                        setLastModifiedAliasName(securedUserAlias);
                    }
                    // errorMsg also carries the success text, replacing any validation messages
                    // built up earlier.
                    setErrorMsg("Successfully updated the details.");
                    session.setAttribute("errorMsg", getErrorMsg().trim());
                    session.setAttribute("lastModifiedAliasName",getLastModifiedAliasName().trim());
                    // The note is shown only when the connection changed and the credentials were
                    // left as they were.
                    if (saveConnectionDetails.equalsIgnoreCase("save") && !saveSecurityDetails.equalsIgnoreCase("save")) {
                        setNoteMsg("*Note: InjectorService provider has been changed.You may want to update security details.");
                        session.setAttribute("notificationMsg", getNoteMsg()
                                .trim());
                    } else {
                        setNoteMsg("");
                        session.setAttribute("notificationMsg", getNoteMsg()
                                .trim());
                    }

                }catch(Exception e){
                    // Any failure in either update is logged and rethrown unchecked. The finally
                    // block clears the thread logger on both success and failure.
                    e.printStackTrace();

                    String eMsg = "Unable to find injector service configuration.";

                    LOG.error("Unable to find injector service configuration.", e);

                    throw new RuntimeException("Unable to find injector service configuration.", e);
                } finally {
                    Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
                }
            }
        }

        // This covers the cancel, refresh and invalid branches, which never enter the try above.
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
        return forward;
    }

    /**
     * Saves the credentials under the alias in a DB-backed store for this app, tagged with the
     * runtime override marker. If the alias is also listed in the customerOwnedAlias system
     * property, it saves them a second time without that marker.
     */
    private void updateWallet(String securedUserName,
                              String securedUserPassword, String securedUserAlias) {
        // The anonymous HashMap subclass holds one entry, which selects the database credential
        // store.
        Map<String, String> credsPropertyMap = new HashMap<String, String>() {{
            put("credentialStoreType", "DB_STORE");
        }};
        CredentialStoreManager runtimeCredentialStoreManagerForDBStr = new CredentialStoreManager(
                credsPropertyMap, ribAppName);

        runtimeCredentialStoreManagerForDBStr.save(securedUserAlias,
                securedUserName, securedUserPassword.toCharArray(),
                "#runtime_override_alias");
        String cutsomerOwnedAliases = "";
        // Example: customerOwnedAlias "aliasA, aliasB;aliasC" splits into aliasA, aliasB and
        // aliasC. Alias "aliasB" then gets the second save, while "alias" does not.
        cutsomerOwnedAliases = System.getProperty("customerOwnedAlias",
                "ThisIsADefaultValue");
        // The alias must equal one whole entry of the property value, split on commas, semicolons
        // or whitespace. When the property is unset, the fallback value is searched instead.
        if (cutsomerOwnedAliases != null
                && Arrays.asList(cutsomerOwnedAliases.trim().split("[,;\\s]+")).contains(securedUserAlias)) {
            runtimeCredentialStoreManagerForDBStr.save(securedUserAlias,
                    securedUserName, securedUserPassword.toCharArray());
        }
    }

    /**
     * Rebuilds the WSDL URL of each matching consumer with a new scheme, host and port, keeping
     * its path and query. Each change is saved as an override, the consumer is updated, and the
     * configuration is pushed back into memory.
     */
    private void updateSoapServiceConsumerConfigXML(String injectorServiceUrlHost, String injectorServiceUrlPort, String policyId) throws MalformedURLException {
        soapServiceConsumerConfig = WebServiceConsumerFactory.currentSoapServiceConsumerConfigXmlContent();

        for (SoapServiceConsumerConfig.SoapServiceConsumer soapServiceConsumer :  soapServiceConsumerConfig.getSoapServiceConsumer()) {
            // The "Aggregator" test is case-sensitive, while the "inject" test ignores case. A URL
            // that would match both branches takes only this one.
            if(!soapServiceConsumer.getServiceEndpointWsdlLocationUrl().contains("Aggregator") && soapServiceConsumer.getServiceEndpointWsdlLocationUrl().toLowerCase().contains("inject")) {
                URL urlToUpdate = new URL(soapServiceConsumer.getServiceEndpointWsdlLocationUrl());
                URL updatedUrl;
                // Any policy id containing the substring "policy-a" selects https; every other id
                // gives http. The rest-app path uses a different test.
                if(policyId.contains("policy-a")){
                    // validate has refused a non-numeric port, so Integer.parseInt gets digits or -1.
                    updatedUrl = new URL("https", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdate.getFile());
                }else{
                    updatedUrl = new URL("http", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdate.getFile());
                }

                // The override keys are fixed strings, not per consumer, so every matching
                // consumer writes to the same two keys.
                getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML,
                        "injector-service-endpoint-wsdl-location-url", updatedUrl.toString(), ribAppName);
                getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML,
                        "injector-security-policy-config-ref-id", policyId.trim(), ribAppName);

                // The in-memory consumer changes only after both override saves return. A failing
                // save leaves it untouched and skips the in-memory push below.
                soapServiceConsumer.setServiceEndpointWsdlLocationUrl(updatedUrl.toString());
                soapServiceConsumer.setSecurityPolicyConfigRefId(policyId.trim());
            }else if(!soapServiceConsumer.getServiceEndpointWsdlLocationUrl().contains("Aggregator") && soapServiceConsumer.getServiceEndpointWsdlLocationUrl().contains("Remote")) {
                URL urlToUpdate = new URL(soapServiceConsumer.getServiceEndpointWsdlLocationUrl());
                URL updatedUrl;
                if(policyId.contains("policy-a")){
                    updatedUrl = new URL("https", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdate.getFile());
                }else{
                    updatedUrl = new URL("http", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdate.getFile());
                }

                getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML,
                        "remote-service-endpoint-wsdl-location-url", updatedUrl.toString(), ribAppName);
                getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.SOAP_SERVICE_CONSUMER_CONFIG_XML,
                        "remote-security-policy-config-ref-id", policyId.trim(), ribAppName);

                soapServiceConsumer.setServiceEndpointWsdlLocationUrl(updatedUrl.toString());
                soapServiceConsumer.setSecurityPolicyConfigRefId(policyId.trim());

            }
        }
        // Save changes.
        WebServiceConsumerFactory.updateSoapServiceConsumerConfigXmlContentInMemory(soapServiceConsumerConfig);
        // resetCache runs after the in-memory update, so anything it clears is rebuilt from the
        // changed configuration.
        WebServiceConsumerFactory.resetCache();
    }

    /**
     * Host and port are checked, and only when connection details are saved: a blank host, one
     * failing hostRegEx, or a port other than -1 failing portRegEx is rejected. Errors are
     * appended to the accumulated message. The session errorMsg is blanked first and set to the
     * trimmed message only on failure.
     */
    private boolean validate(String injectorServiceUrlHost, String injectorServiceUrlPort,
                             String securedUserName, String securedUserPassword,
                             HttpSession session, String saveConnectionDetails,
                             String saveSecurityDetails) {

        boolean valid = true;
        // matches() must cover the whole trimmed host, and the pattern needs at least two
        // characters. "host01.local" passes; "h" fails.
        String hostRegEx = "([a-zA-Z0-9_][a-zA-Z0-9-_.]+)";
        // Up to five digits, with only the digit count checked. "70001" passes, "123456" fails,
        // and " 80" fails because the port is not trimmed here.
        String portRegEx = "^[0-9]{0,5}$";
        // The session error is blanked first, so a stale message never survives a successful
        // validation.
        session.setAttribute("errorMsg", "");
        if (saveConnectionDetails.equalsIgnoreCase("save")) {
            if (injectorServiceUrlHost.trim().isEmpty()) {
                valid = false;
                setErrorMsg(getErrorMsg().trim()
                        + "\n"
                        + "Provide a host name or port numer to be updated.");
            } else if (!injectorServiceUrlHost.trim().isEmpty()
                    && !injectorServiceUrlHost.trim().matches(hostRegEx)) {
                valid = false;
                setErrorMsg(getErrorMsg().trim() + "\n" + "Invalid host name.");
            }
            if (!injectorServiceUrlPort.equals("-1") && !injectorServiceUrlPort.matches(portRegEx)) {
                valid = false;
                setErrorMsg(getErrorMsg().trim() + "\n" + "Invalid port number.");
            }
        }
        // A blank user name or password never makes validation fail; only local copies are
        // normalised here.
        if (saveSecurityDetails.equalsIgnoreCase("save")) {
            if (securedUserName == null || securedUserName.trim().isEmpty()) {
                securedUserName = "";
            }

            if (securedUserPassword == null
                    || securedUserPassword.trim().isEmpty()) {
                securedUserPassword = "";
            }

        }

        if (valid) {
            session.setAttribute("errorMsg", "");
        } else {
            session.setAttribute("errorMsg", getErrorMsg().trim());
        }
        return valid;
    }

    /**
     * Registers logName as this thread's logger and returns the SLF4J logger of that name. perform
     * clears the registration with clearCurrentThreadLogger before it returns.
     */
    private Logger getSafeLog(String logName) {
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(logName);

        return LoggerFactory.getLogger(logName);
    }

    /**
     * Update the specific property value of key injector.service.endpoint.url with updated host name and port
     *
     * @param injectorServiceUrlHost
     * @param injectorServiceUrlPort
     * @param policyIdForRest
     * @throws Exception
     */
    private void updateRibPropertiesForRestApp(String injectorServiceUrlHost, String injectorServiceUrlPort, String policyIdForRest) throws Exception {
        String urlToUpdateForRest = "";
        String injectorServiceUrlKey = "";
        try {
            //Update the protocol in address and port with values from UI
            Properties props = RibProperties.instance().getProps();
            // A raw cast of the shared Properties object, so the gets below read the live values.
            Map<String,String> propsMap = (Map)props;

            // If the endpoint key is absent, nothing is changed and only the debug line runs.
            if (null != propsMap.get("injector.service.endpoint.url")) {
                injectorServiceUrlKey = "injector.service.endpoint.url";
                String endpointURL = propsMap.get("injector.service.endpoint.url");

                URL urlToUpdateForRestApp = new URL(endpointURL);
                URL updatedRestUrl;
                // Only a policy equal to "policyA", ignoring case, gives https. "POLICYA" gives
                // https, but "policyA-x" gives http, unlike the "policy-a" substring test on the
                // SOAP path.
                if(policyIdForRest.equalsIgnoreCase("policyA")){
                    updatedRestUrl = new URL("https", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdateForRestApp.getFile());
                }else{
                    updatedRestUrl = new URL("http", injectorServiceUrlHost, Integer.parseInt(injectorServiceUrlPort), urlToUpdateForRestApp.getFile());
                }

                RibProperties.instance().setPropertyValueForPropertyKey(injectorServiceUrlKey, updatedRestUrl.toString());
                //Update policyId in rib.properties
                String currentPolicy = null;
                if(null != propsMap.get("injector.service.security.policyname")){
                    currentPolicy = propsMap.get("injector.service.security.policyname");
                }
                // The policy name is rewritten only if the property already exists, the new value
                // is not blank, and it differs from the current one ignoring case.
                if(null != currentPolicy && !policyIdForRest.trim().isEmpty() && !currentPolicy.equalsIgnoreCase(policyIdForRest)){
                    RibProperties.instance().setPropertyValueForPropertyKey("injector.service.security.policyname", policyIdForRest);
                }
            }

            if(LOG.isDebugEnabled()) {
                LOG.debug("Setting the property " + injectorServiceUrlKey + " value " + urlToUpdateForRest + ".");
            }
        } catch (Exception e) {
            // Any failure here, including a bad URL, is rethrown as a plain Exception with
            // a fixed message.
            LOG.error("Error in editing property ", e);
            throw new Exception("Error in editing property ....................");
        }
    }
}
