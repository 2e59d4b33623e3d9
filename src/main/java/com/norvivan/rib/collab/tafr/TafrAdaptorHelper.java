/*
 * Runs one batch of RIB messages through a TAFR object and publishes what it produces through the
 * message router taken from the RibContext. The router is the state shared between the two phases.
 * convertMessages first clears it, then hands every input message to the TAFR's processRibMessage,
 * which routes its outputs into the router. Only after the whole batch has been processed does it
 * ask the router to send the messages for all topics. retrieveTafr can build a TAFR by class name,
 * and cleanup and end only clear the router.
 */
package com.norvivan.rib.collab.tafr;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.collab.AdaptorHelper;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.TimestampType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TafrAdaptorHelper extends AdaptorHelper implements TafrHelperIface {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/TafrAdaptorHelper.java,v 1.21 2008/02/29 09:50:31 rlee Exp $";
        
    private final static Logger LOG =
        LoggerFactory.getLogger(TafrAdaptorHelper.class);

    private TimingsLogger timingsLogger;
    /**
     * Collects the messages routed by the TAFR until sendRibMessagesForAllTopics publishes them,
     * and is cleared before each batch.
     */
    MessageRouterIface msgRouter;
    /**
     * Receives every input message; convertMessages casts it to DefaultTafrImpl to read the split
     * flag.
     */
    TafrIface tafr;

    public TafrAdaptorHelper(TafrIface tafrIface, String messageFamily, RibContext ribContext) {
        super(messageFamily, ribContext);
        LOG.debug(VERSION_STR);
        this.timingsLogger = TimingsLoggerFactory.getTimingsLogger(getClass());
        tafr = tafrIface;
  	    this.msgRouter = ribContext.getMessageRouter();
  	    if( LOG.isDebugEnabled() )
          LOG.debug("TafrAdaptorHelper...msgRouter: " + this.msgRouter.getClass().getName());
    }
    
    public TafrAdaptorHelper(TafrIface tafrIface, String messageFamily, RibContext ribContext,
                                String defaultPubTopic) {
      
      // Delegating first sets msgRouter, which must exist before the default topic is set on it;
      // the topic comes from the flow node found by getOutTopic.
      this(tafrIface,messageFamily,ribContext);
      msgRouter.setDefaultTopic(getOutTopic(ribContext.getJmsLocation()));
    }

    /**
     * Loads the class with Class.forName and creates it through its no-argument constructor. Each
     * reflective failure, and a class that does not implement TafrIface, becomes a TafrException
     * naming the class.
     */
    public TafrIface retrieveTafr(String className) throws TafrException {
        Object tafrObj;
        try {
            Class<?> tafrClass = Class.forName(className);
            tafrObj = tafrClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new TafrException("Unable to locate class named: " +
                                    className +
                                    " on the CLASSPATH.  Error: " +
                                    cnfe.toString());
        } catch (InstantiationException ie) {
            ie.printStackTrace();
            throw new TafrException("Unable to instantiate or construct class named: " +
                                    className + "  Error: " + ie.toString());
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            throw new TafrException("Unable to access class named: " +
                                    className + "  Error: " + iae.toString());

        }
        // Verify that TafrIface is implemented.
        if (tafrObj instanceof TafrIface)
            return (TafrIface)tafrObj;
        else {
            throw new TafrException("Class Name found for this TAFR does not implement TafrIface");
        }
    }

    public static void init(RibContext context) {
    }

    public static void init(RibContext context, String messageFamily) {
    }

    public boolean checkResult() {
        return true;
    }

    public void convertMessages(RibMessages msgsIn, RibMessages msgsOut) throws TafrException {
        // Taken before processing, so the collected execution-time event covers filtering and
        // transforming the batch, not the publishing that follows.
        long apiCallStartTime = System.currentTimeMillis();
        this.timingsLogger.debug(TimestampType.STARTTAFRING);
        final int ribMsgCount = msgsIn.countRibMessage();
        // Clearing first keeps messages routed in an earlier batch from being sent with this one.
        this.msgRouter.cleanup();
        for( int msgIdx = 0; msgIdx < ribMsgCount; ++msgIdx){
          // A TafrException from any message leaves the loop before anything is published.
          tafr.processRibMessage( msgsIn.getRibMessage( msgIdx), msgRouter);
        }       
      
          
        if (this.timingsLogger.isInfoEnabled()) {
          AdapterEventCollector sc = new AdapterEventCollector();
          sc.collectIntegrationApiExecutionTimeEvent(
             RibContextFactory.getCurrentRibContext().getJmsLocation().getAdaptorInstance(),
             System.currentTimeMillis() - apiCallStartTime);

          }
        if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuilder().append("Done converting all messages, total number of messages pre-TAFR: ").append(ribMsgCount).
                  append(" total").append(" number of messages post-TAFR: N/A ").toString());
        }
        
        try {
            // The cast requires the TAFR to be a DefaultTafrImpl or subclass; otherwise the
            // ClassCastException is logged and rethrown by the RuntimeException branch.
            msgRouter.sendRibMessagesForAllTopics(msgsOut, 
                            ((DefaultTafrImpl)tafr).needToSplitOnePayloadIntoMultiplePayload());
        } 
        catch (TafrException e) {
            e.printStackTrace();
            LOG.error("Caught and rethrowing exception of type: " +
                      e.getClass().getName() + ", message: " + e.getMessage());
            throw e;        
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            LOG.error("Caught and rethrowing exception of type: " +
                      e.getClass().getName() + ", message: " + e.getMessage());
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            LOG.error( "Caught an exception publishing the TAFR implementation output: ",e);
            LOG.error( "Wrappering and re-throwing exception as TafrException");       
            throw new TafrException("Error publishing output messages", e );
        }
        // Reached only when publishing threw nothing.
        LOG.debug( "messages sent");
        this.timingsLogger.debug(TimestampType.ENDTAFRING);
    }
    
    public void cleanup(){
      msgRouter.cleanup();
    }

    /**
     * The abort flag is not consulted; both a normal end and an abort just clear the router.
     */
    public void end(boolean abort){
      cleanup();
    }


    /**
     * Error-code and error-message lookups are not supported here; any call throws a
     * RuntimeException.
     */
    protected String getErrorCodeMethodName() {
        throw new RuntimeException("This method should never be called in a TafrHelper");
    }

    protected String getErrorMessageMethodName() {
        throw new RuntimeException("This method should never be called in a TafrHelper");
    }

     /**
     * Gets the id of the output topic in the RIB topology configuration
     * for this adaptor instance.
     */
    private String getOutTopic(JmsLocation jmsLocation) {
        // The node ID joins the application name and the adaptor class definition with a dot, e.g.
        // "app1" and "ItemPub" give "app1.ItemPub".
        String appName = jmsLocation.getAppName();
        String adapterClassDef = jmsLocation.getAdaptorInstance().getAdaptorClassDef().toString();

        return RibIntegrationFlowsFactory.getRibIntegrationFlows()
            .getNodeForNodeID(appName + "." + adapterClassDef).getOutTopic();
    }

}
