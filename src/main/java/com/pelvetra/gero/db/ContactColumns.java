/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvetra.gero.db;

public final class ContactColumns {
}
