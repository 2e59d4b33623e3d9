// Stand-in for oracle.jms.AQjmsSession of the database maker's JMS provider (Advanced Queuing):
// a topic session that can create a durable subscriber of the old form.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public abstract class AQjmsSession implements TopicSession {

    public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name) throws JMSException {
        return createDurableSubscriber(topic, name);
    }
}
