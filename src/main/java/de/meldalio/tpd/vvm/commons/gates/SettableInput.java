package de.meldalio.tpd.vvm.commons.gates;

/**
 * A direct implementation of logical input which can be set manually.
 * The output of this gate is always the provided input state.
 * <p/>
 * Therefore, this class is a convenient way to provide a simple linked state to the whole gate logic,
 * which is able to manually update the state. Can also be used as on/off switch of this particular linked logical state.
 */
public class SettableInput extends LogicGate {

  /**
   * Setting the current value again notifies no one; only real changes reach observers.
   */
  public void setActive(boolean newState) {
    ensureActivated(newState);
  }
}
