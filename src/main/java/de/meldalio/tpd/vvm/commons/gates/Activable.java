package de.meldalio.tpd.vvm.commons.gates;

/**
 * Implements possible feedback methods for a logic gate chain.
 */
public interface Activable {

  /** Called when resulting input is considered true. */
  void activate();

  /** Called when resulting input is considered false. */
  void deactivate();
}
