/*
 * Public class with no fields, methods or constructors beyond the default.
 */
package de.meldalio.tpd.vvm.commons.preference;

public class BooleanPreference {
}
