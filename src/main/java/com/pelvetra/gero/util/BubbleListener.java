package com.pelvetra.gero.util;

/**
 * Declares no methods; setting one only enables key consumption.
 */
public interface BubbleListener {
}
