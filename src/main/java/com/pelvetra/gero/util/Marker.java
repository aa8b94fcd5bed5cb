/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.pelvetra.gero.util;

public interface Marker {

}
