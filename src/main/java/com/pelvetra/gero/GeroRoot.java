/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.pelvetra.gero;

public final class GeroRoot {
}
