package com.norvivan.rib.binding.injector;

import com.norvivan.rib.app.messaging.service.RibMessageVO;

import oracle.retail.integration.framework.common.service.RetailService;
import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

/**
 * Injects application messages, taken from a topic, into the application.
 */
public interface ApplicationMessageInjector extends RetailService {

    /**
     * @param ribMessages the messages, in the order they are to be applied.
     */
    void inject(RibMessageVO[] ribMessages) throws RetailBusinessException, RetailSystemException;
}
