/*
 * Starts the whole program once for the class in an embedded container, on free HTTP and JMS ports
 * and with a database directory that is new on each run. Each test then drives it only from
 * outside: rows inserted into the publisher's queue table, JMS messages published to the topic,
 * form posts to the admin servlet and SOAP calls to the system management endpoint. Results are
 * checked by polling database tables and log files, because every stage runs asynchronously.
 * Configuration overrides that point endpoints back at this same server are inserted before
 * start(), because startup reads them. All tests share one server and database, so each uses its
 * own item ids, and tests that switch an app type or flag reset it in a finally block.
 */
package com.norvivan.rib.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import com.sun.net.httpserver.HttpServer;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.tomee.embedded.Container;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs on the running program: RibSimServer.start() on free ports with a new database under
 * target/, then publish, TAFR and subscribe, the error hospital of subscriber and publisher (with the
 * publisher retry through PUB_RETRY), the subscriber through the retail application's injectors
 * (J2EE, SOAP, REST: stand-ins) and their health checks, publish and subscribe through the remote
 * PL/SQL slave services (SOAP and REST), a runtime override saved, log levels applied and an
 * injector connection saved through the admin actions, the application disabled and enabled through
 * the system management service.
 */
class RibSimServerTest {

  /**
   * Every update, query and await opens a new JDBC connection to this URL, while HTTP and JMS
   * traffic goes to the ports chosen in start().
   */
  private static final String DB_URL = "jdbc:oracle:thin:@localhost:1521/rib";
  /**
   * System properties whose values before start() are saved and restored by stop(); any that was
   * unset is cleared again rather than set.
   */
  private static final String[] PROPS = {"rib.http.port", "rib.jms.port", "rib.db.dir", "java.naming.factory.initial"};
  private static final Map<String, String> saved = new HashMap<>();
  /**
   * The context class loader from before start(), reinstated by stop().
   */
  private static ClassLoader loader;
  private static Container container;
  private static int httpPort;
  private static int jmsPort;

  @BeforeAll
  static void start() throws Exception {
    // Saved before any property is set, so stop() gets back the values the JVM had.
    for (String p : PROPS) saved.put(p, System.getProperty(p));
    loader = Thread.currentThread().getContextClassLoader();
    // Both ports come from sockets bound to port 0, so the OS picks them.
    httpPort = freePort();
    jmsPort = freePort();
    System.setProperty("rib.http.port", String.valueOf(httpPort));
    System.setProperty("rib.jms.port", String.valueOf(jmsPort));
    // nanoTime makes the directory name differ on each run, so the server starts on an empty
    // database.
    System.setProperty("rib.db.dir", new File("target/it-db-" + System.nanoTime()).getAbsolutePath());
    // a poison message's adapter-stop call goes to war.http.port: this server, not one on 8080
    update("insert into RIB_RUNTIME_CONFIG_OVERRIDE values (RIB_RUNTIME_CONFIG_OVERRIDE_SEQ.NEXTVAL, 'rib-sim', 'RIB_PROPERTIES',"
        + " 'war.http.port', ?)", String.valueOf(httpPort));
    // the retail application's injectors (stand-ins) that the subscriber calls are on this server too, and
    // so are the remote PL/SQL master's slave services: REST through the slave URLs, SOAP through the
    // consumers of soap-service-consumer-config.xml (of which the saved URL gives host and port)
    String here = "http://localhost:" + httpPort;
    // Each row holds the config source, the key and the value, matching the three placeholders of
    // the insert below; every URL targets this server's own HTTP port.
    String[][] overrides = {{"RIB_PROPERTIES", "injector.service.endpoint.url", here + "/InjectorService/resources/injector/inject"},
        {"RIB_PROPERTIES", "slave.plsql.publisher.service.endpoint.url", here + "/rib-sim-services-web/resources/remoteplsql/getnext"},
        {"RIB_PROPERTIES", "slave.plsql.injector.service.endpoint.url", here + "/rib-sim-services-web/resources/remoteplsql/inject"},
        {"SOAP_SERVICE_CONSUMER_CONFIG_XML", "remote-service-endpoint-wsdl-location-url",
            here + "/rib-simEJB/RemotePlsqlPublisherComponentServiceBean/RemotePlsqlPublisherComponentServiceBeanService?WSDL"},
        {"SOAP_SERVICE_CONSUMER_CONFIG_XML", "injector-service-endpoint-wsdl-location-url", here + "/InjectorService/InjectorService?WSDL"}};
    for (String[] o : overrides) {
      // The cast passes the array as the varargs parameters themselves rather than as one
      // parameter.
      update("insert into RIB_RUNTIME_CONFIG_OVERRIDE values (RIB_RUNTIME_CONFIG_OVERRIDE_SEQ.NEXTVAL, 'rib-sim', ?, ?, ?)", (Object[]) o);
    }
    // Started last, after the overrides are in the database, so that startup reads them.
    container = RibSimServer.start();
  }

  @AfterAll
  static void stop() throws Exception {
    // container is still null if start() failed before the server came up.
    if (container != null) container.close();
    Thread.currentThread().setContextClassLoader(loader);
    saved.forEach((k, v) -> {
      if (v == null) System.clearProperty(k); else System.setProperty(k, v);
    });
  }

  @Test
  void publishTafrSubscribe() throws Exception {
    queue("T100001", "Shirt", 42, 19.99);
    queue("T100002", "Socks", 7, 3.25);
    // The publisher, TAFR and subscriber run asynchronously, so await polls ITEMHDR_CONSUMED until
    // the row appears; the concatenation compares the numbers in the database's text form.
    assertEquals("Shirt|42|19.99", await("select ITEM_DESC || '|' || DEPT || '|' || UNIT_RETAIL from ITEMHDR_CONSUMED where ITEM = ?", "T100001"));
    assertEquals("Socks|7|3.25", await("select ITEM_DESC || '|' || DEPT || '|' || UNIT_RETAIL from ITEMHDR_CONSUMED where ITEM = ?", "T100002"));
    // a routing value holding an ampersand goes through as XML text
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, 'Tie', 9, 5.5, 'A', SYSDATE, 'S&1')", "T100003");
    // The bare ampersand in TO_PHYS_LOC must be escaped when the routing value is written into
    // XML; the consumed row shows the message still went through.
    assertEquals("Tie|9|5.5", await("select ITEM_DESC || '|' || DEPT || '|' || UNIT_RETAIL from ITEMHDR_CONSUMED where ITEM = ?", "T100003"));
  }

  @Test
  void subscribeFailureGoesToHospital() throws Exception {
    // Counted before publishing so that the end of the test can tell whether a new subscriber log
    // file was written.
    File[] logs = new File("target/rib-logs").listFiles((d, n) -> n.startsWith("ItemHdr_sub_1"));
    // the failing message between two good ones, sent together: taken one at a time, in order
    publish("etItemHdrSim", itemHdrMessage("T200001", "<item>T200001</item><item_desc>A</item_desc>"),
        itemHdrMessage("T200002", "<item_desc>NoItem</item_desc>"), itemHdrMessage("T200003", "<item>T200003</item><item_desc>C</item_desc>"));
    // T200002's payload has no item, so its insert fails on the NOT NULL column and the message is
    // stored with reason SUB, the subscriber adapter location and its topic.
    assertEquals("SUB|rib-sim_ItemHdr_sub|etItemHdrSim", await("select REASON_CODE || '|' || ADAPTER_CLASS_LOCATION || '|' || TOPIC_NAME"
        + " from RIB_MESSAGE where ID = ?", "T200002"));
    assertNotNull(await("select f.MESSAGE_NUM from RIB_MESSAGE_FAILURE f join RIB_MESSAGE m on m.MESSAGE_NUM = f.MESSAGE_NUM"
        + " where m.ID = ? and f.DESCRIPTION like '%NULL not allowed for column \"ITEM\"%'", "T200002"));
    // having count(*) = 2 returns no row until both good messages are consumed, so await waits for
    // both; listagg by SEQ_NO then shows T200001 before T200003, the order they were sent.
    assertEquals("T200001,T200003", await("select listagg(ITEM, ',') within group (order by SEQ_NO) from ITEMHDR_CONSUMED"
        + " where ITEM in (?, ?) having count(*) = 2", "T200001", "T200003"));
    // no poison-message file: the adapter was not shut down
    assertEquals(logs.length, new File("target/rib-logs").listFiles((d, n) -> n.startsWith("ItemHdr_sub_1")).length);
  }

  @Test
  void ignoredHospitalEntryKeepsRestOfBatch() throws Exception {
    // the first message's hospital entry has used up its attempts: it is skipped, the second is consumed
    update("insert into RIB_MESSAGE (MESSAGE_NUM, FAMILY, TYPE, ID, MESSAGE_DATA, CUSTOM_FLAG, THREAD_VALUE, ADAPTER_CLASS_LOCATION,"
        + " ADAPTER_INSTANCE_NUMBER, IN_QUEUE, ATTEMPT_COUNT, MAX_ATTEMPTS, NEXT_ATTEMPT_TIME, DELETE_PENDING, JMS_QUEUE_ID, REASON_CODE)"
        + " values (RIB_MESSAGE_SEQ.NEXTVAL, 'ItemHdr', 'ItemHdrCre', ?, '<ItemHdrDesc/>', 'F', 1, 'rib-sim_ItemHdr_sub', 1, 1, 5, 5,"
        + " SYSDATE + 1, 0, 'jms1', 'SUB')", "T210001");
    // The hospital entry above has ATTEMPT_COUNT 5 equal to MAX_ATTEMPTS, with its next attempt a
    // day away; the published copy carries that entry's MESSAGE_NUM as hospitalID, which links it
    // to the entry.
    String first = itemHdrMessage("T210001", "<item>T210001</item><item_desc>Gone</item_desc>").replace("<messageData>",
        "<hospitalID>" + query("select MESSAGE_NUM from RIB_MESSAGE where ID = ?", "T210001") + "</hospitalID><messageData>");
    String second = itemHdrMessage("T210002", "<item>T210002</item><item_desc>Kept</item_desc>");
    // Replaces the first envelope's closing RibMessages tag with everything of second from its
    // ribMessage on, which ends with second's own closing tag, giving one batch of two messages.
    publish("etItemHdrSim", first.replace("</RibMessages>", second.substring(second.indexOf("<ribMessage>"))));
    assertEquals("Kept", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", "T210002"));
    // Checked only after T210002 is consumed, so T210001, earlier in the same batch, has already
    // been handled by then.
    assertNull(query("select ITEM from ITEMHDR_CONSUMED where ITEM = ?", "T210001"));
  }

  @Test
  void subscribeThroughJ2eeInjector() throws Exception {
    // The J2EE injector stores no business object id, hence the empty last field, while the SOAP
    // and REST ones store the item.
    assertEquals("javaee-app|ItemHdr|ItemHdrCre|", injected("javaee-app", "T500001"));
  }

  @Test
  void subscribeThroughSoapInjector() throws Exception {
    assertEquals("soap-app|ItemHdr|ItemHdrCre|T500002", injected("soap-app", "T500002"));
  }

  @Test
  void subscribeThroughRestInjector() throws Exception {
    assertEquals("rest-app|ItemHdr|ItemHdrCre|T500003", injected("rest-app", "T500003"));
  }

  @Test
  void injectorRefusalGoesToHospital() throws Exception {
    // The payload below has no item, so the SOAP injector refuses it and the failure is recorded
    // with reason SUB and the injector error text.
    setProperty("injector.service.appType", "soap-app");
    try {
      publish("etItemHdrSim", itemHdrMessage("T600001", "<item_desc>NoItem</item_desc>"));
      assertNotNull(await("select f.MESSAGE_NUM from RIB_MESSAGE_FAILURE f join RIB_MESSAGE m on m.MESSAGE_NUM = f.MESSAGE_NUM"
          + " where m.ID = ? and m.REASON_CODE = 'SUB' and f.DESCRIPTION like '%Error while calling Injector Service.%'", "T600001"));
    } finally {
      // plsql-app is the value restored after each injector test, here and in injected().
      setProperty("injector.service.appType", "plsql-app");
    }
  }

  @Test
  void injectorHealthChecksSucceed() throws Exception {
    String[][] checks = {{"soap", "rib_services_health_check", "WebServicesHealthCheckAction", "InjectorService"},
        {"rest", "rib_rest_services_health_check", "RestServicesHealthCheckAction", "inject"}};
    for (String[] c : checks) {
      // Matches the service's row: its name cell, two more cells, then a Success cell after a
      // literal newline, which postPage keeps because it strips only carriage returns.
      Pattern success = Pattern.compile("<td>" + c[3] + "</td>(<td>[^<]*</td>){2}\n<td>Success</td>");
      // the saved SOAP URL is applied 5 s after the start
      long end = System.currentTimeMillis() + 60_000;
      // Assigned inside the loop condition, so the last page fetched is available for the
      // assertion message.
      String page;
      // Retries every 500 ms until the row shows success or 60 s pass; the form field keeps the
      // spelling serivceToPing.
      while (!success.matcher(page = postPage("actionClassName=com.norvivan.rib.management." + c[0] + ".client.action." + c[2]
          + "&pageForward=/" + c[1] + ".jsp&serivceToPing=" + c[3])).find() && System.currentTimeMillis() < end) Thread.sleep(500);
      assertTrue(success.matcher(page).find(), page);
    }
  }

  /** With the subscriber on the injector type, publishes the item; what the injector stand-in stored of it. */
  private static String injected(String type, String item) throws Exception {
    // The server is shared, so this changes the subscriber's target for anything published
    // meanwhile; the finally block resets it even when await fails.
    setProperty("injector.service.appType", type);
    try {
      publish("etItemHdrSim", itemHdrMessage(item, "<item>" + item + "</item><item_desc>Shirt</item_desc>"));
      // Matching the payload text ties the row to this publish, not only to the item.
      return await("select VARIANT || '|' || FAMILY || '|' || MESSAGE_TYPE || '|' || BUSINESS_OBJECT_ID from INJECTED_MESSAGE"
          + " where ITEM = ? and PAYLOAD like '%<item_desc>Shirt</item_desc>%'", item);
    } finally {
      setProperty("injector.service.appType", "plsql-app");
    }
  }

  /** RibMessages of one ItemHdrCre message of the business object id, its payload holding the elements. */
  private static String itemHdrMessage(String id, String elements) {
    // The payload is nested XML written as escaped text: elements has its angle brackets escaped
    // here, and the namespace quotes are already written as &quot;. For id T1 with elements
    // <item>T1</item>, messageData holds &lt;item&gt;T1&lt;/item&gt;.
    return "<RibMessages xmlns=\"http://www.oracle.com/retail/integration/rib/RibMessages\"><ribMessage>"
        + "<family>ItemHdr</family><type>ItemHdrCre</type><id>" + id + "</id><ribmessageID>test|" + id + "</ribmessageID>"
        + "<routingInfo><name>to_phys_loc</name><value>S1</value></routingInfo><messageData>&lt;ItemHdrDesc xmlns=&quot;http://www.oracle.com/retail/integration/base/bo/ItemHdrDesc/v1&quot;&gt;"
        + elements.replace("<", "&lt;").replace(">", "&gt;") + "&lt;/ItemHdrDesc&gt;</messageData><customFlag>F</customFlag></ribMessage></RibMessages>";
  }

  @Test
  void publisherDependencyGoesToHospital() throws Exception {
    // A publisher hospital entry for T300001 with reason PUB, inserted before the row is queued,
    // so the new message for that id is held behind it.
    update("insert into RIB_MESSAGE (MESSAGE_NUM, FAMILY, TYPE, ID, MESSAGE_DATA, CUSTOM_FLAG, THREAD_VALUE, ADAPTER_CLASS_LOCATION,"
        + " ADAPTER_INSTANCE_NUMBER, IN_QUEUE, ATTEMPT_COUNT, MAX_ATTEMPTS, NEXT_ATTEMPT_TIME, DELETE_PENDING, JMS_QUEUE_ID, REASON_CODE)"
        + " values (RIB_MESSAGE_SEQ.NEXTVAL, 'ItemHdr', 'ItemHdrCre', ?, '<ItemHdrDesc/>', 'F', 1, 'rib-sim_ItemHdr_pub', 1, 0, 1, 5,"
        + " SYSDATE + 1, 0, 'jms1', 'PUB')", "T300001");
    queue("T300001", "Dep", 5, 2.5);
    // having count(*) = 2 waits until the publisher has added a second RIB_MESSAGE row for the id.
    assertEquals("2", await("select count(*) from RIB_MESSAGE where ID = ? having count(*) = 2", "T300001"));
    // The queue row still reaches PUB_STATUS P, the same status the disable test waits for after
    // queueing.
    assertEquals("P", query("select PUB_STATUS from ITEMHDR_MFQUEUE where ITEM = ?", "T300001"));
    // Gives a wrongly published message time to be consumed before checking that none was.
    Thread.sleep(2000);
    assertNull(query("select ITEM from ITEMHDR_CONSUMED where ITEM = ?", "T300001"));
  }

  @Test
  void forcedPublishGoesToHospital() throws Exception {
    // The property name 'Add new property here' with updatedPropertyName adds a new key; the reset
    // in finally can use setProperty because the key then exists.
    postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.SavePropertyAction&pageForward=/rib_system_options.jsp"
        + "&propertyName=Add+new+property+here&updatedPropertyName=publisher.force_hospital&propertyValue=true");
    try {
      queue("T310001", "Forced", 5, 2.5);
      // With the flag on, the message goes to the hospital with reason JMS instead of being
      // published.
      assertEquals("JMS", await("select REASON_CODE from RIB_MESSAGE where ID = ?", "T310001"));
    } finally {
      setProperty("publisher.force_hospital", "false");
    }
  }

  @Test
  void publisherRetryThroughPubRetry() throws Exception {
    update("insert into RIB_MESSAGE (MESSAGE_NUM, FAMILY, TYPE, ID, MESSAGE_DATA, CUSTOM_FLAG, THREAD_VALUE, ADAPTER_CLASS_LOCATION,"
        + " ADAPTER_INSTANCE_NUMBER, IN_QUEUE, ATTEMPT_COUNT, MAX_ATTEMPTS, NEXT_ATTEMPT_TIME, DELETE_PENDING, JMS_QUEUE_ID, REASON_CODE)"
        + " values (RIB_MESSAGE_SEQ.NEXTVAL, 'ItemHdr', 'ItemHdrCre', ?, '<ItemHdrDesc/>', 'F', 1, 'rib-sim_ItemHdr_pub', 1, 0, 1, 5,"
        + " SYSDATE + 1, 0, 'jms1', 'PUB')", "T400001");
    queue("T400001", "Old", 5, 2.5);
    // The blocked message carries a pub_retry_rib_obj_name routing info naming the publisher
    // object that PUB_RETRY uses.
    assertEquals("SIM_ITEMHDR_PUB", await("select r.DETAIL1_VALUE from RIB_MESSAGE_ROUTING_INFO r join RIB_MESSAGE m on m.MESSAGE_NUM = r.MESSAGE_NUM"
        + " where m.ID = ? and r.NAME = 'pub_retry_rib_obj_name'", "T400001"));
    // PUB_RETRY rebuilds the message from the row as it is now; the hospital GC removes the blocker
    update("update ITEMHDR_MFQUEUE set ITEM_DESC = 'New' where ITEM = ?", "T400001");
    // Only the rows with no topic are marked for deletion.
    update("update RIB_MESSAGE set DELETE_PENDING = 1 where ID = ? and TOPIC_NAME is null", "T400001");
    assertEquals("New", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", "T400001"));
    // Once the message is consumed, no hospital row is left for the id.
    assertNull(query("select MESSAGE_NUM from RIB_MESSAGE where ID = ?", "T400001"));
  }

  @Test
  void logLevelAppliedOnAdminPage() throws Exception {
    File log = new File("target/rib-logs/rib-sim.log");
    File timings = new File("target/rib-logs/rib-sim-timings.log");
    // The lengths are byte offsets: lines() seeks there, so only lines written after this point
    // count.
    long from = log.length();
    long timingsFrom = timings.length();
    // Opens the log manager page, whose form lists each logger with its selected level.
    String page = postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.GetIntervalAction"
        + "&pageForward=/rib_log_manager.jsp&adapterObjName=type%3Dhosp%2Cname%3Dpub_hosp_1");
    try {
      String applied = postPage(logLevels(page, "DEBUG", "ERROR"));
      // Both selected options show that the two new levels were saved; the page renders no space
      // before selected.
      assertTrue(applied.contains("<option value=\"DEBUG\"selected>") && applied.contains("<option value=\"ERROR\"selected>"), applied);
      assertTrue(awaitLines(log, from, l -> l.contains(" DEBUG ") && l.contains(" pub_hosp_1 - "), 1), "no DEBUG line of pub_hosp_1 within 30 s");
      // two publisher cycles started after the change, in the timings log that the level leaves alone
      assertTrue(awaitLines(timings, timingsFrom, l -> l.contains("|timings.ItemHdr_pub_1|") && l.endsWith("|start publication event process"), 2),
          "no timings lines of ItemHdr_pub_1 within 30 s");
      // Counts INFO lines after the change that carry the ERROR level from the MDC; there must be
      // none.
      assertEquals(0, lines(log, from, l -> l.contains(" INFO ") && l.contains("loggerLevelFromMdc(ERROR)")), "INFO lines at ERROR");
    } finally {
      // Sets both loggers back to INFO; the other levels come from the page read before the
      // change.
      postPage(logLevels(page, "INFO", "INFO"));
    }
  }

  @Test
  void remotePlsqlOverSoap() throws Exception {
    // plsql-app makes the slave services go over SOAP.
    remotePlsql("plsql-app", "T800001");
  }

  @Test
  void remotePlsqlOverRest() throws Exception {
    remotePlsql("rest-app", "T800002");
  }

  /**
   * With remote.plsql.enabled set on the System options page, a queued row goes through the slave's
   * GetNext service and the slave's injector (this server's own, over the app type's transport) and
   * is consumed exactly once, with nothing in the hospital.
   */
  private static void remotePlsql(String appType, String item) throws Exception {
    try {
      // Set before remote PL/SQL is enabled, and reset in the opposite order in finally.
      setProperty("destination.retail.appType", appType);
      setProperty("remote.plsql.enabled", "true");
      queue(item, "Remote", 3, 1.5);
      assertEquals("Remote", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", item));
      // Gives a duplicate delivery time to arrive before the rows are counted.
      Thread.sleep(2000);
      assertEquals("1", query("select count(*) from ITEMHDR_CONSUMED where ITEM = ?", item));
      assertNull(query("select MESSAGE_NUM from RIB_MESSAGE where ID = ?", item));
    } finally {
      setProperty("remote.plsql.enabled", "false");
      setProperty("destination.retail.appType", "plsql-app");
    }
  }

  /** Saves the property on the System options page, which lists it with the value applied: the page. */
  private static String setProperty(String key, String value) throws Exception {
    // Key and value go into the form unencoded, so they must not contain &, = or spaces.
    String page = postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.SavePropertyAction"
        + "&pageForward=/rib_system_options.jsp&propertyName=" + key + "&updatedPropertyName=" + key + "&propertyValue=" + value);
    assertTrue(page.contains("Property Updated Successfully."), page);
    // The page lists each property as a name input, ' =', a newline and a value input; this match
    // confirms the value now in effect.
    assertTrue(page.contains("value=\"" + key + "\" size=\"45\"> =\n<input name=\"propertyValue\" value=\"" + value + "\""), page);
    return page;
  }

  /** The log page's apply form: the levels shown, with pub_hosp_1's and ItemHdr_pub_1's set to the given ones. */
  private static String logLevels(String page, String pubHosp, String itemHdrPub) {
    StringBuilder form = new StringBuilder("actionClassName=com.norvivan.rib.log.monitor.client.action.LogManagerApplyAction&pageForward=/rib_log_manager.jsp");
    // Each table row yields the logger name and its selected level; DOTALL lets .*? cross the line
    // breaks inside the row, and being lazy it stops at that row's own selection.
    Matcher m = Pattern.compile("<tr><td>([^<]+)</td><td>.*?value=\"(\\w+)\"selected", Pattern.DOTALL).matcher(page);
    while (m.find()) {
      String name = m.group(1);
      // One level parameter per row, in page order; only the two named loggers get new levels and
      // every other keeps the one shown.
      form.append("&level=").append(name.equals("rib-system.pub_hosp_1") ? pubHosp : name.equals("rib-system.ItemHdr_pub_1") ? itemHdrPub : m.group(2));
    }
    return form.toString();
  }

  /** The lines of file from the offset on that match. */
  private static int lines(File file, long from, Predicate<String> match) throws Exception {
    int found = 0;
    try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
      // readLine maps each byte to one character, which is enough for the ASCII markers matched.
      f.seek(from);
      for (String l; (l = f.readLine()) != null; ) if (match.test(l)) found++;
    }
    return found;
  }

  /** Whether count lines of file from the offset on match within 30 s. */
  private static boolean awaitLines(File file, long from, Predicate<String> match, int count) throws Exception {
    long end = System.currentTimeMillis() + 30_000;
    // Rereads from the offset on each pass, so the count covers all matches since then, not only
    // new ones.
    while (lines(file, from, match) < count) {
      if (System.currentTimeMillis() > end) return false;
      Thread.sleep(500);
    }
    return true;
  }

  @Test
  void injectorConnectionSavedOnConfigurationPage() throws Exception {
    // Cancelling changes nothing but returns the page with the current host and port, which was
    // keeps for the restore.
    String page = postPage(injectorConnection("cancel", "", ""));
    Matcher was = Pattern.compile("name=\"injectorServiceUrlHost\" value=\"([^\"]*)\"> Port <input name=\"injectorServiceUrlPort\" value=\"([^\"]*)\"")
        .matcher(page);
    assertTrue(was.find(), page);
    // A port with a letter is refused with this message.
    assertTrue(postPage(injectorConnection("save", "localhost", "80a")).contains("Invalid port number."));
    // the SOAP client's requests reach this server, which keeps their paths
    List<String> paths = new CopyOnWriteArrayList<>();
    // Port 0 lets the OS pick; the handler records each request path and answers 404 with no body.
    HttpServer injector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    injector.createContext("/", exchange -> {
      paths.add(exchange.getRequestURI().getPath());
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    injector.start();
    String saved = "http://localhost:" + injector.getAddress().getPort();
    try {
      page = postPage(injectorConnection("save", "localhost", String.valueOf(injector.getAddress().getPort())));
      // The page shows the injector URLs rebuilt from the new host and port.
      assertTrue(page.contains(saved + "/InjectorService/InjectorService?WSDL"), page);
      assertTrue(page.contains(saved + "/rib-simEJB/PlsqlApplicationMessageInjectorServiceBean/"), page);
      postPage("actionClassName=com.norvivan.rib.management.soap.client.action.WebServicesHealthCheckAction"
          + "&pageForward=/rib_services_health_check.jsp&serivceToPing=InjectorService");
      // Exactly one request arrived, on the WSDL path; getPath leaves out the query.
      assertEquals(List.of("/InjectorService/InjectorService"), paths);
    } finally {
      injector.stop(0);
      // Saves back the host and port read at the start.
      postPage(injectorConnection("save", was.group(1), was.group(2)));
    }
  }

  /** The configuration page's connection form, saving host and port or cancelling. */
  private static String injectorConnection(String save, String host, String port) {
    return "actionClassName=com.norvivan.rib.management.soap.client.action.InjectorServiceConfigureAction"
        + "&pageForward=/rib_manage_configuration.jsp&appType=soap-app&saveConnectionDetails=" + save + "&saveCredentialDetails=cancel"
        + "&securedUserAlias=rib-sim_ws_security_user-name-alias&policyName=rib-sim-policy-c"
        + "&injectorServiceUrlHost=" + host + "&injectorServiceUrlPort=" + port;
  }

  @Test
  void runtimeOverrideSavedThroughAdminAction() throws Exception {
    // With no login no Authorization header is sent, and the servlet answers 401.
    assertEquals(401, post(null, "actionClassName=com.norvivan.rib.management.adapters.client.action.GetIntervalAction"));
    String page = setProperty("hospital.attempt.max", "6");
    // the override stored before the start is what RibProperties read at start
    assertTrue(page.contains("value=\"war.http.port\" size=\"45\"> =\n<input name=\"propertyValue\" value=\"" + httpPort + "\""), page);
    // The saved value is stored in the override table under the app, the source and the key.
    assertEquals("6", query("select OVERRIDE_VALUE from RIB_RUNTIME_CONFIG_OVERRIDE where RIB_APP_NAME = 'rib-sim'"
        + " and CONFIG_SOURCE_NAME = 'RIB_PROPERTIES' and KEY_PATTERN = ?", "hospital.attempt.max"));
  }

  @Test
  void disableThenEnableThroughSystemManagementService() throws Exception {
    try {
      String disabled = soap("setRibAppEnabled", "false");
      assertTrue(disabled.contains("setRibAppEnabledResponse"), disabled);
      // An argument that is not a boolean; the app must still report false afterwards.
      soap("setRibAppEnabled", "maybe");
      assertTrue(soap("isRibAppEnabled", null).contains("<return>false</return>"));
      queue("T700001", "Off", 5, 2.5);
      // PUB_STATUS P shows the publisher kept working while the app was disabled.
      await("select ITEM from ITEMHDR_MFQUEUE where ITEM = ? and PUB_STATUS = 'P'", "T700001");
      Thread.sleep(2000); // routed by the TAFR while the subscriber is stopped
    } finally {
      // Re-enabled in finally so that the shared server subscribes again for the other tests.
      soap("setRibAppEnabled", "true");
    }
    assertTrue(soap("isRibAppEnabled", null).contains("<return>true</return>"));
    queue("T700002", "On", 5, 2.5);
    assertEquals("On", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", "T700002"));
    // the subscription was removed on disable: what was routed meanwhile is not delivered
    assertNull(query("select ITEM from ITEMHDR_CONSUMED where ITEM = ?", "T700001"));
  }

  private static int freePort() throws Exception {
    // The socket is closed on return, which frees the port for the server to bind.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static void publish(String topic, String... texts) throws Exception {
    // A new connection per call, closed in finally; the session is not transacted and acknowledges
    // automatically.
    TopicConnection c = new ActiveMQConnectionFactory("tcp://localhost:" + jmsPort).createTopicConnection();
    try {
      TopicSession s = c.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      TopicPublisher publisher = s.createPublisher(s.createTopic(topic));
      // All texts go through one publisher in one session, in the order given.
      for (String text : texts) publisher.publish(s.createTextMessage(text));
    } finally {
      c.close();
    }
  }

  /** A call of the system management SOAP endpoint (RPC literal, argument arg0 if not null): the response. */
  private static String soap(String operation, String arg) throws Exception {
    HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + httpPort
        + "/rib-simEJB/SystemManagementServiceBean/SystemManagementServiceBeanService").openConnection();
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    try (OutputStream out = con.getOutputStream()) {
      // RPC literal body: the operation element in the service namespace, holding arg0 only when
      // arg is not null.
      out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><m:" + operation
          + " xmlns:m=\"http://www.oracle.com/retail/rib/management/service/SystemManagementServiceBean\">"
          + (arg == null ? "" : "<arg0>" + arg + "</arg0>") + "</m:" + operation + "></s:Body></s:Envelope>")
          .getBytes(StandardCharsets.UTF_8));
    }
    // Non-200 responses such as SOAP faults are read from the error stream, so callers get the
    // body either way.
    try (InputStream in = con.getResponseCode() == 200 ? con.getInputStream() : con.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String postPage(String form) throws Exception {
    // Posts with the admin login; any status but 200 fails the test.
    HttpURLConnection con = open(form, "ribadmin:ribadmin");
    assertEquals(200, con.getResponseCode());
    try (InputStream in = con.getInputStream()) {
      // Only carriage returns are removed, so patterns can match the page's newlines as \n.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
    }
  }

  private static int post(String login, String form) throws Exception {
    // Returns only the status, for checking refusals.
    return open(form, login).getResponseCode();
  }

  private static HttpURLConnection open(String form, String login) throws Exception {
    // Every admin action is one POST to this servlet: actionClassName picks the action and
    // pageForward the page it renders.
    HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + httpPort + "/rib-sim-admin-gui/management").openConnection();
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    if (login != null) {
      // HTTP Basic authentication: login is user and password joined by a colon, Base64-encoded.
      con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
    }
    // Writing the body sends the request; the caller then reads the response.
    try (OutputStream out = con.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    return con;
  }

  /** An ItemHdrCre row queued for the publisher. */
  private static void queue(String item, String desc, int dept, double unitRetail) throws Exception {
    // The destination location S1 matches the routing value that itemHdrMessage uses.
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, ?, ?, ?, 'A', SYSDATE, 'S1')", item, desc, dept, unitRetail);
  }

  private static void update(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "rib", "rib"); PreparedStatement ps = c.prepareStatement(sql)) {
      // JDBC parameters are numbered from 1.
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      ps.executeUpdate();
    }
  }

  /** The first column of the first row, or null. */
  private static String query(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "rib", "rib"); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      try (ResultSet rs = ps.executeQuery()) {
        // The first row's first column as text; with no row the result is null, which await treats
        // as not yet there.
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  /** query(), polled until it gives a value, for up to 60 s. */
  private static String await(String sql, Object... params) throws Exception {
    long end = System.currentTimeMillis() + 60_000;
    String v;
    while ((v = query(sql, params)) == null && System.currentTimeMillis() < end) Thread.sleep(500);
    assertNotNull(v, "no row within 60 s for: " + sql);
    return v;
  }
}
