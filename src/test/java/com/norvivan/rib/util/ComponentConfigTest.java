/*
 * Runs ComponentConfig's main with System.out captured and requires its whole output to be one
 * parse-timing line. It then checks the Alloc_pub config that PlsqlConfigApiFactory's shared
 * instance gives for rib-rms.
 */
package com.norvivan.rib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ComponentConfig's main parses the PL/SQL API configuration it names, rib-rms-plsql-api.xml,
 * for adaptorClassDef Alloc_pub.
 */
class ComponentConfigTest {

  @Test
  void mainParsesTheConfigurationItNames() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflushing UTF-8 stream, decoded below with the same charset.
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      ComponentConfig.main(new String[0]);
    } finally {
      // Restored in finally so that a failing main still hands the console back to later tests.
      System.setOut(old);
    }
    // Whole seconds only: the pattern admits digits and no fraction.
    assertTrue(buf.toString("UTF-8").trim().matches("Time taken to parse \\(\\d+ seconds\\.\\)"), buf.toString("UTF-8"));

    ComponentConfig cc = PlsqlConfigApiFactory.getInstance().getComponentConfig("rib-rms", "Alloc_pub");
    assertEquals("rib-rms-plsql-api.xml", cc.getConfigFile());
    assertEquals("com.norvivan.rib.collab.general.OracleObjectPublisherComponentImpl", cc.getAdaptorComponentClassDef());
    assertEquals(List.of("Alloc"), cc.getMessageFamilies());
    assertEquals("{call RMSMFM_ALLOC.GETNXT(?,?,?,?,?,?,?,?)}", cc.getStoredProcSignature("Alloc"));
  }
}
