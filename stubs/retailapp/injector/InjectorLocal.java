// Stand-in for the local interface of the retail application's injector EJB (InjectorEjb): the
// inject(family, type, payload) that EjbBasedInjectorLocator calls.
package retailapp.injector;

import javax.ejb.EJBLocalObject;

import com.norvivan.rib.binding.injector.Injector;

public interface InjectorLocal extends EJBLocalObject, Injector {
}
