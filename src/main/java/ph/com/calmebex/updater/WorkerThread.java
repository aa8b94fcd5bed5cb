package ph.com.calmebex.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * TODO This class wraps a Thread object to become a queue worker. This is meant to be use in WorkerThreadQueue.
 */
public abstract class WorkerThread extends Thread {
	/**
	 * The client Handler is held softly, so getClientHandler() can return null once the reference
	 * is cleared, and client sends then return false.
	 */
	private SoftReference mClientHandler;
	private Handler mQueueHandler;
	private SoftReference mContext;
	private boolean mIsStarted = false;

	/**
	 * Leaves the client Handler and Context unset, so their getters return null until
	 * setClientHandler() is called.
	 */
	public WorkerThread() {

	}

	/**
	 * TODO Constructor for the worker thread.
	 *
	 * @param outboundHandler
	 * 		- Normally you use the current UI thread Handler.
	 */
	public WorkerThread(Handler outboundHandler) {
		mClientHandler = new SoftReference(outboundHandler);
	}

	/**
	 * TODO Constructor for the worker thread.
	 *
	 * @param outboundHandler
	 * 		- Normally you use the current UI thread Handler.
	 * @param context
	 * 		- Instance of the current context.
	 */
	public WorkerThread(Handler outboundHandler, Context context) {
		mClientHandler = new SoftReference(outboundHandler);
		mContext = new SoftReference(context);
	}

	/**
	 * TODO Abstract method to be extended on adding an instance of this object to
	 * WorkerThreadQueue. This is the part where you do your work.
	 */
	public abstract void doWork();

	/**
	 * Get the Handler that is currently sending messages back to the UI thread.
	 *
	 * @return
	 */
	public Handler getClientHandler() {
		// Null both when no Handler was ever set and when the soft reference has been cleared.
		return (mClientHandler != null ? (Handler) mClientHandler.get() : null);
	}

	/**
	 * Get the current context.
	 *
	 * @return
	 */
	public Context getContext() {
		return (mContext != null ? (Context) mContext.get() : null);
	}

	/**
	 * TODO Check the status of whether this thread has already been started or not.
	 *
	 * @return
	 */
	public boolean isStarted() {
		return mIsStarted;
	}

	/**
	 * TODO Override of the run() method being called. This is to be called by start().
	 */
	@Override
	public void run() {
		// doWork() must finish before the queue is told, because the queue removes this worker and
		// starts the next one on that message. setQueueHandler() must have been called before
		// start().
		doWork();
		mQueueHandler.sendEmptyMessage(WorkerThreadQueue.MESSAGE_THREAD_DONE);
	}

	/**
	 * TODO Send an empty message back to the UI handler.
	 *
	 * @param msg
	 * @return
	 */
	public boolean sendClientEmptyMessage(int msg) {
		boolean result = false;

		Handler clientHandler = getClientHandler();
		if (clientHandler != null) {
			result = clientHandler.sendEmptyMessage(msg);
		}

		return result;
	}
	/**
	 * TODO Send a regular message back to the UI handler.
	 *
	 * @param msg
	 * @return
	 */
	public boolean sendClientMessage(Message msg) {
		boolean result = false;

		Handler clientHandler = getClientHandler();
		if (clientHandler != null) {
			result = clientHandler.sendMessage(msg);
		}

		return result;
	}
	/**
	 * TODO Send a regular message back to the UI handler. This message
	 * will carry this WorkerThread object as the object.
	 *
	 * @param msg
	 * @return
	 */
	public boolean sendClientMessageWithSelf(int msg) {
		Message outbound = Message.obtain();
		outbound.what = msg;
		// The worker itself travels as obj, so the receiver can tell which worker sent the
		// message.
		outbound.obj = this;

		return sendClientMessage(outbound);
	}

	/**
	 * TODO Set the Handler to be used to send messages back to the UI thread.
	 * This can be changed in case you want this thread to send the UI thread
	 * updates from a different UI context.
	 *
	 * @param clientHandler
	 */
	public void setClientHandler(Handler clientHandler) {
		// The same soft-reference rule applies to the replacement Handler.
		mClientHandler = new SoftReference(clientHandler);
	}

	/**
	 * Set the QueueHandle. The caller of the thread should decide on this.
	 * @param queueHandler
	 */
	public void setQueueHandler(Handler queueHandler) {
		mQueueHandler = queueHandler;
	}

	/**
	 * Fires up the queue-able thread.
	 */
	@Override
	public synchronized void start() {
		// The flag is set before the thread starts and is never reset. Thread.start() throws
		// IllegalThreadStateException on a second call, so each worker runs at most once.
		mIsStarted = true;
		super.start();
	}
}
