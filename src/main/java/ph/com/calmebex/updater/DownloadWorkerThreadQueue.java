/*
 * Holds one shared download queue, which is built on the first getInstance call and returned on
 * every later call.
 */
package ph.com.calmebex.updater;

public class DownloadWorkerThreadQueue extends WorkerThreadQueue {

	private static DownloadWorkerThreadQueue sInstance = null;

	private DownloadWorkerThreadQueue() {
	};

	public static DownloadWorkerThreadQueue getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadWorkerThreadQueue();
		}

		return sInstance;
	}
}
