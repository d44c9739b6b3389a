/*
 * Receives ActiveMQ object messages and turns their properties into calls on the refresh service:
 * a user-update property triggers a refresh and a user-delete property triggers a delete, each by
 * user id. JMS failures, whether thrown while reading a message or reported to onException, are
 * sent back through sendError and logged. Any other failure is only logged.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.usercontrol.service.RefreshUserServices;
import com.brireria.usercontrol.service.UserUpdateProducer;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.log4j.Logger;

/**
 * Message consumer used to receive asynchronous messages from user refresh service
 *
 */
public class UserRefreshMessageConsumer implements MessageListener,
		ExceptionListener {

	protected Logger logger = Logger.getLogger(UserRefreshMessageConsumer.class);

	private RefreshUserServices refreshUserServices;

	public RefreshUserServices getRefreshUserServices() {
		return refreshUserServices;
	}

	public void setRefreshUserServices(RefreshUserServices refreshUserServices) {
		this.refreshUserServices = refreshUserServices;
	}

	/**
	 * Invokes user refresh method
	 * 
	 * @access public
	 * @return void
	 * @param message
	 *            Asynchronous message containing the information about user
	 *            (usually user ID)
	 */
	@Override
	public void onMessage(Message message) {
		// Other message types are logged as errors and ignored.
		if (message instanceof ActiveMQObjectMessage) {
			try {

				if (message.propertyExists(UserUpdateProducer.USER_UPDATE)) {
					// The property holds the id as text, for example "42" becomes 42; text that is
					// not a number ends in the Throwable branch, where it is only logged and not
					// reported through sendError.
					long userID = Long.parseLong(message
							.getStringProperty(UserUpdateProducer.USER_UPDATE));
					logger.debug("Invoking user refresh: ID=" + userID);
					refreshUserServices.remoteUserUpdateByID(userID);
				}

				// Checked independently of the update property, so a message carrying both
				// triggers a refresh and then a delete.
				if (message.propertyExists(UserUpdateProducer.USER_DELETE)) {
					long userID = Long.parseLong(message
							.getStringProperty(UserUpdateProducer.USER_DELETE));
					logger.debug("Invoking user delete: ID=" + userID);
					refreshUserServices.remoteUserDelete(userID);
				}
			} catch (JMSException e) {
				// Reporting is best effort: a failure in sendError is logged, and the original JMS
				// exception is logged in every case.
				try {
					refreshUserServices.sendError(e.getMessage());
				} catch (Throwable t1) {
					logger.error("Sending error message failed", t1);
				} finally {
					logger.error(e, e);
				}
			} catch (Throwable e1) {
				logger.error("Invoking internal procedure failed", e1);
			}
		} else {
			logger.error(new IllegalArgumentException(
					"Message must be of type ActiveMQObjectMessage"));
		}
	}

	/**
	 * Exception while receiving an asynchronous message
	 * 
	 * @access public
	 * @return void
	 * @param e
	 *            Exception
	 */
	public synchronized void onException(JMSException e) {
		// Synchronized so that concurrent connection errors report through sendError one at a
		// time; the exception is logged even if reporting fails.
		try {
			refreshUserServices.sendError(e.getMessage());
		} catch (Throwable t) {
			logger.error("Sending error message failed", t);
		} finally {
			logger.error(e);
		}
	}
}
