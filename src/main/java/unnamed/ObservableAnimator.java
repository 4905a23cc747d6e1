/*
 * Abstract animation base that keeps an optional list of start, end, cancel and repeat listeners
 * and can copy itself; subclasses implement seeking. clone and copy return a shallow clone whose
 * listener list is a new list holding the same listeners.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ObservableAnimator implements Cloneable {
  
  public static interface Listener {
    void onStart(ObservableAnimator animation);
    void onEnd(ObservableAnimator animation);
    void onCancel(ObservableAnimator animation);
    void onRepeat(ObservableAnimator animation);
  }
  /**
   * Null while empty: the list is created on the first add and dropped when the last listener is
   * removed.
   */
  ArrayList<Listener> listeners = null;
  
  public abstract ObservableAnimator seekTo(long seekTimeMillis);

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  public void onBegin() {}
  public void onFinish() {}

  public final void addListener(Listener listener) {
    if (listeners == null) {
      listeners = new ArrayList<Listener>();
    }
    listeners.add(listener);
  }

  public final void removeListener(Listener listener) {
    if (listeners == null) {
      return;
    }
    listeners.remove(listener);
    if (listeners.size() == 0) {
      listeners = null;
    }
  }

  public ObservableAnimator copy() {
    try {
      ObservableAnimator anim = (ObservableAnimator) super.clone();
      if (listeners != null) {
        ArrayList<Listener> oldListeners = listeners;
        anim.listeners = new ArrayList<Listener>();
        int numListeners = oldListeners.size();
        for (int i = 0; i < numListeners; ++i) {
          anim.listeners.add(oldListeners.get(i));
        }
      }
      return anim;
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so super.clone() is not expected to throw here.
      throw new AssertionError();
    }
  }
}
