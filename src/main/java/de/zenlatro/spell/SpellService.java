/*
 * Runs the spell service as a message listener: main prepares configuration and logging, runs the
 * indexer, then builds the service, initialises it, starts its listeners and blocks until it is
 * stopped. Each text message names a function in its PARAM_FUNC property; the one handled reads a
 * SpellCheck from the JSON body, lets the SpellManager check it and sends the result back as JSON
 * on the same request session. Exit runs whenever the service was constructed, even if startup or
 * listening fails.
 */
package de.zenlatro.spell;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.selftest.SelfTestParam;

import jakarta.jms.Message;
import jakarta.jms.TextMessage;

public class SpellService extends XZenlatroBasicService {
	XDienstSessionHelper m_request_session = null;
	SpellManager m_spell_manager = null;

	public static void main(String[] args) throws Exception {
		Config.SetProgramName("Spell Service");
		LogHelper.Init();

		Config.GetTempDir();

		CheckParams(args);

		try {
			// A failure here is only printed; startup continues.
			GsonHelper.CreateBuilder(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Listening starts only after LaunchIndexer returns, and its result is not checked.
		SpellManager.LaunchIndexer();
		
		LogHelper.Log("start spell service");
		LogHelper.Log("local queue: '" + XZenlatroBasicService.GetSession("SPELL") + "'");

		SpellService receiver = null;
		try {
			receiver = new SpellService();
			receiver.WaitServerDelay();
			receiver.Init();

			receiver.StartSystemMessageListener();
			receiver.StartMessageListener();
			receiver.WaitUntilStopped();
		} catch (Exception e) {
			LogHelper.Log("cancel: " + e.getLocalizedMessage());
			LogHelper.Error(e);
		} finally {
			if (receiver != null) {
				receiver.Exit();
			}
		}

		// Alle TEMP-Dateien löschen
		FileHelper.ClearDir(Config.GetDocServiceTempDir());

		System.out.println("end spell service");

		// Ends the JVM explicitly, so leftover non-daemon threads cannot keep it running.
		System.exit(0);
	}

	public SpellService() throws Exception {
		m_request_session = new XDienstSessionHelper(GetSession("SPELL"));

		m_spell_manager = new SpellManager();
	}

	/**
	 * Shuts down the base service first, then the manager's scheduler and contexts, and the
	 * request session last.
	 */
	@Override
	public void Exit() {
		super.Exit();
		m_spell_manager.Exit();
		m_request_session.close();
		LogHelper.Log("exit spell service");
	}

	protected SelfTestParam GetSelfTest() {
		return null;
	}

	@Override
	public void Init() throws Exception {
		// Base initialisation completes before the idle scheduler starts.
		super.Init();
		m_spell_manager.Init();
		LogHelper.Log("init spell service");
	}

	private void StartMessageListener() throws Exception {
		m_request_session.StartQueueListener(message -> ComputeMessage(message));
	}

	public void ComputeMessage(Message message) {
		try {
			ComputeMessageEx(message);
		} catch (java.lang.OutOfMemoryError m) {
			// Out-of-memory records two error entries and calls StopRunning; any other failure is
			// logged and recorded while listening goes on.
			LogHelper.Error(m);
			AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Message Error: " + "OutOfMemory");
			AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Restart enforced");
			StopRunning();
		} catch (Throwable e) {
			LogHelper.Error(e);
			AddErrorList(MyCalendar.currentDateTime().GetDatumZeit() + " Message Error: " + e.getLocalizedMessage());
		}
	}

	public void ComputeMessageEx(Message message) throws Exception {
		// Messages of any other type get no response.
		if (message instanceof TextMessage) {
			TextMessage text_message = (TextMessage) message;
			String response_string = ComputeSpellFunc(text_message);
			m_request_session.SetStringResponse(message, response_string);
		}
	}

	private String ComputeSpellFunc(TextMessage textmessage) throws Exception {
		// A missing PARAM_FUNC makes the switch throw NullPointerException, which ComputeMessage
		// records as a message error.
		String func = textmessage.getStringProperty("PARAM_FUNC");
		String json = textmessage.getText();
		switch (func) {
		case "FUNC_GET_SPELL_CHECK": {
			SpellCheck check = (SpellCheck) GsonHelper.GetGsonObject(json, SpellCheck.class);
			SpellCheck check_errors = m_spell_manager.GetSpellCheck(check);
			return GsonHelper.GetGsonString(check_errors);
		}
		default:
			break;
		}
		// Unknown function names yield null, which is passed on as the response string.
		return null;
	}

	public String GetServiceName() {
		return "Spell Service";
	}

	public String GetService() {
		return "SERVICE_SPELL";
	}

	protected String GetQueue() {
		return m_request_session.GetRequestQueue();
	}

}
