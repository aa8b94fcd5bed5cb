/*
 * Declares no methods; the autocomplete view reports its events through its nested
 * BubbleEventListener instead.
 */
package com.pelvetra.gero.util;

public interface BubbleAutoCompleteListener {

}
