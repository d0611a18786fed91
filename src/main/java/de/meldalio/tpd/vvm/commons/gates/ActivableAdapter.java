package de.meldalio.tpd.vvm.commons.gates;

/**
 * Enables possible structures for logical gates to be more focused on its logical functionality.
 */
public class ActivableAdapter implements ChangeObserver {

  private final Activable mActivable;

  public ActivableAdapter(Activable activable) {
    mActivable = activable;
  }

  /**
   * LogicGate notifies only on real transitions, so activate() and deactivate() calls alternate.
   */
  @Override
  public void onOutputChanged(boolean active) {
    if (active) {
      mActivable.activate();
    } else {
      mActivable.deactivate();
    }
  }
}
