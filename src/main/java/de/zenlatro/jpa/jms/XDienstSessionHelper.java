/*
 * Opens one broker connection per instance, with a single non-transacted, auto-acknowledge session
 * and one producer that has no fixed destination. Delivery starts in the constructor. The same
 * name serves as either a queue or a topic, depending on which listener method is called. JMS
 * calls a session's listeners one at a time on that session's thread, so replies sent from a
 * listener reuse the same session and producer. close shuts the connection, and with it the
 * session, producer and consumers.
 */
package de.zenlatro.jpa.jms;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A connection and session to the broker at the broker URL setting, for one destination name.
 */
public class XDienstSessionHelper implements AutoCloseable {
	private final String m_queue;
	private final Connection m_connection;
	private final Session m_session;
	private final MessageProducer m_producer;

	public XDienstSessionHelper(String queue) throws JMSException {
		m_queue = queue;
		m_connection = new ActiveMQConnectionFactory(Config.GetBrokerUrl()).createConnection();
		m_session = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// No fixed destination: each response goes to its request's JMSReplyTo.
		m_producer = m_session.createProducer(null);
		// Starts delivery, so a listener set later receives messages as soon as it is attached.
		m_connection.start();
	}

	public void StartQueueListener(MessageListener listener) throws JMSException {
		// On a queue each message goes to one consumer; on a topic every current subscriber gets a
		// copy.
		m_session.createConsumer(m_session.createQueue(m_queue)).setMessageListener(listener);
	}

	public void StartTopicListener(MessageListener listener) throws JMSException {
		m_session.createConsumer(m_session.createTopic(m_queue)).setMessageListener(listener);
	}

	/**
	 * Sends the text to the request's JMSReplyTo, correlated by the request's JMSCorrelationID, or
	 * by its JMSMessageID where it has none.
	 */
	public void SetStringResponse(Message request, String text) throws JMSException {
		TextMessage response = m_session.createTextMessage(text);
		String correlation_id = request.getJMSCorrelationID();
		// For example, a request with message id ID:a and no correlation id gets a response
		// correlated to ID:a, which is what a client waiting on that id expects.
		response.setJMSCorrelationID(correlation_id != null ? correlation_id : request.getJMSMessageID());
		m_producer.send(request.getJMSReplyTo(), response);
	}

	public String GetRequestQueue() {
		return m_queue;
	}

	@Override
	public void close() {
		try {
			m_connection.close();
		} catch (JMSException e) {
			// A failure is only logged, so close can run from cleanup code without throwing.
			LogHelper.Error("close session " + m_queue, e);
		}
	}
}
