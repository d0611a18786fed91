/*
 * Declares an empty public class with no fields or methods.
 */
package de.meldalio.tpd.vvm.audio.recorder.wav;

public class WaveCutting {
}
