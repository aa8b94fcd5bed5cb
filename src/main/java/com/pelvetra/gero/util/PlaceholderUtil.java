/*
 * Declares an empty package-private final class with no members.
 */
package com.pelvetra.gero.util;

final class PlaceholderUtil {

}
