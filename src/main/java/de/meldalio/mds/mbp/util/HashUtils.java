/*
 * Declares an empty utility class with no fields or methods.
 */
package de.meldalio.mds.mbp.util;

public class HashUtils {
}
