/*
 * Looks up, on each inject call, the local home class of the application's Injector EJB from
 * RibProperties, creates an Injector from it through EjbBasedInjectorLocator, and passes each
 * message's family, type and payload to that injector in array order. A missing property or an
 * unloadable class becomes a RetailSystemException before any message is handed over.
 */
package com.norvivan.rib.binding.injector.impl;

import com.norvivan.rib.app.messaging.service.RibMessageVO;
import com.norvivan.rib.binding.injector.ApplicationMessageInjector;
import com.norvivan.rib.binding.injector.EjbBasedInjectorLocator;
import com.norvivan.rib.binding.injector.Injector;
import com.norvivan.rib.util.RibProperties;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * J2EE injector: hands each message, as family, type and payload, to the application's
 * Injector EJB, whose local home class the property injector.j2ee.localHome names.
 */
public class ApplicationMessageInjectorImpl implements ApplicationMessageInjector {

    /** Property naming the local home class of the application's Injector EJB. */
    public static final String INJECTOR_LOCAL_HOME = "injector.j2ee.localHome";

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationMessageInjectorImpl.class);

    @Override
    public void inject(RibMessageVO[] ribMessages) throws RetailBusinessException, RetailSystemException {
        // One injector serves the whole array; if injector.inject throws, the loop stops, so
        // earlier messages have already been handed over and later ones are never attempted.
        Injector injector = EjbBasedInjectorLocator.createInjectorInstance(getInjectorLocalHome());
        for (RibMessageVO ribMessageVo : ribMessages) {
            // businessObjectId appears only in this log line; the injector itself receives family,
            // type and payload.
            LOG.debug("Injecting family(" + ribMessageVo.getFamily() + ") type(" + ribMessageVo.getType()
                    + ") businessObjectId(" + ribMessageVo.getBusinessObjectId() + ").");
            injector.inject(ribMessageVo.getFamily(), ribMessageVo.getType(), ribMessageVo.getPayload());
        }
    }

    private Class<?> getInjectorLocalHome() throws RetailSystemException {
        String homeClassName = RibProperties.instance().getStringProp(INJECTOR_LOCAL_HOME);
        // Only null counts as unset here, which gives a message naming the property instead of the
        // NullPointerException Class.forName would throw.
        if (homeClassName == null) {
            throw new RetailSystemException("Property " + INJECTOR_LOCAL_HOME + " is not set.");
        }
        try {
            // Passing true runs the class's static initialisers on load, and the thread's context
            // class loader is used rather than this class's own loader.
            return Class.forName(homeClassName, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RetailSystemException("Injector local home(" + homeClassName + ") not found.", e);
        }
    }
}
