/*
 * Runs the real service as a child process and talks to it only over JMS, as a client would. An
 * embedded broker without persistence is started at the configured URL, and the service is
 * launched with this JVM's class path. Each request is a text message with a PARAM_FUNC property
 * and a temporary reply queue. The tests run in a fixed order because the second one stops the
 * service. A leftover file written into the doc temp folder before launch must be gone once the
 * service has exited.
 */
package de.zenlatro.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.config.local.Config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TextMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs SpellService.main in its own JVM, as it is started from the command line, against an
 * embedded broker at the broker URL setting.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpellServiceTest {
	static BrokerService s_broker;
	static Process s_service;
	static Connection s_connection;
	static Session s_session;

	@BeforeAll
	static void StartBrokerAndService() throws Exception {
		s_broker = new BrokerService();
		// Without persistence and JMX, the broker writes no data files and registers no management
		// beans.
		s_broker.setPersistent(false);
		s_broker.setUseJmx(false);
		// Uses the same setting the service reads through XDienstSessionHelper; the child inherits
		// this environment, so both sides use one address.
		s_broker.addConnector(Config.GetBrokerUrl());
		s_broker.start();

		// GetDocServiceTempDir creates the folder, so the file can be written before the service
		// starts.
		Files.writeString(Config.GetDocServiceTempDir().resolve("left.tmp"), "left over");
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Standard error is merged into standard output, so everything the service prints lands in
		// one file under the work folder.
		s_service = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), SpellService.class.getName())
				.redirectErrorStream(true).redirectOutput(new File(Config.GetLuxWorkDir(), "spell_service.out")).start();

		s_connection = new ActiveMQConnectionFactory(Config.GetBrokerUrl()).createConnection();
		s_connection.start();
		s_session = s_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterAll
	static void StopBrokerAndService() throws Exception {
		// Has no effect when FUNC_STOP has already ended the process; it kills the service only
		// when a test failed before that point.
		s_service.destroyForcibly();
		s_connection.close();
		s_broker.stop();
	}

	// Sends the text with PARAM_FUNC (none when func is null); the answer, if any, goes to reply_to.
	static TextMessage Post(Destination to, String func, String text, Destination reply_to) throws JMSException {
		TextMessage request = s_session.createTextMessage(text);
		if (func != null)
			request.setStringProperty("PARAM_FUNC", func);
		// A null reply_to means no answer is expected, as with FUNC_STOP.
		request.setJMSReplyTo(reply_to);
		s_session.createProducer(to).send(request);
		return request;
	}

	// Posts and waits for the answer, correlated by the request's id; the first one waits for the service to start.
	static TextMessage Send(Destination to, String func, String text) throws JMSException {
		TemporaryQueue reply_to = s_session.createTemporaryQueue();
		TextMessage request = Post(to, func, text, reply_to);
		// The request waits in the queue until the service listens, so the 60 s timeout covers the
		// service's startup on the first call.
		TextMessage answer = (TextMessage) s_session.createConsumer(reply_to).receive(60_000);
		// Checks the reply path: with no correlation id set on the request, the service correlates
		// the answer to the request's message id.
		assertEquals(request.getJMSMessageID(), answer.getJMSCorrelationID());
		return answer;
	}

	static JsonObject SpellCheck(String lang, String words) throws JMSException {
		TextMessage answer = Send(s_session.createQueue("ZENLATRO.SPELL"), "FUNC_GET_SPELL_CHECK",
				"{\"m_lang\":\"" + lang + "\",\"m_word_list\":" + words + "}");
		return JsonParser.parseString(answer.getText()).getAsJsonObject();
	}

	@Test
	@Order(1)
	void AnswersSpellChecksOnItsQueue() throws Exception {
		// Compared as text, so the order of the errors is fixed too: seperat comes before haus,
		// although the word list has them the other way round.
		assertEquals("{\"seperat\":[\"separat\"],\"haus\":[\"Haus\"]}",
				SpellCheck("de_DE", "[\"Haus\",\"haus\",\"seperat\"]").get("m_error_map").toString());
		assertEquals("{\"recieve\":[\"receive\"],\"london\":[\"London\"]}",
				SpellCheck("en_GB", "[\"London\",\"london\",\"recieve\"]").get("m_error_map").toString());

		JsonObject other = SpellCheck("fr_FR", "[\"maison\"]");
		assertEquals("unsupported", other.get("m_lang").getAsString());
		assertEquals("{}", other.get("m_error_map").toString());

		// An unknown function still gets a reply, but one with no text.
		TextMessage unknown = Send(s_session.createQueue("ZENLATRO.SPELL"), "FUNC_UNKNOWN", "{}");
		assertNull(unknown.getText());
	}

	@Test
	@Order(2)
	void StatusShowsErrorsAndStopEndsTheService() throws Exception {
		// A request without PARAM_FUNC gets no answer; the checked one after it is handled once it is done.
		Post(s_session.createQueue("ZENLATRO.SPELL"), null, "{}", s_session.createTemporaryQueue());
		SpellCheck("de_DE", "[\"Haus\"]");

		Destination system = s_session.createTopic("ZENLATRO.SYSTEM");
		// Sent only after the service has answered a spell check, because a topic keeps no message
		// for a subscriber that joins later.
		JsonObject status = JsonParser.parseString(Send(system, "FUNC_STATUS", "").getText()).getAsJsonObject();
		assertEquals("SERVICE_SPELL", status.get("service").getAsString());
		assertEquals("ZENLATRO.SPELL", status.get("queue").getAsString());
		JsonArray errors = status.getAsJsonArray("errors");
		// The list holds every error since the service started; after both tests' requests exactly
		// one is expected.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getAsString().contains("Message Error"), errors.toString());

		// FUNC_STOP has no reply_to and gets no answer, so the test waits for the process to exit
		// instead.
		Post(system, "FUNC_STOP", "", null);
		assertTrue(s_service.waitFor(60, TimeUnit.SECONDS));
		// Exit code 0 shows that the stop path ran through to a normal end.
		assertEquals(0, s_service.exitValue());
		// left.tmp, written before launch, must be gone, and no other file may remain in the
		// folder.
		try (var left = Files.list(Config.GetDocServiceTempDir())) {
			assertEquals(0, left.count());
		}
	}
}
