/*
 * Exception type built on CausableException. BeanNodeField.putValueObj catches it and rethrows it
 * as a RuntimeException. The four constructors pass through to the matching superclass ones: no
 * arguments, a message, a message with a cause, or a cause alone. Each logs the header string at
 * debug level through the inherited LOG.
 */
package com.norvivan.rib.translate;

import com.norvivan.rib.collab.CausableException;

public class ObjectCreationException extends CausableException {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/ObjectCreationException.java,v 1.4 2007/12/04 17:56:30 devuser Exp $";
    /**
     * Fixed at 1L. Changing it makes instances serialized under this value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public ObjectCreationException() {
        super();
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/ObjectCreationException.java,v 1.4 2007/12/04 17:56:30 devuser Exp $");

    }

    public ObjectCreationException(String message) {
        super(message);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/ObjectCreationException.java,v 1.4 2007/12/04 17:56:30 devuser Exp $");

    }

    public ObjectCreationException(String message, Throwable t) {
        super(message, t);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/ObjectCreationException.java,v 1.4 2007/12/04 17:56:30 devuser Exp $");

    }

    public ObjectCreationException(Throwable t) {
        super(t);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/ObjectCreationException.java,v 1.4 2007/12/04 17:56:30 devuser Exp $");

    }
    
    
    
}
