/*
 * Publishes user-change notices as JMS object messages through the producer that the parent class
 * sets up; the three public constants serve as message property keys.
 */
package com.brireria.usercontrol.service;

import com.brireria.usercontrol.service.impl.ProducerClass;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

public class UserUpdateProducer extends ProducerClass {
	private static Logger logger = Logger.getLogger(UserUpdateProducer.class);
	public static String USER_UPDATE = "user_update";
	public static String USER_DELETE = "user_delete";
	public static String CONNECTION_ERROR = "connection_error";

	public void send(Map<String, Object> propertyMap) {
		try {
			ObjectMessage msg = createJmsMessage(propertyMap, null);
			// The producer stays null when neither start method completed, so the message is
			// silently dropped; JMS failures are only logged and never reach the caller.
			if (this.producer != null) {
				this.producer.send(msg);
			}
		} catch (JMSException e) {
			logger.error(e, e);
		}
	}

	public void send(Map<String, Object> propertyMap, Serializable obj) {
		try {

			ObjectMessage msg = createJmsMessage(propertyMap, obj);
			if (this.producer != null) {
				this.producer.send(msg);
			}
		} catch (JMSException e) {
			logger.error(e, e);
		}
	}
}
