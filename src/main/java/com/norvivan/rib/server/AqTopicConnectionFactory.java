package com.norvivan.rib.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.JMSRuntimeException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

import oracle.jms.AQjmsSession;

/**
 * The topic connection factory that the launcher declares under the code's names
 * (jms/Generic/Topic/XAConnectionFactory&lt;id&gt;): the container's factory (pooled, XA, enlisted in
 * the caller's JTA transaction) whose connections hand out their topic sessions as the AQ session
 * stand-in, so the code's cast to oracle.jms.AQjmsSession holds. The stand-in's durable subscriptions
 * go through plain connections to the same broker.
 *
 * Properties: ContainerFactory (the container's factory, a resource id), BrokerUrl (the broker's URL).
 */
public class AqTopicConnectionFactory implements TopicConnectionFactory {

  private String containerFactory;
  private TopicConnectionFactory broker;

  public void setContainerFactory(String containerFactory) {
    this.containerFactory = containerFactory;
  }

  public void setBrokerUrl(String brokerUrl) {
    broker = new ActiveMQConnectionFactory(brokerUrl);
  }

  private TopicConnectionFactory container() {
    try {
      return (TopicConnectionFactory) SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext()
          .lookup("openejb:Resource/" + containerFactory);
    } catch (NamingException e) {
      throw new JMSRuntimeException("no connection factory " + containerFactory, null, e);
    }
  }

  /** The connection, with its topic sessions handed out as AQ sessions. */
  private TopicConnection wrap(TopicConnection connection) {
    return (TopicConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TopicConnection.class},
        (proxy, method, args) -> {
          Object result;
          try {
            result = method.invoke(connection, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
          return result instanceof TopicSession ? new AQjmsSession((TopicSession) result, broker) : result;
        });
  }

  @Override
  public TopicConnection createTopicConnection() throws JMSException {
    return wrap(container().createTopicConnection());
  }

  @Override
  public TopicConnection createTopicConnection(String userName, String password) throws JMSException {
    return wrap(container().createTopicConnection(userName, password));
  }

  @Override
  public TopicConnection createConnection() throws JMSException {
    return createTopicConnection();
  }

  @Override
  public TopicConnection createConnection(String userName, String password) throws JMSException {
    return createTopicConnection(userName, password);
  }

  @Override
  public JMSContext createContext() {
    return container().createContext();
  }

  @Override
  public JMSContext createContext(String userName, String password) {
    return container().createContext(userName, password);
  }

  @Override
  public JMSContext createContext(String userName, String password, int sessionMode) {
    return container().createContext(userName, password, sessionMode);
  }

  @Override
  public JMSContext createContext(int sessionMode) {
    return container().createContext(sessionMode);
  }
}
