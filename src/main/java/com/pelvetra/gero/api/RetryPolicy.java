/*
 * Decides, for the Apache HTTP client, whether a failed request should be tried again, using the
 * attempt count, two fixed sets of exception types and whether the request was already sent. It
 * pauses before each retry it allows.
 */
package com.pelvetra.gero.api;

import android.os.SystemClock;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public final class RetryPolicy implements HttpRequestRetryHandler {

  private int maxRetries;
  /** The handler of the request in flight (http/CTMRestClient shares one policy over its requests). */
  private AsyncHttpResponseHandler responseHandler;

  public RetryPolicy(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
    this.responseHandler = responseHandler;
  }

  public static void checkInitialized() {
  }

  public static void checkSession() {
  }

  /**
   * Matching uses isInstance, so subclasses count too; for example ConnectException, a subclass of
   * SocketException, is retryable.
   */
  private static HashSet retryableExceptions = new HashSet();
  static {
    retryableExceptions.add(org.apache.http.NoHttpResponseException.class);
    retryableExceptions.add(java.net.UnknownHostException.class);
    retryableExceptions.add(java.net.SocketException.class);
  }

  private static HashSet fatalExceptions = new HashSet();
  static {
    fatalExceptions.add(java.io.InterruptedIOException.class);
    fatalExceptions.add(javax.net.ssl.SSLException.class);
  }

  private static boolean containsMatch(HashSet exceptionTypes, Throwable e) {
    Iterator iterator = exceptionTypes.iterator();
    while (iterator.hasNext()) {
      Class type = (Class)iterator.next();
      if (type.isInstance(e)) {
        return true;
      }
    }
    return false;
  }
  @Override
  public final boolean retryRequest(IOException exception, int n, HttpContext context) {

    // A missing HTTP_REQ_SENT attribute counts as not sent.
    Boolean b = (Boolean)context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
    boolean sent = (b != null && b.booleanValue()) ? true : false;
    boolean retry = true;

    // The checks run in this order: past the limit, fatal type, then an unlisted type after
    // sending. With maxRetries 5, attempt 6 stops; an UnknownHostException on attempt 2 retries;
    // any other IOException retries only if the request was not yet sent. The fatal check comes
    // first, so a SocketTimeoutException, being an InterruptedIOException, is never retried.
    if (n > maxRetries) {
      retry = false;
    }
    else if (containsMatch(fatalExceptions, exception)) {
      retry = false;
    }
    else if (!containsMatch(retryableExceptions, exception)) {
      if (sent) {
        retry = false;
      }
    }
    // Wait before the next attempt
    if (retry) {
      SystemClock.sleep(1500);
    }

    return retry;
  }
}
