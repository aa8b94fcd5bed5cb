package com.pelvetra.gero.util;

/**
 * Declares no fields or methods.
 */
final class EmptyHolder {
}
