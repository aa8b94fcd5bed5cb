package com.pelvetra.gero.util;

/**
 * Declares no methods; ClearableEditText stores it but calls nothing.
 */
public interface ClearableEditTextListener {
}
