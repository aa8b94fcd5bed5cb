package ph.com.calmebex.updater;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * TODO This class processes WorkerThread objects in order when added to the queue.
 */
public abstract class WorkerThreadQueue {
	private static final String TAG = "WorkerThreadQueue";

	/**
	 * Index 0 is the worker that is running or about to start; later entries wait in insertion
	 * order.
	 */
	private ArrayList mQueue;
	private Handler mHandler;
	private WorkerThread mCurrentWorkerThread;

	public static final int MESSAGE_THREAD_DONE = 0x0;

	/**
	 * TODO Constructor to initialize instances that will be used.
	 */
	public WorkerThreadQueue() {
		// The Handler created next binds to the Looper of the thread constructing this queue. Done
		// messages, and therefore queue changes, are handled on that thread.
		mQueue = new ArrayList();

		// Initialize the Handler to notify that a thread is done.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_THREAD_DONE:
						onWorkerThreadFinish();
						break;
				}
			}
		};
	}

	/**
	 * TODO Call when a WorkerThread says it's done.
	 */
	final void onWorkerThreadFinish() {
		// The finished worker is removed first, so runFirst() sees the next one at index 0.
		mQueue.remove(mCurrentWorkerThread);
		runFirst();
		Log.d(TAG, "onWorkerThreadFinish size:" + mQueue.size() + " " + this);
	}

	/**
	 * TODO If the first thread in the queue line isn't running, run it.
	 */
	private void runFirst() {
		// On an empty queue mCurrentWorkerThread keeps pointing at the last finished worker.
		if (mQueue.size() > 0) {
			mCurrentWorkerThread = (WorkerThread) mQueue.get(0);
			// Check if it's not yet started.
			if (!mCurrentWorkerThread.isStarted()) {
				// The worker must have the queue Handler before start(), because run() posts
				// MESSAGE_THREAD_DONE to it.
				mCurrentWorkerThread.setQueueHandler(mHandler);
				mCurrentWorkerThread.start();
			}
		}
	}

	/**
	 * Remove the given WorkerThread from the queue.
	 * @param oThread
	 * @return
	 */
	public boolean dequeue(final WorkerThread oThread) {
		int index = mQueue.indexOf(oThread);
		// Remove from queue if found.
		boolean result;

		// The head cannot be dequeued because it is already running or started.
		if (index == -1 || index == 0) {
			// If -1, it's not found. If 0, it means the thread computation has already been started.
			result = false;
		} else {
			result = mQueue.remove(oThread);
		}

		Log.d(TAG, "dequeue size:" + mQueue.size() + " " + this);

		return result;
	}

	/**
	 * Queue a worker thread.
	 * @param oThread
	 * @return
	 */
	public boolean enqueue(final WorkerThread oThread) {
		boolean result = false;

		// Check if not yet in the list.
		if (!mQueue.contains(oThread)) {
			// A worker already in the queue is not added again, and the method returns false.
			result = mQueue.add(oThread);
		}

		// This only starts the head if it has not started yet, so enqueueing while a worker runs
		// does not start a second one.
		runFirst();
		Log.d(TAG, "enqueue size:" + mQueue.size() + " " + this);

		return result;
	}
}
