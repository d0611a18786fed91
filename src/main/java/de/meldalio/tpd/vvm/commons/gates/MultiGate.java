package de.meldalio.tpd.vvm.commons.gates;

/**
 * Is a Logical Gate that evaluates the state on input changes.
 */
public abstract class MultiGate extends LogicGate {

  /**
   * The reported value is ignored, because the output depends on all inputs and is re-evaluated
   * from them.
   */
  private final ChangeObserver inputObserver = new ChangeObserver() {
    @Override
    public void onOutputChanged(boolean active) {
      onInputChanged();
    }
  };

  void observeInput(LogicInput input) {
    input.addObserver(inputObserver);
  }

  /**
   * @return the result should the gates inputs result in, including "no inputs".
   */
  abstract boolean evaluate();

  private void onInputChanged() {
    ensureActivated(evaluate());
  }
}
