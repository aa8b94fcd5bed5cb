/*
 * Attached to the main contacts list: on each scroll state change it clears the search field's
 * focus and hides the soft keyboard using that field's window token. Scroll position updates are
 * ignored.
 */
package com.pelvetra.gero.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

final class ScrollClearFocusListener implements AbsListView.OnScrollListener {
    final ContactPickerFragment picker;

    ScrollClearFocusListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.picker.searchEditText.clearFocus();
        ((InputMethodManager) this.picker.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.picker.searchEditText.getWindowToken(), 0);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
