package de.meldalio.tpd.vvm.commons.gates;

import java.util.Arrays;
import java.util.List;

/**
 * Is a Logical Gate acting as a multi entry AND operator.
 * The output of this gate is always <b>true</b>, if all inputs are <b>true</b>.
 * If at least one input is <b>false</b>, the output of this gate is false as well.
 * <p/>
 * Therefore, this class is a convenient helper to implement more complex logical relations.
 */
public class AndGate extends MultiGate {

  /**
   * The varargs constructor passes a list backed by the given array.
   */
  List<LogicInput> inputs;

  public AndGate(LogicInput... inputs) {
    this(Arrays.asList(inputs));
  }

  public AndGate(List<LogicInput> inputs) {
    this.inputs = inputs;
    for (LogicInput input : inputs) {
      observeInput(input);
    }
  }

  @Override
  boolean evaluate() {
    for (LogicInput input : inputs) {
      if (!input.isActive()) {
        return false;
      }
    }
    return true;
  }
}
