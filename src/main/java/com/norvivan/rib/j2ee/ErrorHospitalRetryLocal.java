/*
 * Local business interface for hospital retry and poison message import.
 */
package com.norvivan.rib.j2ee;

import javax.ejb.EJBLocalObject;

public interface ErrorHospitalRetryLocal extends EJBLocalObject 
{
	public int retry(String adapterInstance, String reasonCode);
	public void processPoisonMessages() throws Exception;
}
