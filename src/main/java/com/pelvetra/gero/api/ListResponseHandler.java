/*
 * Response handler that keeps a list given by its caller and overrides no callbacks.
 */
package com.pelvetra.gero.api;

import java.util.ArrayList;

public class ListResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

  private ArrayList items;

  public ListResponseHandler(ArrayList list) {
    this.items = list;
  }
}
