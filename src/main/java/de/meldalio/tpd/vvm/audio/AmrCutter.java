package de.meldalio.tpd.vvm.audio;

import de.meldalio.tpd.vvm.audio.recorder.Cutter;

// Null cutter for AMR files.
class AmrCutter implements Cutter{
}
