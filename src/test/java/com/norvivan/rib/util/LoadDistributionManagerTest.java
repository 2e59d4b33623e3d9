package com.norvivan.rib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The channel a family and business object id are sent on.
 */
class LoadDistributionManagerTest {

  private final LoadDistributionManager manager = LoadDistributionManager.getInstance();

  @Test
  void channelComesFromTheDigestOfFamilyAndIdAndIsKeptForTheKey() {
    // md5("ItemHdr:1001") has hex digits summing to 207: 207 % 4 + 1 = 4
    assertEquals(4, manager.calculateChannelNumber("ItemHdr", "1001", 4));
    // the cached channel is returned even when another maximum is passed later
    assertEquals(4, manager.calculateChannelNumber("ItemHdr", "1001", 7));
    // md5("Orders:1001") sums to 229: 229 % 4 + 1 = 2
    assertEquals(2, manager.calculateChannelNumber("Orders", "1001", 4));
  }

  @Test
  void singleChannelNullIdAndBadArguments() {
    assertEquals(1, manager.calculateChannelNumber("Orders", "77", 1));
    for (int i = 0; i < 20; i++) {
      int channel = manager.calculateChannelNumber("Orders", null, 3);
      assertTrue(channel >= 1 && channel <= 3);
    }
    assertThrows(NullPointerException.class, () -> manager.calculateChannelNumber(null, "1", 2));
    assertThrows(IllegalArgumentException.class, () -> manager.calculateChannelNumber("Orders", "1", 0));
  }

  @Test
  void mainPrintsTheChannelOfFamilyIdAndChannelCount() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      // md5("ItemHdr:2002") has hex digits summing to 262: 262 % 3 + 1 = 2
      LoadDistributionManager.main(new String[] {"ItemHdr", "2002", "3"});
    } finally {
      System.setOut(old);
    }
    assertEquals("2", buf.toString("UTF-8").trim());
  }
}
