/*
 * Defines a GET request whose parse step turns the raw bytes into text using the charset named in
 * the response headers. It wraps the status code, that text and the given PackageManager into an
 * UpdatesResponse. Volley then passes that object to deliverResponse, which hands it to the
 * success listener when one was supplied. Failures go to the error listener given to the
 * superclass. The body is not parsed as JSON here.
 */
package ph.com.calmebex.updater.volley.request;

import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import ph.com.calmebex.updater.volley.response.UpdatesResponse;

public class UpdatesRequest extends Request {

    private static final String TAG = UpdatesRequest.class.getSimpleName();
    private Listener mResponseListener;
    private ErrorListener mErrorListener;
    private PackageManager mPackageManager;

    public UpdatesRequest(String url, PackageManager packageManager, Listener responseListener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mPackageManager = packageManager;
        mResponseListener = responseListener;
        mErrorListener = errorListener;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The raw Request type hands over an Object, and the cast sends it to the typed overload
        // below.
        deliverResponse((UpdatesResponse) response);
    }

    protected void deliverResponse(UpdatesResponse response) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(response);
        }
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        String jsonString;
        UpdatesResponse updatesResponse = new UpdatesResponse();
        Response<UpdatesResponse> responseObj = null;

        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Log.d(TAG, "response: " + jsonString);

            updatesResponse.statusCode = response.statusCode;
            updatesResponse.body = jsonString;
            // The PackageManager is carried inside the response so the success listener receives
            // it together with the body.
            updatesResponse.packageManager = mPackageManager;

            responseObj = Response.success(updatesResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stays null when decoding with the header charset throws UnsupportedEncodingException.
        return responseObj;
    }

}
