package de.meldalio.tpd.vvm.audio;

import de.meldalio.tpd.vvm.audio.recorder.Cutter;

/**
 * Null Cutter for WAV files.
 */
class WavCutter implements Cutter {

}
