/*
 * Stateless EJB that passes an enable or disable request for the RIB application straight to the
 * injected SystemManagementServiceBean.
 */
package com.oracle.retail.rib.management;

import javax.ejb.Stateless;
import javax.inject.Inject;

@Stateless()
/**
 * System Management Service
 */
public class SystemManagementService {

    @Inject
    SystemManagementServiceBean systemManagementServiceBean;

    public void callService(String isRibAppEnabledValue) throws Exception {
        systemManagementServiceBean.setRibAppEnabled(isRibAppEnabledValue);
    }
}
