package oracle.retail.integration.framework.common.service;

import java.lang.reflect.InvocationTargetException;

import oracle.retail.rib.common.exception.RetailConfigurationException;
import oracle.retail.rib.common.exception.RetailSystemException;

/**
 * Builds the implementation mapped for a domain object interface in
 * retail-service-impl.properties, through its constructor that takes the given argument types.
 */
public final class RetailDomainObjectFactory {

    private RetailDomainObjectFactory() {
    }

    /**
     * Builds the implementation mapped for the interface, taking the variant of the app type its
     * package is switched to, if any.
     *
     * @throws RetailConfigurationException when no implementation or constructor fits
     * @throws RetailSystemException when the constructor fails
     */
    public static Object getDomainObject(Class<?> type, Class<?>[] argTypes, Object[] args) {
        return newInstance(CacheEngine.getImplementationClass(type, true), argTypes, args);
    }

    /**
     * Builds the default implementation mapped for the interface.
     *
     * @throws RetailConfigurationException when no implementation or constructor fits
     * @throws RetailSystemException when the constructor fails
     */
    public static Object getDefaultDomainObject(Class<?> type, Class<?>[] argTypes, Object[] args) {
        return newInstance(CacheEngine.getImplementationClass(type, false), argTypes, args);
    }

    static Object newInstance(Class<?> implementation, Class<?>[] argTypes, Object[] args) {
        try {
            return implementation.getConstructor(argTypes).newInstance(args);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new RetailConfigurationException("No public constructor of " + implementation.getName()
                    + " to call with the given arguments", CacheEngine.CONFIG_FILE, e);
        } catch (InvocationTargetException e) {
            throw new RetailSystemException("Unable to create " + implementation.getName() + ": "
                    + e.getCause(), e.getCause());
        }
    }
}
