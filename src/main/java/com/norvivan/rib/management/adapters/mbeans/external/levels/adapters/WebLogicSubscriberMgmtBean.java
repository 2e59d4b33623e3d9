/*
 * Subscriber management bean whose start, stop and state operations are delegated to a WebLogic
 * MDB controller created per bean instance. The controller is built in the constructor from the
 * inherited application name and adaptor instance, and both overridden methods go through it.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import oracle.retail.wls.mdb.controller.WeblogicMDBController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebLogicSubscriberMgmtBean extends SubscriberMgmtBean {
// Constants
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/WebLogicSubscriberMgmtBean.java,v 1.5 2010/11/08 21:52:08 devuser3 Exp $";
    private static final Logger LOG = LoggerFactory.getLogger(WebLogicSubscriberMgmtBean.class);
    static {
        // Logs the version once, when the class is initialized, rather than on each construction.
        LOG.debug(VERSION_STR);
    }
    private static final long serialVersionUID = 1L;
    private WeblogicMDBController weblogicMdbController;

    public WebLogicSubscriberMgmtBean(String id, String name, String desc, String initialState) {
        super(id, name, desc, initialState);
        weblogicMdbController = new WeblogicMDBController(getAppName(), adaptorInstance);
    }

    /**
     * Invokes the named operation ("start" or "stop") on the MDB controller.
     *
     * @return result of the operation.
     */
    @Override
    protected String invokeOperation(String operationName) throws Exception {
        String res;
        // Operation names are matched exactly and case-sensitively; anything else, such as
        // "Start", throws, and a null name throws NullPointerException.
        if (operationName.equals("stop")) {
            res = weblogicMdbController.stop();
        } else if (operationName.equals("start")) {
            res = weblogicMdbController.start();
        } else {
            throw new RuntimeException("invalid operation name:" + operationName);
        }
        return res;
    }

    @Override
    protected String getState() throws Exception {
        String state = null;
        try{
            state = weblogicMdbController.getState();
        } catch(Exception e) {
            String errorDesc = "Could not get state attribute from " + this.getClass();
            LOG.error(errorDesc, e);
            // The failure is logged and published as an alert under this bean's id before the same
            // exception is rethrown, so callers still see it.
            publishAlert(getId(), errorDesc, e);
            throw e;
        }
        return state;
    }
}
