/*
 * Keeps one German and one English spell-check context, each built lazily on first request and
 * closed by a background task once unused for longer than IDLE_TIME. GetSpellCheck routes a
 * request by language to the matching context and stamps that language's last-use time, while
 * CheckIdle, run every minute once Init has started the scheduler, compares those stamps with the
 * clock. Exit stops the task before closing both contexts. The static main builds both indexes and
 * closes them again, and LaunchIndexer starts this class through ClassLauncher.
 */
package de.zenlatro.spell;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ClassLaunchConfig;
import de.zenlatro.core.helper.ClassLaunchParam;
import de.zenlatro.core.helper.ClassLauncher;
import de.zenlatro.core.spell.SpellCheck;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SpellManager {
	public static final long IDLE_TIME = Duration.ofMinutes(60).toMillis();
	public static final long CHECK_TIME_MINUTES = 1;

	public static void main(String[] args) throws Exception {

		LogHelper.Log("-> started SpellManager to init spellcheck indexer");
		InitSpellCheckIndexer();
		LogHelper.Log("<- finished SpellManager to init spellcheck indexer");
	}

	public static int LaunchIndexer() {
		ClassLaunchParam spell_launchparam = ClassLaunchConfig.GetClassLaunchParam(SpellService.class,
				new File("zenlatro_launch_config.xml"));

		// Only the log paths are taken from SpellService's launch entry; the memory setting is
		// fixed here.
		ClassLaunchParam index_launchParam = new ClassLaunchParam(SpellManager.class.getName());
		index_launchParam.log_rel_path = spell_launchparam.log_rel_path;
		index_launchParam.errorlog_rel_path = spell_launchparam.errorlog_rel_path;
		index_launchParam.memory = 1025;

		try {
			return new ClassLauncher(index_launchParam).StartWait();
		} catch (Exception e) {
			LogHelper.Error("launch indexer",e);
		}
		
		// -1 means the launch threw; otherwise StartWait's value is returned.
		return -1;
	}

	SpellManager() {
	}

	private AtomicReference<SpellContext> m_de_context = new AtomicReference<>();
	private AtomicReference<SpellContext> m_en_context = new AtomicReference<>();

	/**
	 * Zero until the first request, so idle checks before then see a huge gap, which is harmless
	 * because exiting a context that was never created does nothing.
	 */
	private AtomicLong m_de_last_call_time = new AtomicLong();
	private AtomicLong m_en_last_call_time = new AtomicLong();

	/**
	 * Daemon thread, so a running scheduler does not keep the JVM alive.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "spell-idle-checker");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Each context is closed right after indexing, so only the built index remains; German
	 * finishes before English starts.
	 */
	static void InitSpellCheckIndexer() {
		SpellContext de = new SpellContext().IndexContextDE();
		de.Close();
		SpellContext en = new SpellContext().IndexContextEN();
		en.Close();
	}

	public void Exit() {
		StopScheduler();
		ExitSpellContextDE();
		ExitSpellContextEN();
	}

	public void Init() {
		StartScheduler();
	}

	public void StartScheduler() {
		// The first check runs one minute after start. Once StopScheduler has shut the executor
		// down, scheduling again throws RejectedExecutionException.
		scheduler.scheduleAtFixedRate(this::CheckIdle, 1, CHECK_TIME_MINUTES, TimeUnit.MINUTES);
	}

	public void StopScheduler() {
		try {
			scheduler.shutdown();
			// A running idle check gets up to 60 seconds to finish before it is interrupted.
			if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
				scheduler.shutdownNow();
			}
		} catch (InterruptedException e) {
			scheduler.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public void CheckIdle() {
		long now = System.currentTimeMillis();

		// Example: last use at 10:00:00 and a check at 11:00:30 gives 60.5 minutes, so the context
		// is closed; the test is strict, so exactly 60 minutes keeps it.
		if (now - m_de_last_call_time.get() > IDLE_TIME) {
			ExitSpellContextDE();
		}

		if (now - m_en_last_call_time.get() > IDLE_TIME) {
			ExitSpellContextEN();
		}
	}

	/*
	 * Liefert Context oder erzeugt Neuen wenn nicht vorhanden
	 */
	SpellContext GetSpellCheckDE() {
		SpellContext ctx = m_de_context.get();

		if (ctx == null) {
			SpellContext created = new SpellContext().CreateContextDE();
			// If another thread stored a context meanwhile, the one built here is closed and the
			// stored one is read back and used.
			if (!m_de_context.compareAndSet(null, created)) {
				created.Close();
			}
			ctx = m_de_context.get();
		}

		m_de_last_call_time.set(System.currentTimeMillis());
		return ctx;
	}

	private SpellContext GetSpellCheckEN() {
		SpellContext ctx = m_en_context.get();

		if (ctx == null) {
			SpellContext created = new SpellContext().CreateContextEN();
			if (!m_en_context.compareAndSet(null, created)) {
				created.Close();
			}
			ctx = m_en_context.get();
		}

		m_en_last_call_time.set(System.currentTimeMillis());
		return ctx;
	}

	public synchronized void ExitSpellContextDE() {
		// getAndSet(null) hands the context to one caller only, so repeated exits close it once
		// and the next request builds a new one.
		SpellContext ctx = m_de_context.getAndSet(null);
		if (ctx != null) {
			LogHelper.Log("exit spell context de");
			ctx.Close();
		}
	}

	public synchronized void ExitSpellContextEN() {
		SpellContext ctx = m_en_context.getAndSet(null);
		if (ctx != null) {
			LogHelper.Log("exit spell context en");
			ctx.Close();
		}
	}

	/**
	 * Shares the lock with both exit methods, so an idle close waits until a running check is done
	 * with its context.
	 */
	public synchronized SpellCheck GetSpellCheck(SpellCheck check) {

		if (check.IsDE()) {
			return GetSpellCheckDE().GetSpellCheck(check);
		} else if (check.IsEN()) {
			return GetSpellCheckEN().GetSpellCheck(check);
		} else {
			// Other languages are answered with the language marked unsupported instead of being
			// checked.
			return check.SetLang(SpellCheck.Lang.unsupported);
		}
	}

}
