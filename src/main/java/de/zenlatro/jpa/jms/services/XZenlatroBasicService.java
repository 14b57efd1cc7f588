/*
 * Provides the lifecycle every service shares. CheckParams reads the startup delay and Init opens
 * the system-topic session. StartSystemMessageListener then handles stop and status messages, and
 * WaitUntilStopped blocks its caller until FUNC_STOP arrives or StopRunning is called. Init must
 * run before StartSystemMessageListener, because the listener uses the session Init creates. Every
 * status answer includes the errors recorded through AddErrorList.
 */
package de.zenlatro.jpa.jms.services;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.selftest.SelfTestParam;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The base of a service: its command line, its own session on the system topic (FUNC_STOP,
 * FUNC_STATUS) and its error list.
 */
public abstract class XZenlatroBasicService {
	/**
	 * Static, so the delay set by CheckParams applies to every service instance in this JVM.
	 */
	private static int m_server_delay_seconds = 0;

	/**
	 * The count is one: the first StopRunning releases every waiter, and later calls change
	 * nothing.
	 */
	private final CountDownLatch m_running = new CountDownLatch(1);
	/**
	 * Copy-on-write, so a status answer can read the list while errors are added from another
	 * thread.
	 */
	private final List<String> m_error_list = new CopyOnWriteArrayList<>();
	private XDienstSessionHelper m_system_session = null;

	// The request queue of a session name, e.g. "ZENLATRO.SPELL".
	public static String GetSession(String session) {
		return "ZENLATRO." + session;
	}

	// The one argument is the delay in seconds before the service connects.
	public static void CheckParams(String[] args) {
		// Without an argument the delay stays 0, and a non-numeric argument throws
		// NumberFormatException. For example, {"30"} makes WaitServerDelay sleep 30000 ms.
		if (args.length > 0)
			m_server_delay_seconds = Integer.parseInt(args[0]);
	}

	public void WaitServerDelay() throws InterruptedException {
		// The 1000L makes the product a long, so a large delay cannot overflow int.
		Thread.sleep(m_server_delay_seconds * 1000L);
	}

	public void Init() throws Exception {
		m_system_session = new XDienstSessionHelper(GetSession("SYSTEM"));
	}

	public void Exit() {
		// Init may have failed before the session was opened.
		if (m_system_session != null)
			m_system_session.close();
	}

	public void StartSystemMessageListener() throws JMSException {
		m_system_session.StartTopicListener(message -> ComputeSystemMessage(message));
	}

	private void ComputeSystemMessage(Message message) {
		try {
			// A message without the property gives null, which matches neither function, so the
			// message is ignored.
			String func = message.getStringProperty("PARAM_FUNC");
			if ("FUNC_STOP".equals(func)) {
				LogHelper.Log("stop " + GetServiceName());
				StopRunning();
			} else if ("FUNC_STATUS".equals(func)) {
				Map<String, Object> status = Map.of("service_name", GetServiceName(), "service", GetService(), "queue",
						GetQueue(), "errors", m_error_list);
				m_system_session.SetStringResponse(message, GsonHelper.GetGsonString(status));
			}
		} catch (Exception e) {
			// Every failure is caught and logged here, so no exception leaves the listener.
			LogHelper.Error("system message", e);
		}
	}

	public void WaitUntilStopped() throws InterruptedException {
		m_running.await();
	}

	public void StopRunning() {
		m_running.countDown();
	}

	public void AddErrorList(String error) {
		m_error_list.add(error);
	}

	protected abstract SelfTestParam GetSelfTest();

	public abstract String GetServiceName();

	public abstract String GetService();

	protected abstract String GetQueue();
}
