/*
 * Contract for sending one Alert; AlertPublisherFactory forwards each call to every configured
 * implementation.
 */
package com.norvivan.rib.alert;

public interface AlertPublisher
{

	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/AlertPublisher.java,v 1.3 2004/05/27 21:35:37 devuser2 Exp $";

    public void publish(Alert alert);

}
