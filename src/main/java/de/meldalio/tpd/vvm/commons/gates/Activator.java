package de.meldalio.tpd.vvm.commons.gates;

/**
 * Is a Logical Gate acting as an endpoint,
 * which is connected to the Activable feedback interface.
 * It does not provide a result of the logical evaluation,
 * but sends its last result to the Activable implementation.
 */
public class Activator extends LogicGate {

  /**
   * Constructs an endpoint logic gate
   * which translates its activation state to an Activable implementation
   *
   * @param activable The implementation to call if the activation state changes.
   */
  public Activator(Activable activable) {
    // The gate starts inactive, so an initial false does nothing. Only a change to true triggers
    // activate().
    addObserver(new ActivableAdapter(activable));
  }

  /**
   * Publicly accessible, synchronized update of the activation state.
   *
   * @param active input value to evaluate
   */
  @Override
  public synchronized void ensureActivated(boolean active) {
    // Overridden to make the package-private base method public to callers outside the package.
    super.ensureActivated(active);
  }
}
