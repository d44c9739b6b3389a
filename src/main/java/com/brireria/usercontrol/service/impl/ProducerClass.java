/*
 * Owns one JMS connection, session and producer, opened either through a JNDI lookup of a topic
 * (start) or directly against an ActiveMQ broker URL for a queue (startWithQueue). The string
 * settings must be set before either start method runs, and one of those methods must succeed
 * before createJmsMessage, which uses the shared session to build object messages with typed
 * properties. Setup errors are logged, and fields not reached stay as they were. The connection is
 * closed at finalization.
 */
package com.brireria.usercontrol.service.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.TransportFactory;
import org.apache.activemq.transport.vm.VMTransportFactory;
import org.apache.log4j.Logger;

public class ProducerClass {

	protected static Logger logger = Logger.getLogger(ProducerClass.class);
	protected String providerURL;
	protected String ctxtFactory;
	protected String connectionFactory;
	protected String destinationName;
	protected TopicConnectionFactory factory;
	protected TopicConnection connection;
	protected Session session;
	protected MessageProducer producer;

	static {
        // Registering the in-VM transport once per class load lets broker URLs using the vm scheme
        // resolve for every instance, before any start method runs.
        TransportFactory.registerTransportFactory("vm", new VMTransportFactory());
    }

	/**
	 * The steps depend on each other in order: the context resolves the factory and the topic, the
	 * connection yields the session, and the session yields the producer. A naming or JMS failure
	 * stops the chain, so the later fields keep their previous values, which are null on first
	 * use.
	 */
	public void start() {

		try {

			// 1 Create an initial naming context:
			final Properties env = new Properties();
			// providerURL and ctxtFactory must be non-null here, because Properties rejects null
			// values with a NullPointerException that is not caught.
			env.put(Context.PROVIDER_URL, providerURL);
			env.put(Context.INITIAL_CONTEXT_FACTORY, ctxtFactory);

			final Context ctx = new InitialContext(env);

			// 2 Look up connection factory and create connection:
			factory = (TopicConnectionFactory) ctx.lookup(connectionFactory);
			connection = factory.createTopicConnection();

			// 3 Create session:
			session = connection.createTopicSession(false,
					Session.AUTO_ACKNOWLEDGE);

			// 4 Look up destination:
			final Topic topic = (Topic) ctx.lookup(destinationName);

			connection.start();

			// 5 Create producer:
			producer = session.createProducer(topic);
		} catch (final NamingException e) {
			logger.error(e, e);
		} catch (final JMSException e) {
			logger.error(e, e);
		}

	}
	/**
	 * Skips JNDI: providerURL is used as the broker URL and destinationName as a queue name
	 * created on the session, so ctxtFactory and connectionFactory play no part here.
	 */
	public void startWithQueue() {

		try {
			final ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
					providerURL);

			connection = connectionFactory.createTopicConnection();
			connection.start();

			// Non-transacted session with automatic acknowledgement
			// (AUTO_ACKNOWLEDGE).
			session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);

			final Queue dest = session.createQueue(destinationName);

			producer = session.createProducer(dest);
			// Persistent delivery asks the broker to store messages so they survive a broker
			// restart.
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);

		} catch (final JMSException e) {
			logger.error(e, e);
		}

	}
	/**
	 * Override so that connection is closed before finalization
	 */
	@Override
	protected void finalize() throws Throwable {
		// The connection is null when setup failed or never ran. Closing it also closes its
		// sessions and producers.
		super.finalize();

		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Builds the message on the shared session, so a null session throws NullPointerException. A
	 * JMS failure is logged and yields null if creation failed, or a message with only some
	 * properties set if a property failed.
	 */
	protected ObjectMessage createJmsMessage(
			Map<String, Object> propertyMap, Serializable object) {

		ObjectMessage msg = null;
		try {

			if (object != null) {
				msg = session.createObjectMessage(object);
			} else {
				msg = session.createObjectMessage();
			}
			// propertyMap must be non-null. Only Long, String and Integer values become
			// properties, and any other type, including null, is skipped without notice; for
			// example {user_update=5L} sets the long property user_update to 5.
			for (Entry<String, Object> entry : propertyMap.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Long) {
					msg.setLongProperty(entry.getKey(), (Long) value);
				} else if (value instanceof String) {
					msg.setStringProperty(entry.getKey(), (String) value);
				} else if (value instanceof Integer) {
					msg.setIntProperty(entry.getKey(), (Integer) value);
				}
			}
		} catch (JMSException e) {
			logger.error(e, e);
		}
		return msg;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public String getCtxtFactory() {
		return ctxtFactory;
	}

	public void setCtxtFactory(String ctxtFactory) {
		this.ctxtFactory = ctxtFactory;
	}

	public String getConnectionFactory() {
		return connectionFactory;
	}

	public void setConnectionFactory(String connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public TopicConnectionFactory getFactory() {
		return factory;
	}

	public void setFactory(TopicConnectionFactory factory) {
		this.factory = factory;
	}

	public TopicConnection getConnection() {
		return connection;
	}

	public void setConnection(TopicConnection connection) {
		this.connection = connection;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public MessageProducer getProducer() {
		return producer;
	}

	/**
	 * Setting the session and producer directly also lets createJmsMessage and the subclass's send
	 * work without either start method.
	 */
	public void setProducer(MessageProducer producer) {
		this.producer = producer;
	}
}
