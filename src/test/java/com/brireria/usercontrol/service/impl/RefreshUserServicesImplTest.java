/*
 * Runs the example's context with its embedded broker and listens on the user update topic. A
 * message on the refresh queue makes RefreshUserServicesImpl change its user cache and rebroadcast
 * the message on the topic, so each step is checked against both the cache and the broadcast. The
 * other tests cover a JMS error broadcast, a producer sending to a queue, and the cache's lookups,
 * descriptors and filtering. Each test builds its own Example and closes it in @After.
 */
package com.brireria.usercontrol.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.dto.UserGroupDTO;
import com.brireria.common.dto.UserGroupManagerDTO;
import com.brireria.common.service.InMemoryUserServer;
import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.example.Example;
import com.brireria.usercontrol.service.RefreshUserServices;
import com.brireria.usercontrol.service.UserUpdateProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The user cache and its refresh over the example's embedded broker. */
public class RefreshUserServicesImplTest {

	private final Example example = new Example();
	private final RefreshUserServices refresh = example.context.getBean(RefreshUserServices.class);
	/**
	 * The broker URL comes from the producer bean, so the test connects to the same broker the
	 * application uses.
	 */
	private final String brokerUrl = example.context.getBean(UserUpdateProducer.class).getProviderURL();
	private Connection connection;
	private Session session;
	private MessageConsumer updates;

	@Before
	public void listenToTheUpdateTopic() throws JMSException {
		// The cache is static and outlives each test's context, so it is cleared before every
		// test.
		RefreshUserServicesImpl.mainUsersList = null;
		connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		// A JMS connection delivers nothing to consumers until it is started.
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The subscriber exists before anything is sent, because a non-durable topic subscriber
		// only gets messages published after it subscribed.
		updates = session.createConsumer(session.createTopic("usercontrol.user.updates"));
	}

	@After
	public void close() throws JMSException {
		connection.close();
		example.close();
	}

	private Message broadcast() throws JMSException {
		// Waits up to ten seconds; a timeout returns null and fails the assert.
		Message message = updates.receive(10000);
		assertNotNull("a message on the update topic", message);
		return message;
	}

	/**
	 * The property name selects the action and its value is the user id as a string; the cache has
	 * changed once the rebroadcast has arrived.
	 */
	private Message tellRefreshQueue(String property, long userId) throws JMSException {
		ObjectMessage message = session.createObjectMessage();
		message.setStringProperty(property, String.valueOf(userId));
		session.createProducer(session.createQueue("usercontrol.user.refresh")).send(message);
		return broadcast();
	}

	@Test
	public void refreshMessagesUpdateTheCacheAndAreBroadcast() throws JMSException {
		// The iterator is taken from the cache as it was before any update.
		Iterator<UserDTO> reading = refresh.getAllUsers().iterator();
		assertEquals(3, refresh.getAllUsers().size());
		UserDTO changed = new UserDTO();
		changed.setUser_id(2L);
		changed.setUser_login("eve");
		// The server now holds only the changed user; the cache still has 3 users after the
		// update, so only the user with that id is replaced rather than the whole list being
		// reloaded.
		example.context.getBean(InMemoryUserServer.class).setUsers(Arrays.asList(changed));

		assertEquals("2", tellRefreshQueue(UserUpdateProducer.USER_UPDATE, 2).getStringProperty(UserUpdateProducer.USER_UPDATE));
		assertEquals(3, refresh.getAllUsers().size());
		// assertSame shows the cache keeps the very object the server returned.
		assertSame(changed, refresh.getUserByID(2));
		// a request that was reading the cache when the update came reads on
		while (reading.hasNext()) {
			assertNotNull(reading.next());
		}

		// A delete removes user 3 from the cache, so 3 users become 2.
		assertEquals("3", tellRefreshQueue(UserUpdateProducer.USER_DELETE, 3).getStringProperty(UserUpdateProducer.USER_DELETE));
		assertEquals(2, refresh.getAllUsers().size());
		assertNull(refresh.getUserByID(3));
	}

	@Test
	public void jmsErrorsAreBroadcastAsConnectionError() throws JMSException {
		// onException is called directly; the consumer broadcasts the exception's message under
		// the CONNECTION_ERROR property.
		example.context.getBean(UserRefreshMessageConsumer.class).onException(new JMSException("broker lost"));

		assertEquals("broker lost", broadcast().getStringProperty(UserUpdateProducer.CONNECTION_ERROR));
	}

	@Test
	public void producerOnAQueueSendsTheObjectAndItsProperties() throws JMSException {
		// Built outside Spring with only a URL and a destination; startWithQueue makes it send to
		// a queue instead of a topic.
		UserUpdateProducer producer = new UserUpdateProducer();
		producer.setProviderURL(brokerUrl);
		producer.setDestinationName("usercontrol.test.queue");
		producer.startWithQueue();
		Map<String, Object> properties = new HashMap<String, Object>();
		// A Long, a String and an Integer each come back through their own typed property getter.
		properties.put("user_id", 2L);
		properties.put("source", "test");
		properties.put("attempt", 7);
		producer.send(properties, "payload");

		// A queue keeps the message until a consumer comes, so the consumer can be created after
		// the send, unlike the topic.
		ObjectMessage message = (ObjectMessage) session.createConsumer(session.createQueue("usercontrol.test.queue"))
				.receive(10000);
		assertEquals("payload", message.getObject());
		assertEquals(2L, message.getLongProperty("user_id"));
		assertEquals("test", message.getStringProperty("source"));
		assertEquals(7, message.getIntProperty("attempt"));
	}

	@Test
	public void cacheQueries() {
		assertEquals("eve", refresh.getUserByID(2).getUser_login());
		assertEquals(Long.valueOf(3), refresh.getUserByLogin("victor").getUser_id());
		assertNull(refresh.getUserByLogin("mallory"));

		List<UserGroupManagerDTO> managers = new ArrayList<UserGroupManagerDTO>();
		// Id 99 has no user and is dropped; the rest follow the managers' order.
		for (long id : new long[] { 1, 3, 99 }) {
			UserGroupManagerDTO manager = new UserGroupManagerDTO();
			manager.setUser_id(id);
			managers.add(manager);
		}
		UserGroupDTO group = new UserGroupDTO();
		group.setManagers(managers);
		assertEquals(Arrays.asList(refresh.getUserByID(1), refresh.getUserByID(3)), refresh.getManagersInGroup(group));

		UserDTO eve = refresh.getUserByID(2);
		// The descriptor is "first last (login)" and the history form puts "ID:" and the id in the
		// brackets; a null first name is left out together with its space.
		assertEquals("Eve Editor (eve)", refresh.getUserDescriptor(eve));
		assertEquals("Eve Editor (ID:2)", refresh.getUserHistoryDescriptor(eve));
		eve.setFirst_name(null);
		assertEquals("Editor (eve)", refresh.getUserDescriptor(eve));

		FilterSettingsDTO settings = new FilterSettingsDTO();
		// Two users pass the condition (the count is 2); sorting by last name descending puts
		// Victor Viewer first, and maxResults 1 keeps only him.
		settings.setFilterConditions(new ArrayList<BaseFilterConditionDTO>(Arrays.asList(new BaseFilterConditionDTO("user_id", 0, 1L))));
		settings.setSortBy("last_name");
		settings.setSortAsc(false);
		settings.setMaxResults(1);
		assertEquals(Arrays.asList(refresh.getUserByID(3)), refresh.GetFilteredUsers(settings));
		assertEquals(2, refresh.GetFilteredUsersCount(settings));
		assertEquals("Victor Viewer", refresh.GetUserFullNameById(3L));
	}
}
