// Stand-in for the retail application's injector EJB (stateless session bean, EJB 2 local view):
// stores the message, or refuses a payload without an item with a RetailBusinessException.
package retailapp.injector;

import com.oracle.retail.integration.payload.Payload;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

public class InjectorEjb {

  public void inject(String family, String type, Payload payload) throws RetailBusinessException {
    try {
      InjectedMessages.store("javaee-app", family, type, null, payload);
    } catch (IllegalArgumentException e) {
      throw new RetailBusinessException(e.getMessage());
    } catch (Exception e) {
      throw new RetailSystemException(e.getMessage(), e);
    }
  }
}
