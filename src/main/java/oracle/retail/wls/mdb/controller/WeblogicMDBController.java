package oracle.retail.wls.mdb.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WeblogicMDBController: The job of this class is to managed the state of
 * Weblogic MDB(Message-Driven Bean).
 *
 */
public class WeblogicMDBController {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/rib-wls-mdb-controller/src/oracle/retail/wls/mdb/controller/WeblogicMDBController.java,v 1.2 2010/11/22 19:45:05 devuser Exp $";
    // Logging information
    private static final Logger LOG = LoggerFactory
            .getLogger(WeblogicMDBController.class);

    static {
        LOG.debug(VERSION_STR);
    }

    // Adapter instance to control.
    private String adapterInstance;
    // Utility class for JMX lookups and operations.
    private WeblogicMDBControllerUtil util;
    
    public WeblogicMDBController(String appName, String adaptorInstance){
        this.adapterInstance = adaptorInstance;
        
        // Each controller has its own util, but the util's credentials and ObjectName cache are
        // static and shared by every instance.
        this.util = new WeblogicMDBControllerUtil(appName);
    }
    
    /**
     * Start the mdb.
     */
    public String start() throws Exception{
        return invokeOperation("start");        
    }
    
    /**
     * Stop the mdb.
     */
    public String stop() throws Exception{
        return invokeOperation("stop");       
    }
    
    /**
     * Get state of the adapter.
     */
    public String getState() throws Exception{
        if (LOG.isDebugEnabled()) {
            LOG.debug("getState() on adapetr(" + adapterInstance
                    + ") invoked through JMX");
        }
        
        // Reads the state once, without the retry wait that start and stop use.
        return util.getJMXState(adapterInstance);
    }
    
    /**
     * Invoke operation on the MDB via JMX.
     */
    private String invokeOperation(String operationName) throws Exception{
        // "start" maps to the MDB's resume operation and "stop" to suspend. Any other name invokes
        // nothing and only reads the state.
        if(operationName.equalsIgnoreCase("start")){
            util.invokeJMXOperation("resume", adapterInstance);}
        else if(operationName.equalsIgnoreCase("stop")){
            util.invokeJMXOperation("suspend", adapterInstance);
        }
        return util.getJMXState(adapterInstance);
    }
}
