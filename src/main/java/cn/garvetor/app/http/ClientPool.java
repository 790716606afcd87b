/*
 * Lazily creates one shared pool of four worker threads, synchronized so two first callers cannot
 * each create one; submit hands a task to the pool, and tasks beyond four wait in its queue.
 */
package cn.garvetor.app.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool shared by the http requests.
 */
public class ClientPool {
	private static ClientPool instance;
	private ExecutorService pool = Executors.newFixedThreadPool(4);

	public static synchronized ClientPool getInstance() {
		if (instance == null) {
			instance = new ClientPool();
		}
		return instance;
	}

	public void submit(Runnable task) {
		pool.submit(task);
	}
}
