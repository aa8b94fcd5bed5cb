/*
 * Attached to the search results list: on each scroll state change it clears the search field's
 * focus and asks the input method manager to hide the keyboard for that field's window. onScroll
 * is empty, so the scroll position itself never matters.
 */
package com.pelvetra.gero.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

final class ScrollHideKeyboardListener implements AbsListView.OnScrollListener {
    final ContactPickerFragment picker;

    ScrollHideKeyboardListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.picker.searchEditText.clearFocus();
        ((InputMethodManager) this.picker.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.picker.searchEditText.getWindowToken(), 0);
        ((InputMethodManager) this.picker.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.picker.searchEditText.getWindowToken(), 0);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
