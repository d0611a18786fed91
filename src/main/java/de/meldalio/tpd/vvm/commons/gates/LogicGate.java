package de.meldalio.tpd.vvm.commons.gates;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for all logical gates without inputs. Must be subclassed, because the output
 * evaluation is not provided.
 * <p/>
 * This class provides a base for implementation of different logic gates.
 * Keeps track of the last output value, notifies observer on change.
 * Provides the synchronized method to update the gate.
 */
public abstract class LogicGate implements LogicInput {

  /**
   * Every gate starts inactive; observers are not told about this initial state.
   */
  private boolean active = false;
  /**
   * Copy-on-write lets observers be added while a notification is iterating; that loop keeps using
   * its snapshot.
   */
  private final List<ChangeObserver> outputChangeListeners = new CopyOnWriteArrayList<>();

  public boolean addObserver(ChangeObserver observer) {
    return outputChangeListeners.add(observer);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  /**
   * Needs to be called on any result change of the gates, that directly changes the state of this gate.
   *
   * @param hasActiveInputs Calculated result state of linked inputs.
   */
  synchronized void ensureActivated(boolean hasActiveInputs) {
    // Notifies only on a transition; repeating the current value does nothing. Observers run while
    // this gate's lock is held.
    if (!active && hasActiveInputs) {
      active = true;
      notifyOutputChange(true);
    } else if (active && !hasActiveInputs) {
      active = false;
      notifyOutputChange(false);
    }
  }

  private void notifyOutputChange(boolean newActive) {
    for (ChangeObserver outputListener : outputChangeListeners) {
      outputListener.onOutputChanged(newActive);
    }
  }
}
