package com.norvivan.rib.server;

import java.io.File;
import java.util.Collections;
import java.util.Properties;

import org.apache.openejb.AppContext;
import org.apache.openejb.assembler.classic.event.NewEjbAvailableAfterApplicationCreated;
import org.apache.openejb.loader.SystemInstance;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

import com.norvivan.rib.util.RibProperties;
import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;

import weblogic.management.runtime.RuntimeMBeans;

/**
 * Starts the rib-sim enterprise application in TomEE embedded: the host's part only. It declares
 * the container resources the application names (the data source jdbc/OracleRibDs, the embedded
 * JMS broker and its topic connection factories), the admin login, the server's runtime MBeans
 * (stand-ins), deploys the retail application's injectors (stand-ins, the web application
 * InjectorService that the build lays out in target/classes) and the exploded application that the
 * build lays out in target/rib-sim, stores the admin login in the credential store and waits.
 *
 * System properties: rib.http.port (8080), rib.app.dir (target/rib-sim), rib.jms.server.ids
 * (jms1), rib.db.url (jdbc:oracle:thin:@localhost:1521/rib), rib.admin.user / rib.admin.password
 * (ribadmin / ribadmin).
 */
public final class RibSimServer {

  private RibSimServer() {
  }

  public static void main(String[] args) throws Exception {
    start().await();
  }

  /** Starts the container with the application deployed, without waiting. */
  public static Container start() throws Exception {
    // bare global names (jdbc/OracleRibDs, the beans' global jndi names) resolve from any thread
    System.setProperty("java.naming.factory.initial", "org.apache.openejb.core.OpenEJBInitialContextFactory");
    Properties resources = new Properties();
    resources.put("jdbc/OracleRibDs", "new://Resource?type=DataSource");
    resources.put("jdbc/OracleRibDs.JdbcDriver", "oracle.jdbc.OracleDriver");
    resources.put("jdbc/OracleRibDs.JdbcUrl", System.getProperty("rib.db.url", "jdbc:oracle:thin:@localhost:1521/rib"));
    resources.put("jdbc/OracleRibDs.UserName", "rib");
    resources.put("jdbc/OracleRibDs.Password", "rib");
    resources.put("jdbc/OracleRibDs.JtaManaged", "true");
    // the database stand-in is H2 underneath: column names that are H2 keywords stay quoted
    resources.put("ribPersistenceUnit.openjpa.jdbc.DBDictionary", "h2(DelimitIdentifiers=true)");
    resources.put("ribJmsBroker", "new://Resource?type=ActiveMQResourceAdapter");
    resources.put("ribJmsBroker.BrokerXmlConfig", "broker:(tcp://localhost:" + Integer.getInteger("rib.jms.port", 61616) + ")?useJmx=false&persistent=false");
    String brokerUrl = "vm://localhost?create=false";
    resources.put("ribJmsBroker.ServerUrl", brokerUrl);
    for (String id : ("," + System.getProperty("rib.jms.server.ids", "jms1")).split(",", -1)) {
      // the container's factory, and under the code's name that factory with AQ sessions (stand-in)
      String name = "jms/Generic/Topic/XAConnectionFactory" + id.trim();
      resources.put("ribJmsFactory" + id.trim(), "new://Resource?type=javax.jms.TopicConnectionFactory");
      resources.put("ribJmsFactory" + id.trim() + ".ResourceAdapter", "ribJmsBroker");
      resources.put(name, "new://Resource?type=javax.jms.TopicConnectionFactory&class-name=" + AqTopicConnectionFactory.class.getName());
      resources.put(name + ".ContainerFactory", "ribJmsFactory" + id.trim());
      resources.put(name + ".BrokerUrl", brokerUrl);
    }
    resources.put("ribMdbContainer", "new://Container?type=MESSAGE");
    resources.put("ribMdbContainer.ResourceAdapter", "ribJmsBroker");

    String user = System.getProperty("rib.admin.user", "ribadmin");
    String password = System.getProperty("rib.admin.password", "ribadmin");
    Configuration configuration = new Configuration()
        .http(Integer.getInteger("rib.http.port", 8080))
        .user(user, password)
        .role(user, "ribadmin");
    configuration.setProperties(resources);
    configuration.setDir(new File("target/tomee-" + configuration.getHttpPort()).getAbsolutePath());

    Container container = new Container(configuration);
    // the server's runtime MBeans that the adapters' management reads, one per MDB as it deploys
    RuntimeMBeans.register("rib-sim");
    // the retail application's own: its injector EJB, SOAP InjectorService and REST injector
    container.deploy("InjectorService", new File("target/classes/InjectorService"), true);
    AppContext app = container.deploy("rib-sim", new File(System.getProperty("rib.app.dir", "target/rib-sim")), true);
    // TomEE 8.0 publishes no EJB web service of an application whose web modules announced their
    // own beans first: announce all of the application's beans, so its SOAP endpoints are published
    SystemInstance.get().fireEvent(new NewEjbAvailableAfterApplicationCreated(container.getInfo("rib-sim"), app.getBeanContexts()));
    // the admin login under the aliases of the server's admin, of the admin pages and of the web
    // services this program calls, its own remote PL/SQL slave among them (the store is reached as
    // java:app/..., so from the application's class loader)
    Thread.currentThread().setContextClassLoader(app.getClassLoader());
    CredentialStoreManager credentials =
        new CredentialStoreManager(Collections.singletonMap("credentialStoreType", "DB_STORE"), "rib-sim");
    credentials.save(RibProperties.getInstance().getWlsWalletUserAlias(), user, password.toCharArray());
    credentials.save("rib-sim_rib-admin-gui_admin-user-name-alias", user, password.toCharArray());
    credentials.save("rib-sim_ws_security_user-name-alias", user, password.toCharArray());
    return container;
  }
}
