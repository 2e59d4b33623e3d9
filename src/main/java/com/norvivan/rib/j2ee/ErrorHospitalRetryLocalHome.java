package com.norvivan.rib.j2ee;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home interface for Stateless Session Error Hospital Retry EJB.
 */
public interface ErrorHospitalRetryLocalHome extends EJBLocalHome
{
	/**
	 * COMP_NAME is the component-environment reference. JNDI_NAME is the global name the timer
	 * task looks up.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/ErrorHospitalRetryLocal";
	public static final String JNDI_NAME = "com/retek/rib/j2ee/ErrorHospitalRetryLocal";

    public ErrorHospitalRetryLocal create() throws CreateException;
}
