/*
 * Wraps one shared AsyncHttpClient, configured once with timeouts and a RetryPolicy, behind static
 * methods that send GET, form POST and DELETE-with-body requests. When a method is given an auth
 * token, it puts that token unchanged into an Authorization header. GET and DELETE requests that
 * need custom headers are built by hand and sent through the Client subclass, while the rest use
 * the library's own get and post. The request methods return at once and report only through the
 * supplied response handler.
 */
package com.pelvetra.gero.api;

import android.content.Context;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

public class ApiClient {

  public static final String TAG = ApiClient.class.getCanonicalName();

  private static Client httpClient = new Client();
  /**
   * This is the one retry policy attached to the client, so every request here shares its limit,
   * and setMaxRetries on the instance from getRetryHandler changes it for all later requests.
   */
  private static RetryPolicy retryHandler = new RetryPolicy(AppConfig.retryLimit);

  // Apply the configured timeouts and the retry policy to the shared client
  static {
    // This block runs after the two field initializers above because static initializers run in
    // textual order, so httpClient is already set. One timeout value covers waiting for a pooled
    // connection, connecting and reading.
    int timeout = AppConfig.timeoutMs;
    HttpParams httpParams = httpClient.getHttpClient().getParams();
    ConnManagerParams.setTimeout(httpParams, timeout);
    HttpConnectionParams.setSoTimeout(httpParams, timeout);
    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);

    // The cast relies on AsyncHttpClient's underlying client being a DefaultHttpClient, which is
    // the type that accepts a retry handler.
    DefaultHttpClient defaultClient = (DefaultHttpClient)httpClient.getHttpClient();
    defaultClient.setHttpRequestRetryHandler(retryHandler);
  }

  public static RetryPolicy getRetryHandler() {
    return retryHandler;
  }

  static String toHex(byte[] bytes) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each byte
      // yields exactly two lowercase digits: byte 0x0a gives 10 + 256 = 266, then "10a", then
      // "0a".
      buffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
    }
    return buffer.toString();
  }

  public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();
    // The parameters are appended to the URL as a query string, and false skips the library's URL
    // encoding step.
    httpClient.sendRequest((DefaultHttpClient)httpClient.getHttpClient(), httpClient.getHttpContext(), new HttpGet(AsyncHttpClient.getUrlWithQueryString(false, url, params)), null, responseHandler, null);
  }

  public static void postForm(String url, String authToken, RequestParams formData, AsyncHttpResponseHandler responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };
    httpClient.post(null, url, headers, formData, "application/x-www-form-urlencoded", responseHandler);
  }

  public static AsyncHttpClient getHttpClient() {
    return httpClient;
  }
  public static void getWithSession(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();
    httpClient.get(url, params, responseHandler);
  }
  public static void getWithAuth(String url, String authToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };

    HttpUriRequest request = new HttpGet(AsyncHttpClient.getUrlWithQueryString(false, url, params));
    request.setHeaders(headers);
    httpClient.sendRequest((DefaultHttpClient)httpClient.getHttpClient(), httpClient.getHttpContext(), request, null, responseHandler, null);
  }
  public static void postWithOptionalAuth(String url, String authToken, RequestParams formData, AsyncHttpResponseHandler responseHandler) {
    RetryPolicy.checkSession();

    // With a token, the post carries it as an Authorization header and passes no content type;
    // without one, the plain post sends no Authorization header.
    if (authToken != null) {
      Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };
      httpClient.post(null, url, headers, formData, null, responseHandler);
    }
    else {
      httpClient.post(url, formData, responseHandler);
    }
  }

  public static void deleteWithBody(String url, String authToken, RequestParams formData, AsyncHttpResponseHandler responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };

    HttpDeleteWithBody request = new HttpDeleteWithBody(url);
    if (formData != null) {
      // With null formData the DELETE goes out with no body; if building the entity fails,
      // paramsToEntity has already reported that failure to the handler.
      request.setEntity(Client.paramsToEntity(formData, responseHandler));
    }
    request.setHeaders(headers);
    httpClient.sendRequest((DefaultHttpClient)httpClient.getHttpClient(), httpClient.getHttpContext(), request, "application/json", responseHandler, null);
  }

  /**
   * The shared AsyncHttpClient, opened up so that the methods above can send a request they built
   * themselves and turn parameters into a request body.
   */
  private static class Client extends AsyncHttpClient {

    @Override
    public RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
      return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }

    static HttpEntity paramsToEntity(RequestParams params, ResponseHandlerInterface responseHandler) {
      try {
        // Any Throwable raised while building the body becomes a failure callback with status 0
        // and no headers or body, and null is returned to the caller.
        return params.getEntity(responseHandler);
      } catch (Throwable t) {
        responseHandler.sendFailureMessage(0, null, null, t);
        return null;
      }
    }
  }

  /** A DELETE request that carries a body, which HttpDelete cannot. */
  private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    HttpDeleteWithBody(String url) {
      // URI.create throws IllegalArgumentException for a malformed URL before anything is sent.
      setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
      return "DELETE";
    }
  }
}
