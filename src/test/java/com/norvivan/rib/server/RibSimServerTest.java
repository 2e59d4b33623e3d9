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
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.tomee.embedded.Container;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs on the running program: RibSimServer.start() on free ports with a new database under
 * target/, then publish, TAFR and subscribe, the error hospital of subscriber and publisher (with the
 * publisher retry through PUB_RETRY), a runtime override saved and a log level applied through the
 * admin actions, publish and subscribe through the remote PL/SQL slave services (SOAP and REST).
 */
class RibSimServerTest {

  private static final String DB_URL = "jdbc:oracle:thin:@localhost:1521/rib";
  private static final String[] PROPS = {"rib.http.port", "rib.jms.port", "rib.db.dir", "java.naming.factory.initial"};
  private static final Map<String, String> saved = new HashMap<>();
  private static ClassLoader loader;
  private static Container container;
  private static int httpPort;
  private static int jmsPort;

  @BeforeAll
  static void start() throws Exception {
    for (String p : PROPS) saved.put(p, System.getProperty(p));
    loader = Thread.currentThread().getContextClassLoader();
    httpPort = freePort();
    jmsPort = freePort();
    System.setProperty("rib.http.port", String.valueOf(httpPort));
    System.setProperty("rib.jms.port", String.valueOf(jmsPort));
    System.setProperty("rib.db.dir", new File("target/it-db-" + System.nanoTime()).getAbsolutePath());
    // a poison message's adapter-stop call goes to war.http.port: this server, not one on 8080
    update("insert into RIB_RUNTIME_CONFIG_OVERRIDE values (RIB_RUNTIME_CONFIG_OVERRIDE_SEQ.NEXTVAL, 'rib-sim', 'RIB_PROPERTIES',"
        + " 'war.http.port', ?)", String.valueOf(httpPort));
    // so do the remote PL/SQL master's calls to its slave services: REST through the slave URLs, SOAP
    // through the consumers of soap-service-consumer-config.xml
    String here = "http://localhost:" + httpPort;
    String[][] overrides = {{"RIB_PROPERTIES", "slave.plsql.publisher.service.endpoint.url", here + "/rib-sim-services-web/resources/remoteplsql/getnext"},
        {"RIB_PROPERTIES", "slave.plsql.injector.service.endpoint.url", here + "/rib-sim-services-web/resources/remoteplsql/inject"},
        {"SOAP_SERVICE_CONSUMER_CONFIG_XML", "remote-service-endpoint-wsdl-location-url",
            here + "/rib-simEJB/RemotePlsqlPublisherComponentServiceBean/RemotePlsqlPublisherComponentServiceBeanService?WSDL"},
        {"SOAP_SERVICE_CONSUMER_CONFIG_XML", "injector-service-endpoint-wsdl-location-url",
            here + "/rib-simEJB/PlsqlApplicationMessageInjectorServiceBean/PlsqlApplicationMessageInjectorServiceBeanService?WSDL"}};
    for (String[] o : overrides) {
      update("insert into RIB_RUNTIME_CONFIG_OVERRIDE values (RIB_RUNTIME_CONFIG_OVERRIDE_SEQ.NEXTVAL, 'rib-sim', ?, ?, ?)", (Object[]) o);
    }
    container = RibSimServer.start();
  }

  @AfterAll
  static void stop() throws Exception {
    if (container != null) container.close();
    Thread.currentThread().setContextClassLoader(loader);
    saved.forEach((k, v) -> {
      if (v == null) System.clearProperty(k); else System.setProperty(k, v);
    });
  }

  @Test
  void publishTafrSubscribe() throws Exception {
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, ?, ?, ?, 'A', SYSDATE, 'S1')", "T100001", "Shirt", 42, 19.99);
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, ?, ?, ?, 'A', SYSDATE, 'S1')", "T100002", "Socks", 7, 3.25);
    assertEquals("Shirt|42|19.99", await("select ITEM_DESC || '|' || DEPT || '|' || UNIT_RETAIL from ITEMHDR_CONSUMED where ITEM = ?", "T100001"));
    assertEquals("Socks|7|3.25", await("select ITEM_DESC || '|' || DEPT || '|' || UNIT_RETAIL from ITEMHDR_CONSUMED where ITEM = ?", "T100002"));
  }

  @Test
  void subscribeFailureGoesToHospital() throws Exception {
    publish("etItemHdrSim", "<RibMessages xmlns=\"http://www.oracle.com/retail/integration/rib/RibMessages\"><ribMessage>"
        + "<family>ItemHdr</family><type>ItemHdrCre</type><id>T200001</id><ribmessageID>test|1</ribmessageID>"
        + "<routingInfo><name>to_phys_loc</name><value>S1</value></routingInfo><messageData>&lt;ItemHdrDesc xmlns=&quot;http://www.oracle.com/retail/integration/base/bo/ItemHdrDesc/v1&quot;&gt;"
        + "&lt;item_desc&gt;NoItem&lt;/item_desc&gt;&lt;/ItemHdrDesc&gt;</messageData><customFlag>F</customFlag></ribMessage></RibMessages>");
    assertEquals("SUB|rib-sim_ItemHdr_sub|etItemHdrSim", await("select REASON_CODE || '|' || ADAPTER_CLASS_LOCATION || '|' || TOPIC_NAME"
        + " from RIB_MESSAGE where ID = ?", "T200001"));
    assertNotNull(await("select f.MESSAGE_NUM from RIB_MESSAGE_FAILURE f join RIB_MESSAGE m on m.MESSAGE_NUM = f.MESSAGE_NUM"
        + " where m.ID = ? and f.DESCRIPTION like '%NULL not allowed for column \"ITEM\"%'", "T200001"));
  }

  @Test
  void publisherDependencyGoesToHospital() throws Exception {
    update("insert into RIB_MESSAGE (MESSAGE_NUM, FAMILY, TYPE, ID, MESSAGE_DATA, CUSTOM_FLAG, THREAD_VALUE, ADAPTER_CLASS_LOCATION,"
        + " ADAPTER_INSTANCE_NUMBER, IN_QUEUE, ATTEMPT_COUNT, MAX_ATTEMPTS, NEXT_ATTEMPT_TIME, DELETE_PENDING, JMS_QUEUE_ID, REASON_CODE)"
        + " values (RIB_MESSAGE_SEQ.NEXTVAL, 'ItemHdr', 'ItemHdrCre', ?, '<ItemHdrDesc/>', 'F', 1, 'rib-sim_ItemHdr_pub', 1, 0, 1, 5,"
        + " SYSDATE + 1, 0, 'jms1', 'PUB')", "T300001");
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, 'Dep', 5, 2.5, 'A', SYSDATE, 'S1')", "T300001");
    assertEquals("2", await("select count(*) from RIB_MESSAGE where ID = ? having count(*) = 2", "T300001"));
    assertEquals("P", query("select PUB_STATUS from ITEMHDR_MFQUEUE where ITEM = ?", "T300001"));
    Thread.sleep(2000);
    assertNull(query("select ITEM from ITEMHDR_CONSUMED where ITEM = ?", "T300001"));
  }

  @Test
  void publisherRetryThroughPubRetry() throws Exception {
    update("insert into RIB_MESSAGE (MESSAGE_NUM, FAMILY, TYPE, ID, MESSAGE_DATA, CUSTOM_FLAG, THREAD_VALUE, ADAPTER_CLASS_LOCATION,"
        + " ADAPTER_INSTANCE_NUMBER, IN_QUEUE, ATTEMPT_COUNT, MAX_ATTEMPTS, NEXT_ATTEMPT_TIME, DELETE_PENDING, JMS_QUEUE_ID, REASON_CODE)"
        + " values (RIB_MESSAGE_SEQ.NEXTVAL, 'ItemHdr', 'ItemHdrCre', ?, '<ItemHdrDesc/>', 'F', 1, 'rib-sim_ItemHdr_pub', 1, 0, 1, 5,"
        + " SYSDATE + 1, 0, 'jms1', 'PUB')", "T400001");
    update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
        + " values ('ItemHdrCre', ?, 'Old', 5, 2.5, 'A', SYSDATE, 'S1')", "T400001");
    assertEquals("SIM_ITEMHDR_PUB", await("select r.DETAIL1_VALUE from RIB_MESSAGE_ROUTING_INFO r join RIB_MESSAGE m on m.MESSAGE_NUM = r.MESSAGE_NUM"
        + " where m.ID = ? and r.NAME = 'pub_retry_rib_obj_name'", "T400001"));
    // PUB_RETRY rebuilds the message from the row as it is now; the hospital GC removes the blocker
    update("update ITEMHDR_MFQUEUE set ITEM_DESC = 'New' where ITEM = ?", "T400001");
    update("update RIB_MESSAGE set DELETE_PENDING = 1 where ID = ? and TOPIC_NAME is null", "T400001");
    assertEquals("New", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", "T400001"));
    assertNull(query("select MESSAGE_NUM from RIB_MESSAGE where ID = ?", "T400001"));
  }

  @Test
  void logLevelAppliedOnAdminPage() throws Exception {
    File log = new File("target/rib-logs/rib-sim.log");
    long from = log.length();
    String page = postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.GetIntervalAction"
        + "&pageForward=/rib_log_manager.jsp&adapterObjName=type%3Dhosp%2Cname%3Dpub_hosp_1");
    try {
      assertTrue(postPage(logLevels(page, "DEBUG")).contains("<option value=\"DEBUG\"selected>"), page);
      long end = System.currentTimeMillis() + 30_000;
      boolean debug = false;
      while (!debug && System.currentTimeMillis() < end) {
        Thread.sleep(500);
        try (RandomAccessFile f = new RandomAccessFile(log, "r")) {
          f.seek(from);
          for (String l; !debug && (l = f.readLine()) != null; ) debug = l.contains(" DEBUG ") && l.contains(" pub_hosp_1 - ");
        }
      }
      assertTrue(debug, "no DEBUG line of pub_hosp_1 within 30 s");
    } finally {
      postPage(logLevels(page, "INFO"));
    }
  }

  @Test
  void remotePlsqlOverSoap() throws Exception {
    remotePlsql("plsql-app", "T500001");
  }

  @Test
  void remotePlsqlOverRest() throws Exception {
    remotePlsql("rest-app", "T500002");
  }

  /**
   * With remote.plsql.enabled set on the System options page, a queued row goes through the slave's
   * GetNext service and the slave's injector (this server's own, over the app type's transport) and
   * is consumed exactly once, with nothing in the hospital.
   */
  private static void remotePlsql(String appType, String item) throws Exception {
    try {
      setProperty("destination.retail.appType", appType);
      setProperty("remote.plsql.enabled", "true");
      update("insert into ITEMHDR_MFQUEUE (MESSAGE_TYPE, ITEM, ITEM_DESC, DEPT, UNIT_RETAIL, STATUS, CREATE_DATETIME, TO_PHYS_LOC)"
          + " values ('ItemHdrCre', ?, 'Remote', 3, 1.5, 'A', SYSDATE, 'S1')", item);
      assertEquals("Remote", await("select ITEM_DESC from ITEMHDR_CONSUMED where ITEM = ?", item));
      Thread.sleep(2000);
      assertEquals("1", query("select count(*) from ITEMHDR_CONSUMED where ITEM = ?", item));
      assertNull(query("select MESSAGE_NUM from RIB_MESSAGE where ID = ?", item));
    } finally {
      setProperty("remote.plsql.enabled", "false");
      setProperty("destination.retail.appType", "plsql-app");
    }
  }

  /** Saves the property on the System options page, which lists it with the value applied. */
  private static void setProperty(String key, String value) throws Exception {
    String page = postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.SavePropertyAction"
        + "&pageForward=/rib_system_options.jsp&propertyName=" + key + "&updatedPropertyName=" + key + "&propertyValue=" + value);
    assertTrue(page.contains("value=\"" + key + "\" size=\"45\"> =\n<input name=\"propertyValue\" value=\"" + value + "\""), page);
  }

  /** The log page's apply form: the levels shown, with pub_hosp_1's set to level. */
  private static String logLevels(String page, String level) {
    StringBuilder form = new StringBuilder("actionClassName=com.norvivan.rib.log.monitor.client.action.LogManagerApplyAction&pageForward=/rib_log_manager.jsp");
    Matcher m = Pattern.compile("<tr><td>([^<]+)</td><td>.*?value=\"(\\w+)\"selected", Pattern.DOTALL).matcher(page);
    while (m.find()) form.append("&level=").append(m.group(1).equals("rib-system.pub_hosp_1") ? level : m.group(2));
    return form.toString();
  }

  @Test
  void runtimeOverrideSavedThroughAdminAction() throws Exception {
    assertEquals(401, post(null, "actionClassName=com.norvivan.rib.management.adapters.client.action.GetIntervalAction"));
    String page = postPage("actionClassName=com.norvivan.rib.management.adapters.client.action.SavePropertyAction"
        + "&pageForward=/rib_system_options.jsp&propertyName=hospital.attempt.max&updatedPropertyName=hospital.attempt.max&propertyValue=6");
    assertTrue(page.contains("Property Updated Successfully."), page);
    assertTrue(page.contains("value=\"hospital.attempt.max\" size=\"45\"> =\n<input name=\"propertyValue\" value=\"6\""), page);
    // the override stored before the start is what RibProperties read at start
    assertTrue(page.contains("value=\"war.http.port\" size=\"45\"> =\n<input name=\"propertyValue\" value=\"" + httpPort + "\""), page);
    assertEquals("6", query("select OVERRIDE_VALUE from RIB_RUNTIME_CONFIG_OVERRIDE where RIB_APP_NAME = 'rib-sim'"
        + " and CONFIG_SOURCE_NAME = 'RIB_PROPERTIES' and KEY_PATTERN = ?", "hospital.attempt.max"));
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static void publish(String topic, String text) throws Exception {
    TopicConnection c = new ActiveMQConnectionFactory("tcp://localhost:" + jmsPort).createTopicConnection();
    try {
      TopicSession s = c.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      s.createPublisher(s.createTopic(topic)).publish(s.createTextMessage(text));
    } finally {
      c.close();
    }
  }

  private static String postPage(String form) throws Exception {
    HttpURLConnection con = open(form, "ribadmin:ribadmin");
    assertEquals(200, con.getResponseCode());
    try (InputStream in = con.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
    }
  }

  private static int post(String login, String form) throws Exception {
    return open(form, login).getResponseCode();
  }

  private static HttpURLConnection open(String form, String login) throws Exception {
    HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + httpPort + "/rib-sim-admin-gui/management").openConnection();
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    if (login != null) {
      con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
    }
    try (OutputStream out = con.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    return con;
  }

  private static void update(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "rib", "rib"); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      ps.executeUpdate();
    }
  }

  /** The first column of the first row, or null. */
  private static String query(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "rib", "rib"); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      try (ResultSet rs = ps.executeQuery()) {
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
