/*
 * Builds, once when the class loads, one instance of each AlertPublisher class named in the
 * comma-separated alertPublisherImpl property. It hands callers one dynamic proxy that forwards
 * each call to all of those instances in listed order. Any failure while resolving, checking or
 * constructing a class is logged and rethrown, which aborts class initialization, so no caller
 * ever gets a proxy over a partial list.
 */
package com.norvivan.rib.alert;

import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.RibStringUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AlertPublisherFactory
{
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/alert/AlertPublisherFactory.java,v 1.16 2008/02/15 22:29:44 devuser3 Exp $";

  /**
   * Does nothing beyond logging; all state is static and is built by the static block.
   */
  public AlertPublisherFactory()
  {
    LOG.debug(VERSION_STR);
   }
  protected static final Logger LOG =
		  LoggerFactory.getLogger(AlertPublisherFactory.class);

  /**
   * Holds one instance per configured class, in the order the property lists them, and is filled
   * once by the static block.
   */
  private static AlertPublisher[] alertPublishers;

  /**
   * Created before the static block runs, because static initializers run in textual order; this
   * is harmless since the handler reads alertPublishers only when a method is called.
   */
  private static AlertPublisher proxy = (AlertPublisher)((AlertPublisherProxy.proxyFor(AlertPublisher.class)));

  /**
   * Returns the same proxy every time; with no configured classes, publish on it does nothing.
   */
  public static AlertPublisher getAlertPublisher()
  {
    return proxy;
  }

  static
  {
    Class<?> alertPubClass = null;
    List<AlertPublisher> alertPubList = new ArrayList<>();
    try
    {
      Class<?>[] alertPubClasses = getAlertClasses();
      Constructor<?> alertPubConstructor = null;
      for(int i = 0; i < alertPubClasses.length; i++)
      {
        alertPubClass = alertPubClasses[i];
        // getConstructor finds only a public no-argument constructor; otherwise
        // NoSuchMethodException is reported with the class name held in alertPubClass.
        alertPubConstructor = alertPubClass.getConstructor(new Class<?>[0]);
        alertPubList.add((AlertPublisher)alertPubConstructor.newInstance(new Object[0]));
      }
      alertPublishers = alertPubList.toArray(new AlertPublisher[alertPubList.size()]);
    }
    catch(InstantiationException ie)
    {
      String msg = new StringBuilder().append("Error trying to construct AlertPublisher:").append(" ").append(ie.toString()).toString();
      LOG.error(msg, ie);
      throw new RuntimeException(msg);
    }
    catch(IllegalAccessException iae)
    {
      String msg = new StringBuilder().append("Error trying to construct AlertPublisher:").append(" ").append(iae.toString()).toString();
      LOG.error(msg, iae);
      throw new RuntimeException(msg);
    }
    catch(InvocationTargetException ite)
    {
      String msg = new StringBuilder().append("Error trying to construct AlertPublisher:").append(" ").append(ite.toString()).toString();
      LOG.error(msg, ite);
      throw new RuntimeException(msg);
    }
    catch(NoSuchMethodException nsme)
    {
      String msg = new StringBuilder().append("Constructor not found for className:").append(" ").append(alertPubClass.getName()).toString();
      LOG.error(msg, nsme);
      throw new RuntimeException(msg);
    }
    catch(IOException ioe)
    {
      String msg = new StringBuilder().append("Unable to retreive data from rib-system.properties:").append(" ").append(ioe.toString()).toString();
      LOG.error(msg, ioe);
      throw new RuntimeException(msg);
    }
  }

  private static Class<?>[] getAlertClasses()
    throws IOException
  {
    String classNames = RibProperties.getInstance().getAlertPublisherImpl();
    List<Class<?>> alertClasses = new ArrayList<>();
    // StringTokenizer skips empty tokens, so "a.B,,c.D" yields two names, but it does not trim
    // spaces, so " c.D" fails in Class.forName.
    StringTokenizer tokenizer = new StringTokenizer(classNames, ",");
    String className = null;
    Class<?> alertClass = null;
    while(tokenizer.hasMoreTokens())
      try
      {
        className = tokenizer.nextToken();
        if(!RibStringUtil.isNullOrEmpty(className))
        {
          alertClass = Class.forName(className);
          // Checked before anything is instantiated, so the static block's cast to AlertPublisher
          // cannot fail.
          if(!AlertPublisher.class.isAssignableFrom(alertClass))
          {
            String msg = new StringBuilder().append("The class").append(" ").append(className).append(" ").append("doesn't implement AlertPublisher please see").append(" ").append("rib-system.properties").append(" ").append("property 'alertPublisherImpl'").toString();
            LOG.error(msg);
            throw new RuntimeException(msg);
          }
          LOG.debug(new StringBuilder().append("The following AlertPublisher implementation was defined in rib-system.properties and will be used:").append(" ").append(alertClass.getName()).toString());
          alertClasses.add(alertClass);
        }
      }
      catch(ClassNotFoundException ce)
      {
        String msg = new StringBuilder().append("The class ").append(className).append(" not found").toString();
        LOG.error(msg, ce);
        throw new RuntimeException(msg);
      }
    // Duplicates are kept: a class listed twice yields two instances, and each receives every
    // call.
    return alertClasses.toArray(new Class[alertClasses.size()]);
  }

  private static class AlertPublisherProxy
    implements InvocationHandler
  {
	private AlertPublisherProxy() {
	}

	private static Object proxyFor(final Class<?> objClass)
    {
      // The handler is attached to a proxy implementing only the given interface, so every call on
      // it, including equals, hashCode and toString, reaches invoke.
      return Proxy.newProxyInstance(objClass.getClassLoader(), new Class<?>[] { objClass }, new AlertPublisherProxy());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
    {
      Object invocationResult = null;

      // Calls each publisher in turn; the first one that fails ends the loop, so publishers after
      // it miss that call. The result returned is the last publisher's, which for publish is null.
      for(int i = 0; i < alertPublishers.length; i++)
        try
        {
          LOG.debug(new StringBuilder().append("Invoking method in AlertPublisher implemenation").append(" ").append(alertPublishers[i].getClass().getName()).toString());
          invocationResult = method.invoke(alertPublishers[i], args);
        }
        catch(IllegalArgumentException iage)
        {
          String msg = new StringBuilder().append("Error trying to invoke AlertPublisher method:").append(" ").append(iage.toString()).toString();
          LOG.error(msg,iage);
          throw new RuntimeException(msg);
        }
        catch(IllegalAccessException iae)
        {
          String msg = new StringBuilder().append("Error trying to invoke AlertPublisher method:").append(" ").append(iae.toString()).toString();
          LOG.error(msg, iae);
          throw new RuntimeException(msg);
        }
        catch(InvocationTargetException ite)
        {
          String msg = new StringBuilder().append("Error trying to invoke AlertPublisher method:").append(" ").append(ite.toString()).toString();
          LOG.error(msg, ite);
          // The publisher's own exception arrives wrapped here and is kept as the cause, whereas
          // the other branches pass on only its text.
          throw new RuntimeException(ite);
        }
      return invocationResult;
    }

  }
}
