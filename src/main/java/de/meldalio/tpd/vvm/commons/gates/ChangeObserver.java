/*
 * Callback that receives a gate's new output each time it flips.
 */
package de.meldalio.tpd.vvm.commons.gates;

public interface ChangeObserver {

  void onOutputChanged(boolean active);
}
