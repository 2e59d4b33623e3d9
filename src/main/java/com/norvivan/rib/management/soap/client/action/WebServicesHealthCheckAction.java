/*
 * Pings one configured web service named by a request parameter and records the result in the
 * session under that name plus _PingStatus and _PingStatusReasonCode. It resets the factory cache
 * first, then gets a port and calls ping with a fixed message. SOAP faults, policy enforcement
 * failures and other exceptions each give a differently built failure reason.
 */
package com.norvivan.rib.management.soap.client.action;

import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorPortType;
import com.norvivan.rib.binding.subscriber.slave.client.PlsqlApplicationMessageInjectorServiceBean;
import com.norvivan.rib.ui.controller.Action;
import com.sun.xml.ws.fault.ServerSOAPFaultException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import oracle.fabric.common.PolicyEnforcementException;

public class WebServicesHealthCheckAction extends Action {
    private String wsResult;

    private static String SUCCESS = "Success";
    private static String FAILURE = "failure";

    private static String PING_MSG="TestMsg";

    private static String INJECTOR_SERVICE = "InjectorService";
    private static String PLSQL_INJECTOR_SERVICE = "PlsqlApplicationMessageInjectorServiceBeanService";
    private static String RIB_APP_MONITOR_DATA_AGGREGATOR_SERVICE = "RibAppMonitoringDataAggregatorService";

    private static String REASON_CODE_CONNECTION_REFUSED = "Connection Refused";
    private static String REASON_CODE_UNSUPPORTED_OPERATION = "Unsupported Operation";
    private static String REASON_CODE_UNKNOWN = "Unknown";

    private static String SUFIX_PING_STATUS_REASON_CODE = "_PingStatusReasonCode";
    private static String SUFIX_PING_STATUS = "_PingStatus";


    public WebServicesHealthCheckAction() {
    }

    @Override
    public String perform(HttpServletRequest request, String forward)
            throws Exception {

        HttpSession session = request.getSession();
        // The request must carry this exact parameter name; if it is absent, indexing [0] fails
        // before the try.
        String[] parmvalues = request.getParameterValues("serivceToPing");
        String serviceToPing = parmvalues[0];
        String result="";

        try{
            WebServiceConsumerFactory.resetCache();

            // This is an endsWith test, so any name ending in InjectorService uses the
            // InjectorPortType port. The PL/SQL service name ends in BeanService and reaches the
            // next test.
            if (serviceToPing.endsWith(INJECTOR_SERVICE)) {
                InjectorPortType injectorPort = WebServiceConsumerFactory.getServicePort(InjectorPortType.class);
                result = injectorPort.ping(PING_MSG);
            } else if (serviceToPing.equals(PLSQL_INJECTOR_SERVICE)) {
                PlsqlApplicationMessageInjectorServiceBean injectorPort = WebServiceConsumerFactory.getServicePort(PlsqlApplicationMessageInjectorServiceBean.class);
                result = injectorPort.ping(PING_MSG);
            } else if (serviceToPing.equals(RIB_APP_MONITOR_DATA_AGGREGATOR_SERVICE)) {
                // No ping is sent for RIB_APP_MONITOR_DATA_AGGREGATOR_SERVICE
            }

            // Every name that throws nothing ends up here, including the aggregator and unmatched
            // names, which record Success without any call being made.
            session.setAttribute(serviceToPing +SUFIX_PING_STATUS, SUCCESS);
            session.setAttribute(serviceToPing +SUFIX_PING_STATUS_REASON_CODE, SUCCESS);
        } catch (ServerSOAPFaultException e){
            QName code = e.getFault().getFaultCodeAsQName();
            session.setAttribute(serviceToPing + SUFIX_PING_STATUS, FAILURE);
            // The reason is the fault code's local part, then a colon, then the exception message,
            // for example "Server:<message>".
            session.setAttribute(serviceToPing +SUFIX_PING_STATUS_REASON_CODE, code.getLocalPart()+":"+e.getMessage());

        } catch (PolicyEnforcementException owsmException){
            QName code = owsmException.getFaultCode();
            session.setAttribute(serviceToPing + SUFIX_PING_STATUS, FAILURE);
            session.setAttribute(serviceToPing +SUFIX_PING_STATUS_REASON_CODE, code.getLocalPart()+":"+ owsmException.getMessage());

        } catch (Exception e){
            // This starts as Unknown:<message>. If the innermost cause's class name contains
            // ConnectException, it is replaced with Connection Refused plus the outer exception's
            // message.
            session.setAttribute(serviceToPing + SUFIX_PING_STATUS, FAILURE);
            session.setAttribute(serviceToPing +SUFIX_PING_STATUS_REASON_CODE, REASON_CODE_UNKNOWN+":"+e.getMessage());

            if (e.getCause() != null) {
                Throwable t = unwindException(e.getCause());
                if (t.getClass().getName().contains("ConnectException"))
                    session.setAttribute(serviceToPing +SUFIX_PING_STATUS_REASON_CODE, REASON_CODE_CONNECTION_REFUSED+":"+e.getMessage());
            }
        }
        return forward;
    }

    /**
     * Follows getCause recursively and returns the innermost throwable; it returns null only for
     * null input.
     */
    public static Throwable unwindException(Throwable th) {
          if (th != null && th.getCause() != null) {
            return unwindException(th.getCause());
          }
        return th;
    }
}
