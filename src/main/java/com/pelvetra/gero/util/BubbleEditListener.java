package com.pelvetra.gero.util;

/**
 * Called from both BubbleEditText.onKeyDown and BubbleEditConnection, the hardware and
 * soft-keyboard paths.
 */
public interface BubbleEditListener {
    /**
     * Called when the user presses Backspace while the text field is empty.
     */
    void onEmptyBackspace();
}
