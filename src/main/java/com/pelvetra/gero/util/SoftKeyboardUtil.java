/*
 * Shows or hides the on-screen keyboard for a given view through the activity's
 * InputMethodManager.
 */
package com.pelvetra.gero.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {

    public static void showSoftKeyboard(Activity act, View v) {
        ((InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * SHOW_FORCED asks for the keyboard to stay up until it is hidden explicitly, unlike the
     * implicit request above.
     */
    public static void showSoftKeyboardForced(Activity act, View v) {
        ((InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Activity act, View v) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Flags 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
