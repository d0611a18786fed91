package de.meldalio.tpd.vvm.commons.gates;

/**
 * This interface defines possible methods for observation of a logical input, like operators, pins or other gates.
 */
public interface LogicInput {

  /**
   * Observers learn about later changes only, not the state at the time they are added.
   */
  boolean addObserver(ChangeObserver observer);

  boolean isActive();
}
