/*
 * Enumerates a three-valued flag: true, false, or unknown when undetermined.
 */
package de.meldalio.tpd.vvm.commons.utils;

public enum ThreeState
{
   TRUE,
   FALSE,
   UNKNOWN
}
