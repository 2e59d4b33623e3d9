// Stand-in for the local home of the retail application's injector EJB (InjectorEjb), bound under
// its class name, which injector.j2ee.localHome names.
package retailapp.injector;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface InjectorLocalHome extends EJBLocalHome {

  InjectorLocal create() throws CreateException;
}
