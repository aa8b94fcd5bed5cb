/*
 * Keeps one started Volley RequestQueue for the process, created on the first getInstance call.
 * Every add remembers its request so doLastRequest can queue it once more. The tagged add lets
 * cancelRequest drop all queued requests that share a tag.
 */
package ph.com.calmebex.updater.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {

    private static final String TAG = VolleyHelper.class.getSimpleName();
    private static VolleyHelper sInstance;
    private RequestQueue mRequestQueue;
    private Request mCurrentRequest;

    private VolleyHelper(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mRequestQueue.start();
    }

    public static VolleyHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyHelper(context);
            // Volley debug logging is switched off only when the instance is first built.
            VolleyLog.DEBUG = false;
        }
        return sInstance;
    }

    public Request addToRequestQueue(Request req) {
        mCurrentRequest = req;
        return mRequestQueue.add(req);
    }

    public Request addToRequestQueue(Request req, String tag) {
        req.setTag(tag);
        mCurrentRequest = req;
        return mRequestQueue.add(req);
    }

    public void cancelRequest(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void doLastRequest() {
        if (mCurrentRequest != null) {
            // The same request object goes back on the queue. The field is then cleared, so a
            // second call does nothing until another request is added.
            mRequestQueue.add(mCurrentRequest);
            mCurrentRequest = null;
        }
    }
}
