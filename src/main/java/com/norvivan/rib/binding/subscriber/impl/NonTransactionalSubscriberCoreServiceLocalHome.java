/*
 * Local home whose create() yields the subscriber bean's local view; it also holds a
 * component-environment name and a JNDI name for looking it up.
 */
package com.norvivan.rib.binding.subscriber.impl;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface NonTransactionalSubscriberCoreServiceLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/NonTransactionalSubscriberCoreServiceLocal";
    String JNDI_NAME = "com/norvivan/rib/binding/subscriber/NonTransactionalSubscriberCoreServiceLocal";

    NonTransactionalSubscriberCoreServiceLocal create() throws CreateException;
}
