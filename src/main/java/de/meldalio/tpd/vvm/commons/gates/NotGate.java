package de.meldalio.tpd.vvm.commons.gates;

/**
 * Is a Logical Gate acting as a single entry NOT operator.
 * The output of this gate is always <b>false</b>, if the input is <b>true</b>.
 * If the input is <b>false</b>, the output of this gate is <b>true</b>.
 * <p/>
 * Therefore, this class is a convenient helper to implement more complex logical relations.
 */
public class NotGate extends MultiGate {
  /**
   * Assigned and observed by the constructor.
   */
  LogicInput input;

  public NotGate(LogicInput input) {
    this.input = input;
    observeInput(input);
  }

  @Override
  boolean evaluate() {
    return !input.isActive();
  }
}
