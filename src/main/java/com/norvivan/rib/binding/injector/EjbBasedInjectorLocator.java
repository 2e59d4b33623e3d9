/*
 * Turns a local EJB home class into an Injector. The class name is used as the JNDI name, and the
 * home is looked up in one JNDI context shared by the whole class. The home's no-argument create()
 * is called reflectively, and the bean is wrapped in a dynamic proxy that forwards each Injector
 * call to the bean method with the same name and parameter types. The shared context is built once
 * during class initialization; if that fails, the cause is kept and every later lookup fails with
 * it. Reflection and naming failures are logged and rethrown as RuntimeException, so callers see
 * no checked exceptions.
 */
package com.norvivan.rib.binding.injector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnusedDeclaration")
public class EjbBasedInjectorLocator {
    static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/injector/InjectorLocator.java,v 1.15 2011/07/10 03:40:28 cvsuser1 Exp $";

    public EjbBasedInjectorLocator() {
        LOG.debug(VERSION_STR);
    }

    private static final Logger LOG
            = LoggerFactory.getLogger(EjbBasedInjectorLocator.class);
    /**
     * Built while the class initializes, so a naming failure does not stop the class from loading;
     * it leaves this null and records the cause for getLocalJndiContext.
     */
    private static final Context context = createLocalJndiContext();
    /**
     * Written only by createLocalJndiContext on failure; stays null when the context was created.
     */
    private static NamingException initialContextCreationException;

    private static final Context createLocalJndiContext() {
        Context localContext = null;
        try {
            localContext = new InitialContext();
        } catch (NamingException e) {
            String eMsg = "Unable to create local InitialContext.";
            LOG.error("Unable to create local InitialContext.", e);
            initialContextCreationException = e;
        }

        return localContext;
    }

    /**
     * Fails fast with the stored naming cause instead of returning null, so lookupLocalEjbHome
     * never dereferences a missing context.
     */
    static final Context getLocalJndiContext() {
        if (context == null) {
            String eMsg = "Unable to create InitialContext.";
            LOG.error("Unable to create InitialContext.",
                    initialContextCreationException);
            throw new RuntimeException("Unable to create InitialContext.",
                    initialContextCreationException);
        }
        return context;
    }

    /**
     * The JNDI name is just the fully qualified class name: a home class a.b.FooHome is looked up
     * as "a.b.FooHome".
     */
    static String deriveJndiNameFromClassName(Class<?> home) {
        String injectorEjbLocalHomeJndiName = home.getName();
        LOG.debug("Local ejb(" + home.getName() + ") should have jndi name(" + injectorEjbLocalHomeJndiName + ").");
        return injectorEjbLocalHomeJndiName;
    }

    /**
     * A NamingException for the name becomes a RuntimeException that names it, while a failure
     * from getLocalJndiContext propagates as it is.
     */
    static Object lookupLocalEjbHome(String localEjbHomeJndiName) {
        Object home = null;
        try {
            home = getLocalJndiContext().lookup(localEjbHomeJndiName);
        } catch (NamingException e) {
            String eMsg = "Unable to find local ejb with jndi name("
                    + localEjbHomeJndiName + ").";
            LOG.error(eMsg, e);
            throw new RuntimeException(eMsg, e);
        }
        return home;
    }

    public static Injector createInjectorInstance(Class<?> localHome) {
        Injector injectorInstance = null;

        Object homeFactory = null;
        try {
            // Get handle to Bean's Home Factory Class
            homeFactory = lookupLocalEjbHome(deriveJndiNameFromClassName(localHome));

            // Creating the Bean itself
            LOG.debug("Creating the LocalBean instance for home(" + homeFactory + ").");
            // Requires the home's runtime class to expose a public no-argument create(); otherwise
            // NoSuchMethodException goes to the handler below.
            Method homeCreateObjectMethod = homeFactory.getClass().getMethod("create");
            LOG.debug("Found the create method, invoking now.");
            final Object bean = homeCreateObjectMethod.invoke(homeFactory);
            LOG.debug("Created the Local bean(" + bean + ").");

            // Implementing the InvocationHandler by Delegation
            InvocationHandler handler = new InvocationHandler() {
                @SuppressWarnings("UnusedDeclaration")
                public Object invoke(Object instance, Method inputMethod, Object[] methodArgs)
                        throws Throwable {
                    String name = inputMethod.getName();
                    // The method is resolved on every call by name and parameter types on the
                    // bean's runtime class, so the bean need not implement Injector, only a public
                    // method with a matching signature.
                    Method beanMethod = bean.getClass().getMethod(name, inputMethod.getParameterTypes());
                    // A bean exception arrives as InvocationTargetException and is rethrown
                    // unwrapped, so the proxy caller sees the exception the bean threw.
                    try {
                        return beanMethod.invoke(bean, methodArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            };

            // Getting proxy instance of the EJB
            LOG.debug("Getting the proxyInstance for the local ejb(" + bean + ").");
            // The proxy implements only Injector and is defined through Injector's class loader,
            // so the cast always holds.
            injectorInstance = (Injector) Proxy.newProxyInstance(Injector.class.getClassLoader(), new Class[]{Injector.class}, handler);
            LOG.debug("Got proxyInstance for the Local ejb(" + injectorInstance.getClass().getName() + ").");

        } catch (NoSuchMethodException e) {
            String eMsg = "Unable to find create() method in ejb homeFactory(" + homeFactory + ").";
            LOG.error(eMsg, e);
            throw new RuntimeException(eMsg, e);

        } catch (IllegalAccessException e) {
            String eMsg = "Got IllegalAccessException while calling ejb create on homeFactory(" + homeFactory + ").";
            LOG.error(eMsg, e);
            throw new RuntimeException(eMsg, e);

        } catch (InvocationTargetException e) {
            // Reached when create() itself throws; exceptions from the handler surface only later,
            // when the proxy is called.
            String eMsg = "inject() method of business implementation threw an exception. It is most likely an apps problem.";
            LOG.error(eMsg, e);
            throw new RuntimeException(eMsg, e);

        }

        return injectorInstance;

    }



}
