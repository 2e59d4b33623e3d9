/*
 * Runs the main methods of OracleObjectDescriptor and OracleStructDumper and checks their combined
 * console output. The system property rib.db.dir points at a JUnit temporary directory for the
 * whole class and is restored afterwards. The dumper test runs twice, before and after inserting a
 * queued order row, so both the empty and the found case are covered.
 */
package com.norvivan.rib.collab;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OracleObjectDescriptor and OracleStructDumper, run through their main against the database
 * stand-in (a new database in a temporary directory) by a jdbc:oracle: URL.
 */
class OracleToolsTest {

  private static final String URL = "jdbc:oracle:thin:@localhost:1521/rib";

  @TempDir
  static Path dir;

  /**
   * Holds the previous value, or null when the property was unset, so restore clears the property
   * rather than passing null to setProperty, which throws.
   */
  private static String oldDir;

  @BeforeAll
  static void database() {
    oldDir = System.setProperty("rib.db.dir", dir.toString());
  }

  @AfterAll
  static void restore() {
    if (oldDir == null) System.clearProperty("rib.db.dir"); else System.setProperty("rib.db.dir", oldDir);
  }

  interface Main {
    void run(String[] args) throws Exception;
  }

  /** Runs main and returns what it wrote to standard output and standard error. */
  private static String run(Main main, String... args) throws Exception {
    // Both streams are saved before the redirect and restored in finally, so a main that throws
    // doesn't leave later tests writing into this buffer.
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream both = new PrintStream(buf, true, "UTF-8");
    System.setOut(both);
    System.setErr(both);
    try {
      main.run(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    // Carriage returns are dropped so the expected text, written with \n, also matches output that
    // uses CRLF line ends.
    return buf.toString("UTF-8").replace("\r", "");
  }

  @Test
  void objectDescriptorShowsTheTypeTreeOfItsShipmentType() throws Exception {
    String out = run(OracleObjectDescriptor::main, "-", URL, "rib", "rib");
    // Beyond echoing its arguments, the descriptor must mask the password instead of printing it.
    assertTrue(out.contains("url = " + URL + "\nuser = rib\npasswd = ********\n"), out);
    // The expected text fixes the order of the output: the shipment type's columns first, then the
    // columns of its nested TJC_ASNINDTL_TBL type.
    assertTrue(out.contains("SHOWING METADATA\ncolNames[0] = ASN_NO and is of type: VARCHAR2 : 12\n"
        + "colNames[1] = TO_LOCATION and is of type: NUMBER : 2\ncolNames[2] = SHIP_DATE and is of type: DATE : 91\n"
        + "colNames[3] = TJC_ASNINDTL_TBL and is of type: RIB.TJC_ASNINDTL_TBL : 2003\n"
        + "SHOWING METADATA\ncolNames[0] = ITEM and is of type: VARCHAR2 : 12\n"
        + "colNames[1] = QTY_SHIPPED and is of type: NUMBER : 2\n"), out);
  }

  @Test
  void structDumperDumpsTheNextQueuedOrder() throws Exception {
    String[] args = {"-", URL, "rib", "rib", "RIB_OrderDesc_REC"};
    // With nothing queued, the dumper reports status N and prints no record line.
    String none = run(OracleStructDumper::main, args);
    assertTrue(none.contains("status is N\n"), none);
    assertFalse(none.contains("RIB_OrderDesc_REC: "), none);

    // The insert uses the same URL, so it lands in the database the dumper reads on its second
    // run.
    try (Connection c = DriverManager.getConnection(URL, "rib", "rib"); Statement s = c.createStatement()) {
      s.executeUpdate("insert into ORDER_MFQUEUE (MESSAGE_TYPE, ORDER_NO, SUPPLIER, NOT_BEFORE_DATE)"
          + " values ('POCre', 5001, 'S100', DATE '2024-01-20')");
    }
    String out = run(OracleStructDumper::main, args);
    assertTrue(out.contains("status is S\n"), out);
    // The first line lists the attribute names and the second lists the values; attributes the
    // queue row doesn't fill print as <null>, and the date prints with a time part.
    assertTrue(out.contains("\nRIB_OrderDesc_REC: RIB_OID, ns_version_v1, ns_name_OrderDesc, ns_type_bo, ns_location_base, "
        + "ns_level_top, ORDER_NO, SUPPLIER, NOT_BEFORE_DATE\n"
        + "RIB_OrderDesc_REC: <null>, <null>, <null>, <null>, <null>, <null>, 5001, S100, 2024-01-20 00:00:00.0\n"), out);
  }
}
