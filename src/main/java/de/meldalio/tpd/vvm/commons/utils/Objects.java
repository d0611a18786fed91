/*
 * Declares an empty public utility class with no members or behavior.
 */
package de.meldalio.tpd.vvm.commons.utils;

public class Objects
{
}
