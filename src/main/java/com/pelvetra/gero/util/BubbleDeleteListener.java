package com.pelvetra.gero.util;

/**
 * Called on delete with empty BubbleEditText text; may fire repeatedly.
 */
public interface BubbleDeleteListener {

	void onDelete();
}
