// Stand-in for the retail application's SOAP InjectorService (port type InjectorPortType): ping
// answers with its parameters; inject stores the message, or refuses a payload without an item with
// the InjectorException fault.
package retailapp.injector;

import javax.jws.WebService;

import com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorException;
import com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorException_Exception;
import com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorPortType;

@WebService(serviceName = "InjectorService", portName = "InjectorPortTypePort",
    targetNamespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
    endpointInterface = "com.oracle.retail.rib.integration.services.injectorservice.v1.InjectorPortType")
public class SoapInjector implements InjectorPortType {

  @Override
  public String ping(String parameters) {
    return parameters;
  }

  @Override
  public String inject(String family, String messageType, String businessObjectId, String retailPayload)
      throws InjectorException_Exception {
    try {
      InjectedMessages.store("soap-app", family, messageType, businessObjectId, InjectedMessages.parse(retailPayload));
      return "Injected " + family + "/" + messageType + "(" + businessObjectId + ").";
    } catch (Exception e) {
      InjectorException fault = new InjectorException();
      fault.setShortErrorMessage(e.getMessage());
      throw new InjectorException_Exception(e.getMessage(), fault);
    }
  }
}
