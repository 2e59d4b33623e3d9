/*
 * Runs each unmarshaller's main on XML written to a temporary file and captures what it prints,
 * collapsing the output to one line so that assertions can match the marshalled XML as plain
 * substrings. run swaps System.out for an in-memory buffer and restores it in a finally block, so
 * a main that throws still leaves the console in place. file prepends an XML declaration and
 * writes into the JUnit-managed directory injected into dir. The last test bypasses main and calls
 * getRibMessage, then updateRibMessage on that same message, to check that the routing detail
 * survives an update from identical input.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The unmarshaller tools read a RibMessages or ribMessage file (RoutingInfosUnmarshaller its own
 * sample) and print what they read marshalled back to XML.
 */
class UnmarshallerToolsTest {

  /**
   * A message with routing info carrying one detail and a publish time; its payload is escaped
   * XML, so the parser reads it as a single text node rather than as child elements.
   */
  private static final String MESSAGE1 = "<ribMessage><family>ItemHdr</family><type>ItemHdrCre</type><id>100100</id>"
      + "<ribmessageID>rib-sim_ItemHdr_pub_1</ribmessageID>"
      + "<routingInfo><name>to_phys_loc</name><value>77</value>"
      + "<detail><dtl_name>to_phys_loc_type</dtl_name><dtl_value>W</dtl_value></detail></routingInfo>"
      + "<publishTime>2024-01-15 10:00:01.300 UTC</publishTime>"
      + "<messageData>&lt;ItemHdrDesc&gt;&lt;item&gt;100100&lt;/item&gt;&lt;/ItemHdrDesc&gt;</messageData>"
      + "</ribMessage>";
  /**
   * A message with a hospital id and a failure block and no routing info, covering the other
   * optional parts of a ribMessage.
   */
  private static final String MESSAGE2 = "<ribMessage><family>ItemHdr</family><type>ItemHdrMod</type><id>100200</id>"
      + "<hospitalID>5</hospitalID><failure><time>2024-01-15 10:05:00.000 UTC</time>"
      + "<location>rib-sim_ItemHdr_sub_1</location><description>CONSUME failed</description></failure>"
      + "<messageData>&lt;ItemHdrDesc&gt;&lt;item&gt;100200&lt;/item&gt;&lt;/ItemHdrDesc&gt;</messageData>"
      + "</ribMessage>";

  /**
   * JUnit creates a fresh directory for each test and deletes it afterwards; file() resolves names
   * inside it.
   */
  @TempDir
  Path dir;

  private static String run(Consumer<String[]> main, String... args) throws Exception {
    // The previous stream is kept so that it can be put back even when main throws.
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush is on so that each println reaches buf before it is read; UTF-8 matches the
    // decoding below.
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      main.accept(args);
    } finally {
      System.setOut(old);
    }
    // Carriage returns are dropped first, so CRLF line endings reduce to bare newlines.
    String out = buf.toString("UTF-8").replace("\r", "");
    // Removes each newline together with the whitespace around it, joining pretty-printed XML into
    // one line: "<a>\n  <b>" becomes "<a><b>". Whitespace inside text survives unless it touches a
    // newline.
    return out.replaceAll("\\s*\n\\s*", "");
  }

  private String file(String name, String xml) throws Exception {
    // Files.writeString returns the path it wrote; its string form becomes the program argument.
    return Files.writeString(dir.resolve(name), "<?xml version=\"1.0\"?>\n" + xml).toString();
  }

  @Test
  void ribMessagesUnmarshallerPrintsEveryMessageItRead() throws Exception {
    String out = run(RibMessagesUnmarshaller::main,
        file("msgs.xml", "<RibMessages>" + MESSAGE1 + MESSAGE2 + "</RibMessages>"));
    // Only the start of the root tag is matched, so attributes such as a namespace may follow it.
    assertTrue(out.contains("marshaled xml=<RibMessages"), out);
    assertTrue(out.contains("<ribMessage><family>ItemHdr</family><type>ItemHdrCre</type><id>100100</id>"
        + "<ribmessageID>rib-sim_ItemHdr_pub_1</ribmessageID><routingInfo><name>to_phys_loc</name><value>77</value>"
        + "<detail><dtl_name>to_phys_loc_type</dtl_name><dtl_value>W</dtl_value></detail></routingInfo>"
        + "<publishTime>2024-01-15 10:00:01.300 UTC</publishTime>"
        + "<messageData>&lt;ItemHdrDesc&gt;&lt;item&gt;100100&lt;/item&gt;&lt;/ItemHdrDesc&gt;</messageData>"), out);
    assertTrue(out.contains("<type>ItemHdrMod</type><id>100200</id>"), out);
    // The failure description was read as plain text but is expected back wrapped in CDATA.
    assertTrue(out.contains("<hospitalID>5</hospitalID><failure><time>2024-01-15 10:05:00.000 UTC</time>"
        + "<location>rib-sim_ItemHdr_sub_1</location><description><![CDATA[CONSUME failed]]></description></failure>"), out);
  }

  @Test
  void ribMessageUnmarshallerPrintsTheMessageItRead() throws Exception {
    String out = run(RibMessageUnmarshaller::main, file("msg.xml", MESSAGE1));
    assertTrue(out.contains("marshaled xml=<ribMessage><family>ItemHdr</family><type>ItemHdrCre</type>"
        + "<id>100100</id><ribmessageID>rib-sim_ItemHdr_pub_1</ribmessageID><routingInfo><name>to_phys_loc</name>"), out);
    // MESSAGE1 has no customFlag, yet the output ends with customFlag F, so reading or writing
    // supplies F when the element is absent.
    assertTrue(out.contains("<customFlag>F</customFlag></ribMessage>"), out);
  }

  @Test
  void routingInfosUnmarshallerPrintsEachRoutingInfoOfItsSample() throws Exception {
    // Called with no arguments, this main reads its own built-in sample instead of a file.
    String out = run(RoutingInfosUnmarshaller::main);
    assertTrue(out.contains("Routing Info after unmarshall = <routingInfo><name>facility_type</name><value>PROD</value></routingInfo>"), out);
    assertTrue(out.contains("Routing Info after unmarshall = <routingInfo><name>to_phys_loc</name><value>77</value>"
        + "<detail><dtl_name>to_phys_loc_type</dtl_name><dtl_value>W</dtl_value></detail>"
        + "<detail><dtl_name>xyz</dtl_name><dtl_value>abc</dtl_value></detail></routingInfo>"), out);
  }

  @Test
  void updateKeepsRoutingDetailsWhoseValuesAreUnchanged() {
    // Separate instances and streams are used; the second read updates the existing message in
    // place rather than returning a new one.
    RibMessage message = new RibMessageUnmarshaller().getRibMessage(new java.io.ByteArrayInputStream(MESSAGE1.getBytes()));
    new RibMessageUnmarshaller().updateRibMessage(message, new java.io.ByteArrayInputStream(MESSAGE1.getBytes()));
    // Routing info 0 and detail 0 are the single to_phys_loc info and its to_phys_loc_type detail
    // from MESSAGE1.
    RibMessageRoutingInfoDetail detail = message.getRibMessageRoutingInfos().get(0).getDetail(0);
    assertEquals("to_phys_loc_type", detail.getDtlName());
    assertEquals("W", detail.getDtlValue());
  }
}
