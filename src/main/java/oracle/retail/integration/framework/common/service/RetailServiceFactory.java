package oracle.retail.integration.framework.common.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;

import oracle.retail.rib.common.exception.RetailConfigurationException;
import oracle.retail.rib.common.exception.RetailSystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the implementation mapped for a service interface in retail-service-impl.properties,
 * following the app type of the interface's package. A mapped EJB 2 local home stands for its
 * session bean: the home is looked up under its JNDI_NAME, a bean is created and the service
 * interface forwards to it, so the bean's container transaction applies.
 */
public final class RetailServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(RetailServiceFactory.class);

    private RetailServiceFactory() {
    }

    /**
     * @throws RetailConfigurationException when the interface is not mapped
     * @throws RetailSystemException when the implementation can't be created or looked up
     */
    public static RetailService getService(Class<?> serviceInterface) {
        Class<?> implementation = CacheEngine.getImplementationClass(serviceInterface, true);
        if (EJBLocalHome.class.isAssignableFrom(implementation)) {
            return createEjb(serviceInterface, implementation);
        }
        return (RetailService) RetailDomainObjectFactory.newInstance(implementation, new Class<?>[0], new Object[0]);
    }

    private static RetailService createEjb(Class<?> serviceInterface, Class<?> localHome) {
        String jndiName = null;
        try {
            jndiName = (String) localHome.getField("JNDI_NAME").get(null);
            Object home = new InitialContext().lookup(jndiName);
            final Object bean = home.getClass().getMethod("create").invoke(home);
            LOG.debug("Created " + serviceInterface.getName() + " EJB from home " + jndiName + ".");
            return (RetailService) Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                    new Class<?>[] { serviceInterface }, (proxy, method, args) -> {
                        Method beanMethod = bean.getClass().getMethod(method.getName(), method.getParameterTypes());
                        try {
                            return beanMethod.invoke(bean, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        } catch (Exception e) {
            throw new RetailSystemException("Unable to create the " + serviceInterface.getName()
                    + " EJB from local home " + localHome.getName() + " (" + jndiName + ")", e);
        }
    }
}
