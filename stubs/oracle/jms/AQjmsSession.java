// Stand-in for oracle.jms.AQjmsSession of the database maker's JMS provider (Advanced Queuing): a
// topic session that can create a durable subscriber of the old form. Here it hands every call on to
// the host's (ActiveMQ's) session; the durable subscriber of a name and its unsubscribe act on the
// durable subscription as the MDBs' activation config has it on ActiveMQ (client id = subscription
// name = the subscriber id), on a connection of that client id. The launcher's topic connection
// factory (com.norvivan.rib.server.AqTopicConnectionFactory) hands out sessions of this type.
package oracle.jms;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class AQjmsSession implements TopicSession {

    private final TopicSession session;

    /** Plain connections to the same broker, one per subscriber id, with that id as client id. */
    private final TopicConnectionFactory broker;

    private final Map<String, TopicConnection> subscribers = new ConcurrentHashMap<String, TopicConnection>();

    /**
     * @param session the host's session that every call is handed on to
     * @param broker plain (unmanaged) connections to the same broker, for the durable subscriptions
     */
    public AQjmsSession(TopicSession session, TopicConnectionFactory broker) {
        this.session = session;
        this.broker = broker;
    }

    /**
     * The durable subscriber of subscription name on a connection of client id name (opened here,
     * kept for unsubscribe(name) and closed with this session); the subscription is created if missing.
     */
    public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name) throws JMSException {
        TopicConnection connection = broker.createTopicConnection();
        subscribers.put(name, connection);
        connection.setClientID(name);
        return connection.createTopicSession(false, AUTO_ACKNOWLEDGE).createDurableSubscriber(topic, name);
    }

    /** Removes the durable subscription name: of client id name after forceCreateOldSubscriber, else of this session's. */
    @Override
    public void unsubscribe(String name) throws JMSException {
        TopicConnection connection = subscribers.remove(name);
        if (connection == null) {
            session.unsubscribe(name);
            return;
        }
        try {
            connection.createTopicSession(false, AUTO_ACKNOWLEDGE).unsubscribe(name);
        } finally {
            connection.close();
        }
    }

    @Override
    public void close() throws JMSException {
        for (String name : subscribers.keySet()) {
            subscribers.remove(name).close();
        }
        session.close();
    }

    @Override
    public Topic createTopic(String topicName) throws JMSException {
        return session.createTopic(topicName);
    }

    @Override
    public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
        return session.createSubscriber(topic);
    }

    @Override
    public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
        return session.createSubscriber(topic, messageSelector, noLocal);
    }

    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return session.createDurableSubscriber(topic, name);
    }

    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal)
            throws JMSException {
        return session.createDurableSubscriber(topic, name, messageSelector, noLocal);
    }

    @Override
    public TopicPublisher createPublisher(Topic topic) throws JMSException {
        return session.createPublisher(topic);
    }

    @Override
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        return session.createTemporaryTopic();
    }

    @Override
    public BytesMessage createBytesMessage() throws JMSException {
        return session.createBytesMessage();
    }

    @Override
    public MapMessage createMapMessage() throws JMSException {
        return session.createMapMessage();
    }

    @Override
    public Message createMessage() throws JMSException {
        return session.createMessage();
    }

    @Override
    public ObjectMessage createObjectMessage() throws JMSException {
        return session.createObjectMessage();
    }

    @Override
    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        return session.createObjectMessage(object);
    }

    @Override
    public StreamMessage createStreamMessage() throws JMSException {
        return session.createStreamMessage();
    }

    @Override
    public TextMessage createTextMessage() throws JMSException {
        return session.createTextMessage();
    }

    @Override
    public TextMessage createTextMessage(String text) throws JMSException {
        return session.createTextMessage(text);
    }

    @Override
    public boolean getTransacted() throws JMSException {
        return session.getTransacted();
    }

    @Override
    public int getAcknowledgeMode() throws JMSException {
        return session.getAcknowledgeMode();
    }

    @Override
    public void commit() throws JMSException {
        session.commit();
    }

    @Override
    public void rollback() throws JMSException {
        session.rollback();
    }

    @Override
    public void recover() throws JMSException {
        session.recover();
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        return session.getMessageListener();
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        session.setMessageListener(listener);
    }

    @Override
    public void run() {
        session.run();
    }

    @Override
    public MessageProducer createProducer(javax.jms.Destination destination) throws JMSException {
        return session.createProducer(destination);
    }

    @Override
    public MessageConsumer createConsumer(javax.jms.Destination destination) throws JMSException {
        return session.createConsumer(destination);
    }

    @Override
    public MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector) throws JMSException {
        return session.createConsumer(destination, messageSelector);
    }

    @Override
    public MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector, boolean noLocal)
            throws JMSException {
        return session.createConsumer(destination, messageSelector, noLocal);
    }

    @Override
    public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName) throws JMSException {
        return session.createSharedConsumer(topic, sharedSubscriptionName);
    }

    @Override
    public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName, String messageSelector)
            throws JMSException {
        return session.createSharedConsumer(topic, sharedSubscriptionName, messageSelector);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException {
        return session.createDurableConsumer(topic, name);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name, String messageSelector, boolean noLocal)
            throws JMSException {
        return session.createDurableConsumer(topic, name, messageSelector, noLocal);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic topic, String name) throws JMSException {
        return session.createSharedDurableConsumer(topic, name);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic topic, String name, String messageSelector)
            throws JMSException {
        return session.createSharedDurableConsumer(topic, name, messageSelector);
    }

    @Override
    public Queue createQueue(String queueName) throws JMSException {
        return session.createQueue(queueName);
    }

    @Override
    public QueueBrowser createBrowser(Queue queue) throws JMSException {
        return session.createBrowser(queue);
    }

    @Override
    public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
        return session.createBrowser(queue, messageSelector);
    }

    @Override
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        return session.createTemporaryQueue();
    }
}
