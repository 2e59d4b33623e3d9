/*
 * Contract for handing one message, identified by family and type with its payload, to a business
 * implementation that may fail with either checked exception.
 */
package com.norvivan.rib.binding.injector;

import com.oracle.retail.integration.payload.Payload;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

public interface Injector {
    static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/injector/Injector.java,v 1.6 2010/10/04 18:25:21 cvsuser1 Exp $";
    void inject(String family, String type, Payload payload) throws RetailBusinessException, RetailSystemException;
}
