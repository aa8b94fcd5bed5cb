/*
 * Declares an empty utility class; it has no fields or methods.
 */
package com.pelvetra.gero.util;

public class CTMAnalytics {
}
