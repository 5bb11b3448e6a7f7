/*
 * Runs tasks on four worker threads.
 */
package be.cyvarix.app2bizz.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Fixed pool of worker threads: init, submit tasks, then waitEnd blocks until all of them have run.
 */
public class PoolThreads {

	private static final int POOL_SIZE = 4;
	private ExecutorService executor;

	public void init() {
		// init must come before startTask, which uses the executor, and again after each waitEnd.
		executor = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public void startTask(Runnable task) {
		executor.execute(task);
	}

	public void waitEnd() {
		// shutdown lets queued tasks finish but refuses new ones, so startTask after waitEnd
		// throws RejectedExecutionException until init is called again.
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can see it; waitEnd then returns with
			// tasks possibly still running.
			Thread.currentThread().interrupt();
		}
	}
}
