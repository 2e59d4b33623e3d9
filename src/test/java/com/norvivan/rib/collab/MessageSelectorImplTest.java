/*
 * Checks that the NULL middleware provider type yields a selector whose selector string is null.
 */
package com.norvivan.rib.collab;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MessageSelectorImplTest {

  @Test
  void nullProviderGetsAnEmptySelector() {
    assertNull(MessageSelectorImpl.createMessageSelector(MiddlewareProviderType.NULL).getMessageSelector());
  }
}
