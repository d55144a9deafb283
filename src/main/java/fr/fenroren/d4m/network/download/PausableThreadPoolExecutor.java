/*
 * Adds a pause switch to a ThreadPoolExecutor. pause() sets a flag under pauseLock, and each
 * worker checks that flag in beforeExecute, just before it runs a task it has taken. While the
 * flag is set, the worker blocks on the unpaused condition until resume() clears the flag and
 * wakes every waiter. A task already running is never stopped, and queued tasks stay queued.
 */
package fr.fenroren.d4m.network.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ThreadPoolExecutor dont l'exécution des tâches peut être suspendue (pause) puis reprise
 * (resume) : une tâche qui n'a pas commencé attend la reprise.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private boolean isPaused;
	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// This is a loop rather than an if because await can return spuriously, or after a
			// resume that a new pause quickly follows, so the flag is tested again after every
			// wake-up.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// await cleared the interrupt flag, so it is set again and the method returns
			// normally: the task still runs and can see the interrupt.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
