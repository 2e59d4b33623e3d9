package com.norvivan.rib.collab;

import com.norvivan.rib.util.EnumeratedType;

/**
 * Instances are matched by reference in MessageSelectorImpl.createMessageSelector, so callers must
 * pass these constants. A new instance with an equal name matches no branch and ends in a
 * RuntimeException.
 */
public class MiddlewareProviderType extends EnumeratedType {

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/MiddlewareProviderType.java,v 1.4 2007/12/04 17:56:27 devuser2 Exp $";


    /**
     * The Chelsea implementation of the MOM.
     */
    public static final MiddlewareProviderType CHELSEA = new MiddlewareProviderType("CHELSEA");

    /**
     * The J2EE implementation of the MOM.
     */
    public static final MiddlewareProviderType J2EE = new MiddlewareProviderType("J2EE");

    /**
     * A null implementation of the MOM.
     */
    public static final MiddlewareProviderType NULL = new MiddlewareProviderType("NULL");

	/**
	 * The SBYN implementation of the MOM
	 */
	public static final MiddlewareProviderType SBYN = new MiddlewareProviderType("SBYN");
	
    /**
     * A jUnit implementation of the MOM.
     */
    public static final MiddlewareProviderType JUNIT = new MiddlewareProviderType("JUNIT");

    /**
     * Creates a new instance of the enumerated type using the
     * specified name.
     */
    public MiddlewareProviderType(String name) {
        super(name);
        LOG.debug(VERSION_STR);
    }

}
