/*
 * Checks MessageFlow.findNode against nodes keyed by app name and adapter class. A single match
 * comes back as the same instance, and no match fails with a message starting "No node". Two
 * matching nodes fail with a message about uniqueness.
 */
package com.norvivan.rib.app.messaging.flows.service;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvivan.rib.domain.configuration.ConfigurationException;

import org.junit.jupiter.api.Test;

class MessageFlowTest {

  private static Node node(String appName, String adapter) {
    Node node = new Node();
    node.setAppNameAttribute(appName);
    node.setAdapterClassDefAttribute(adapter);
    return node;
  }

  @Test
  void findNodeNeedsExactlyOneMatch() throws Exception {
    MessageFlow flow = new MessageFlow();
    Node sim = node("sim", "ItemHdr_sub");
    flow.addNode(sim);
    flow.addNode(node("rms", "ItemHdr_pub"));
    assertSame(sim, flow.findNode("sim", "ItemHdr_sub"));
    assertTrue(assertThrows(ConfigurationException.class, () -> flow.findNode("sim", "ItemHdr_pub"))
        .getMessage().startsWith("No node"));
    // A second sim/ItemHdr_sub node turns the lookup that just succeeded into a failure.
    flow.addNode(node("sim", "ItemHdr_sub"));
    assertTrue(assertThrows(ConfigurationException.class, () -> flow.findNode("sim", "ItemHdr_sub"))
        .getMessage().contains("unique"));
  }
}
