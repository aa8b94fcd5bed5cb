package com.pelvetra.gero.api;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.a.j;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static front for all API calls. Every request runs on one shared client whose timeouts and retry
 * handler are set once, when the class loads.
 */
public class ApiClient {

  public static final String TAG = ApiClient.class.getCanonicalName();

  private static com.loopj.android.a.a_2 httpClient = new com.loopj.android.a.a_2();
  private static RetryPolicy retryHandler = new RetryPolicy(AppConfig.retryLimit);

  // Apply the configured timeouts and the retry policy to the shared client
  static {
    // One value, in milliseconds, serves as the pool wait, read and connect timeout alike.
    int timeout = AppConfig.timeoutMs;
    HttpParams httpParams = httpClient.a.getParams();
    ConnManagerParams.setTimeout(httpParams, timeout);
    HttpConnectionParams.setSoTimeout(httpParams, timeout);
    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);

    // The cast requires the wrapped client to be a DefaultHttpClient; anything else makes class
    // initialisation fail.
    DefaultHttpClient defaultClient = (DefaultHttpClient)httpClient.a;
    defaultClient.setHttpRequestRetryHandler(retryHandler);
  }

  public static RetryPolicy getRetryHandler() {
    return retryHandler;
  }

  /**
   * Each byte becomes a zero-padded lowercase pair. Adding 0x100 forces three hex digits and
   * substring(1) drops the first, so 0x0a gives "10a" and then "0a", while -1 masks to 255 and
   * gives "ff". An empty array gives "".
   */
  static String toHex(byte[] bytes) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      buffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
    }
    return buffer.toString();
  }

  public static void get(String url, j params, com.loopj.android.a.f responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();
    httpClient.a(httpClient.a, httpClient.b, new HttpGet(com.loopj.android.a.a_2.a(url, params)), null, responseHandler);
  }

  public static void postForm(String url, String authToken, j formData, com.loopj.android.a.f responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    // The token is used verbatim as the Authorization value; no scheme prefix is added.
    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };
    httpClient.a(url, headers, formData, "application/x-www-form-urlencoded", responseHandler);
  }

  public static com.loopj.android.a.a_2 getHttpClient() {
    return httpClient;
  }
  public static void getWithSession(String url, j params, com.loopj.android.a.f responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();
    httpClient.a(url, params, responseHandler);
  }
  public static void getWithAuth(String url, String authToken, j params, com.loopj.android.a.f responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };

    HttpUriRequest request = new HttpGet(com.loopj.android.a.a_2.a(url, params));
    request.setHeaders(headers);
    httpClient.a(httpClient.a, httpClient.b, request, null, responseHandler);
  }
  /**
   * A null token sends no Authorization header. Unlike the other methods, only checkSession runs
   * first.
   */
  public static void postWithOptionalAuth(String url, String authToken, j formData, com.loopj.android.a.f responseHandler) {
    RetryPolicy.checkSession();

    if (authToken != null) {
      Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };
      httpClient.a(url, headers, formData, null, responseHandler);
    }
    else {
      httpClient.a(url, formData, responseHandler);
    }
  }

  public static void postJson(String url, String authToken, j jsonData, com.loopj.android.a.f responseHandler) {
    retryHandler.checkInitialized();
    retryHandler.checkSession();

    Header[] headers = new Header[] { new BasicHeader("Authorization", authToken) };

    com.loopj.android.a.i request = new com.loopj.android.a.i(url);
    // Null data leaves the request without a body.
    if (jsonData != null) {
      request.setEntity(com.loopj.android.a.a_2.a(jsonData));
    }
    request.setHeaders(headers);
    httpClient.a(httpClient.a, httpClient.b, request, "application/json", responseHandler);
  }
}
