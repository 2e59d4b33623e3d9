/*
 * Exposes a SOAP endpoint that takes a message from a PL/SQL caller and hands it to the PL/SQL
 * subscriber core service. inject validates the arguments, binds per-thread loggers named after
 * the adapter instance, builds a RibContext for that instance, turns the routing-info string into
 * a list, builds a RibMessage and calls subscribe. Loggers are acquired after validation and
 * released in a finally block, so each call clears the thread's audit, timings and thread logger
 * before returning. Any failure reaches the caller as a RuntimeException instead of the
 * "successful" result.
 */
package com.norvivan.rib.binding.subscriber.slave;

import com.norvivan.rib.binding.subscriber.impl.PlsqlSubscriberCoreServiceImpl;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.domain.ribmessage.bo.RoutingInfosUnmarshaller;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.J2eeCollabController;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.audit.AuditLogger;
import com.norvivan.rib.log.audit.AuditLoggerFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.util.List;

import javax.ejb.Stateless;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(
        targetNamespace = "http://www.oracle.com/retail/rib/plsql/service/PlsqlApplicationMessageInjectorService"
)
@Stateless(
        mappedName = "PlsqlApplicationMessageInjectorServiceBean"
)
@SOAPBinding(
        style = SOAPBinding.Style.RPC,
        use = SOAPBinding.Use.LITERAL,
        parameterStyle = SOAPBinding.ParameterStyle.WRAPPED
)
public class PlsqlApplicationMessageInjectorServiceBean {
    /**
     * Not final: getSafeLog replaces it with a logger named after the adapter instance. That
     * replacement stays on this bean instance for later calls, including ping and validation
     * errors, until the next inject replaces it again.
     */
    private Logger LOG = LoggerFactory.getLogger(PlsqlApplicationMessageInjectorServiceBean.class);
    /**
     * Holds the most recent audit logger created for this instance; release goes through the
     * factory, not through this field.
     */
    private AuditLogger auditLogger;
    private TimingsLogger timingsLogger;

    public PlsqlApplicationMessageInjectorServiceBean() {
    }

    /**
     * Logs and echoes the input without building a context or acquiring adapter loggers; a null
     * input appears as "null" in the text.
     */
    @WebResult(
            name = "result"
    )
    public String ping(@WebParam(
            name = "parameters"
    ) String pingString) {
        String msg = "Service(" + PlsqlApplicationMessageInjectorServiceBean.class.getName() + ") pinged with data("+pingString+").";
        LOG.info(msg);
        return msg;
    }

    /**
     * The family argument is passed on as the adapter instance name, and the real family is
     * derived from it. "successful" is returned only when the whole inject path completes, because
     * any failure is rethrown as a RuntimeException.
     */
    @WebResult(name = "result")
    public String inject(@WebParam(
            name = "family"
    ) String family, @WebParam(
            name = "messageType"
    ) String messageType, @WebParam(
            name = "businessObjectId"
    ) String businessObjectId, @WebParam(
            name = "retailPayload"
    ) String retailPayload, @WebParam(
            name = "routingInfos"
    ) String routingInfos) {
        // The full payload and routing infos are logged at info level before validation, so null
        // arguments appear here as "null".
        String msg = "Service(" + PlsqlApplicationMessageInjectorServiceBean.class.getName() + ") inject with family("+family+") messageType(" + messageType + ") businessObjectId("+businessObjectId+") retailPayload(" + retailPayload + ") routingInfos("+routingInfos+").";
        LOG.info(msg);
        invokeInjectForMessageType(family, messageType, businessObjectId, retailPayload, routingInfos);
        return "successful";
    }

    /**
     * An IOException from this setup is logged and rethrown unchecked. The context is made current
     * for the thread before the queue id is set on it, and the cast requires the factory to return
     * a J2eeCollabController.
     */
    private void buildRibContext(String adapterInstance) {
        String appName = null;
        String ejbDeployedAs = adapterInstance;
        try {
            RibProperties libP = RibProperties.getInstance();
            appName = libP.getRibAppName();
            RibContext ribContext = RibContextFactory.createRibContext(appName, ejbDeployedAs, null);
            ManagedAdaptersFactory maf = ManagedAdaptersFactory.getInstance();
            String jmsQueueId = maf.getJmsServerID(new AdaptorInstance(ejbDeployedAs));
            RibContextFactory.setCurrentRibContext(ribContext);
            ((J2eeCollabController) ribContext).setQueueIdForJmsSubscriber(jmsQueueId);
        } catch (IOException e) {
            String msg = "Unable to create rib context with moduleName(" + appName + ") submoduleName(" + ejbDeployedAs + ")";
            LOG.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Keeps the text before the first underscore, for example "abc_sub_2" gives "abc". A name with
     * no underscore is returned whole.
     */
    private String deriveFamily(final String adapterInstance) {
        return adapterInstance.split("_")[0];
    }

    /**
     * Registers the adapter instance name as the thread's logger name and swaps the shared LOG
     * field to a logger of that name.
     */
    private org.slf4j.Logger getSafeLog(String adapterInstance) {
    	String PREFIX_SUBSCRIBER = "subscriber";
        final String subName = adapterInstance;
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(subName);
        LOG = LoggerFactory.getLogger(subName);
        return LOG;
    }

    /**
     * Releasing first drops any timings logger left on the thread before a new one named after the
     * adapter instance is created. The "" concatenation turns a null name into "null".
     */
    private TimingsLogger getSafeTimingsLogger(String adapterInstance) {
        TimingsLoggerFactory.releaseTimingsLogger();
        timingsLogger = TimingsLoggerFactory.createTimingsLogger("" + adapterInstance);
        return timingsLogger;
    }

    /**
     * Follows the same release-then-create order as the timings logger, so the thread holds only
     * the audit logger for this adapter instance.
     */
    private AuditLogger getSafeAuditLogger(String adapterInstance) {
        AuditLoggerFactory.releaseAuditLogger();
        auditLogger = AuditLoggerFactory.createAuditLogger("" + adapterInstance);
        return auditLogger;
    }

    private void closeTimingsLogger() {
        TimingsLoggerFactory.releaseTimingsLogger();
    }

    private void closeAuditLogger() {
        AuditLoggerFactory.releaseAuditLogger();
    }

    private void releaseSafeLog() {
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }

    /**
     * Validation runs before the loggers are acquired, so a null argument is logged on whatever
     * LOG currently is.
     */
    private void invokeInjectForMessageType(String adapterInstance, String messageType, String businessObjectId, String retailPayload, String routingInfos) {
        try {
            //validate
            verifyNotNull(adapterInstance, "adapterInstance");
            verifyNotNull(messageType, "messageType");
            verifyNotNull(retailPayload, "retailPayload");

            // Adapter loggers are bound only after validation passes, yet the finally block still
            // releases them when validation fails.
            acquireAllLoggers(adapterInstance);

            //spoof out the rib context because we're not in a rib context but
            //are in a subscriber context.
            String family = deriveFamily(adapterInstance);

            // A failure here throws before any message is built, and the catch below wraps it a
            // second time.
            buildRibContext(adapterInstance);
            PlsqlSubscriberCoreServiceImpl plsqlSubscriberCoreService = new PlsqlSubscriberCoreServiceImpl();

            // A null routingInfos yields a null list, which is passed to the factory as is.
            List<RibMessageRoutingInfo> routingInfoList = buildRoutingInfoListFromString(routingInfos);
            // family here is the derived prefix, not the family parameter given to inject.
            RibMessage rm = RibMessagesFactory.createRibMessage(family, messageType,  retailPayload, "F", routingInfoList, null, null);
            plsqlSubscriberCoreService.subscribe(rm);
            //businessObjectIds are not being added to the rib library
            LOG.debug("Plsql inject call for family("+family+") type("+messageType+") businessObjectId("+businessObjectId+") return successfully.");
        } catch (Exception re) {
            // Only the direct cause's message is added. With no cause, as for the
            // IllegalArgumentException from verifyNotNull, the text ends after "inject. ", and a
            // cause with a null message appends "null".
            Throwable th = re.getCause();
            String rootCauseMsg = "";
            if (th != null) {
                rootCauseMsg = th.getMessage();
            }
            String eMsg = "Exception calling plsql inject. " + rootCauseMsg;
            LOG.error(eMsg, re);
            throw new RuntimeException(eMsg, re);
        } finally {
            // Runs on every exit, success or failure.
            releaseAllLoggers();
        }
    }

    private List<RibMessageRoutingInfo> buildRoutingInfoListFromString(String ribMessageRoutingInfoListAsString) {
        List<RibMessageRoutingInfo> ribMessageRoutingInfoList = null;
        if (ribMessageRoutingInfoListAsString != null) {
            ribMessageRoutingInfoList = RoutingInfosUnmarshaller.unmarshallRoutingInfos(ribMessageRoutingInfoListAsString);
        }
        return ribMessageRoutingInfoList;
    }

    /**
     * Releases in the reverse of the acquisition order, clearing the thread logger last.
     */
    private void releaseAllLoggers() {
        closeAuditLogger();
        closeTimingsLogger();
        releaseSafeLog();
    }

    private void acquireAllLoggers(String adapterInstance) {
        getSafeLog(adapterInstance);
        getSafeTimingsLogger(adapterInstance);
        getSafeAuditLogger(adapterInstance);
    }

    /**
     * Validates that parameter is not null. If is throws an IllegalArgumentException.
     *
     * @param field     field to test for null.
     * @param fieldName human name of the field.
     */
    private void verifyNotNull(Object field, String fieldName) {
        if (field == null) {
            String eMsg = fieldName + " cannot be null.";
            LOG.error(eMsg);
            throw new IllegalArgumentException(eMsg);
        }
    }
}
