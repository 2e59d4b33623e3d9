/*
 * Checks that RetailServiceFactory maps a service interface to its configured implementation, and
 * that RibMessagesFactory builds a RibMessage from the caller's arguments. An unmapped interface
 * must fail with a RetailConfigurationException that names it. A hospital application service must
 * also run once a service context is set for the thread. The last test creates that context before
 * the call and discards it in finally, so no context is left on the test thread.
 */
package oracle.retail.integration.framework.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvivan.rib.app.hospital.service.impl.nonj2ee.HospitalSubscriberAppServiceImpl;
import com.norvivan.rib.collab.MiddlewareProviderType;
import com.norvivan.rib.domain.getnext.service.GetNextPublisherCoreService;
import com.norvivan.rib.domain.getnext.service.impl.GetNextPublisherCoreServiceImpl;
import com.norvivan.rib.domain.hospital.service.HospitalCoreService;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.domain.ribmessage.bo.impl.RibMessageImpl;
import com.norvivan.rib.domain.servicecontext.AbstractRibServiceContext;
import com.norvivan.rib.domain.servicecontext.ServiceContextDispenser;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.junit.jupiter.api.Test;

/**
 * The factories hand out the implementations of retail-service-impl.properties.
 */
class RetailServiceFactoryTest {

  @Test
  void mappedInterfacesGiveTheirImplementation() {
    assertTrue(RetailServiceFactory.getService(GetNextPublisherCoreService.class)
        instanceof GetNextPublisherCoreServiceImpl);
    // built through the constructor taking the caller's argument types
    RibMessage message = RibMessagesFactory.createRibMessage("ItemHdr", "ItemCre", "<x/>", "T", null, null, null);
    assertTrue(message instanceof RibMessageImpl);
    // The family and the payload come back from the first and third arguments.
    assertEquals("ItemHdr", message.getFamily());
    assertEquals("<x/>", message.getMessageData());
  }

  @Test
  void unmappedInterfaceFailsWithConfigurationException() {
    // With no mapping the lookup throws instead of returning null, and the message must name the
    // missing interface.
    RetailConfigurationException e = assertThrows(RetailConfigurationException.class,
        () -> RetailServiceFactory.getService(HospitalCoreService.class));
    assertTrue(e.getMessage().contains(HospitalCoreService.class.getName()));
  }

  @Test
  void hospitalAppServiceCallsTheCoreServiceOfItsInterface() {
    // the hospital services read the service context of the thread that serves the messages
    ServiceContextDispenser.createServiceContext(new AbstractRibServiceContext(MiddlewareProviderType.J2EE) {
      // Callbacks are left empty because the call only needs a context to be present, not its
      // behaviour.
      public void onCreate() { }
      public void onDiscard() { }
      public void onComplete() { }
      public void populateMe(Object[] envContext) { }
      public int getReferenceCount() { return 0; }
    });
    try {
      // Passes when notOkToRemove returns without throwing; its result is not checked.
      new HospitalSubscriberAppServiceImpl().notOkToRemove();
    } finally {
      // Discarding in finally clears the thread's context even when the call fails.
      ServiceContextDispenser.discardCurrent();
    }
  }
}
