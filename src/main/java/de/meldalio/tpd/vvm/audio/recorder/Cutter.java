/*
 * Declares no methods, so a class can implement it without adding any code.
 */
package de.meldalio.tpd.vvm.audio.recorder;

public interface Cutter
{
}
