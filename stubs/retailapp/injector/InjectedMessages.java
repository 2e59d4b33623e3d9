// Stand-in for the retail application's intake of the messages its injectors receive (the J2EE
// InjectorEjb, the SOAP SoapInjector, the REST RestInjector): a payload of the sample family
// ItemHdr with an item is stored in the application database, table INJECTED_MESSAGE; any other
// payload is refused.
package retailapp.injector;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import com.oracle.retail.integration.base.bo.itemhdrdesc.v1.ItemHdrDesc;

final class InjectedMessages {

  private static final JAXBContext CONTEXT = context();

  private InjectedMessages() {
  }

  private static JAXBContext context() {
    try {
      return JAXBContext.newInstance(ItemHdrDesc.class);
    } catch (JAXBException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The payload bean of the XML, or null when it holds no ItemHdrDesc. */
  static Object parse(String payloadXml) {
    try {
      return CONTEXT.createUnmarshaller().unmarshal(new StringReader(payloadXml));
    } catch (JAXBException e) {
      return null;
    }
  }

  /**
   * Stores the message, with the variant of injector that received it.
   *
   * @throws IllegalArgumentException when the payload is no ItemHdrDesc with an item
   */
  static void store(String variant, String family, String type, String businessObjectId, Object payload) throws Exception {
    String item = payload instanceof ItemHdrDesc ? ((ItemHdrDesc) payload).getItem() : null;
    if (item == null || item.trim().isEmpty()) {
      throw new IllegalArgumentException("Payload of " + family + "/" + type + " refused: no ItemHdrDesc with an item.");
    }
    StringWriter xml = new StringWriter();
    CONTEXT.createMarshaller().marshal(payload, xml);
    DataSource ds = (DataSource) new InitialContext().lookup("jdbc/OracleRibDs");
    try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement("insert into INJECTED_MESSAGE"
        + " (VARIANT, FAMILY, MESSAGE_TYPE, BUSINESS_OBJECT_ID, ITEM, PAYLOAD) values (?, ?, ?, ?, ?, ?)")) {
      ps.setString(1, variant);
      ps.setString(2, family);
      ps.setString(3, type);
      ps.setString(4, businessObjectId);
      ps.setString(5, item);
      ps.setString(6, xml.toString());
      ps.executeUpdate();
    }
  }
}
