/*
 * Exposes an Android Bundle through the Extras interface, with typed getters and putters that
 * delegate straight to it. A null bundle is replaced by an empty one, so every call has a bundle
 * to work on, and nested bundles come back wrapped the same way.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Wraps a bundle.
 */
public final class BundleWrapper implements Extras {
  
  private final Bundle bundle;
  
  public BundleWrapper(Bundle bundle){
    // Substituting an empty Bundle keeps later calls from failing on null.
    this.bundle = bundle==null ? new Bundle() : bundle;
  }
  
  public final Bundle getBundle(){
    return bundle;
  }

  public final boolean hasKey(String key) {
    return bundle.containsKey(key);
  }

  public final int getInt(String key) {
    return bundle.getInt(key);
  }

  public final String getString(String key) {
    return bundle.getString(key);
  }

  public final Serializable getSerializable(String key) {
    return bundle.getSerializable(key);
  }

  public final Object getObject(String key) {
    return bundle.get(key);
  }

  /**
   * isDefaultValue is returned when the key is absent or is not a boolean.
   */
  public final boolean getBoolean(String key, boolean isDefaultValue) {
    return bundle.getBoolean(key, isDefaultValue);
  }

  /**
   * A missing nested key gives a wrapper around a new empty bundle rather than null.
   */
  public final BundleWrapper getNestedBundle(String key) {
    return new BundleWrapper(bundle.getBundle(key));
  }
  
  public final void putString(String key, String value) {
    bundle.putString(key, value);
  }

  public final void putSerializable(String key, Serializable value) {
    bundle.putSerializable(key, value);
  }

  public final void putBoolean(String key, boolean value) {
    bundle.putBoolean(key, value);
  }

  public final void putInt(String key, int value) {
    bundle.putInt(key, value);
  }

  /**
   * A saved-state bundle names no activity, so both names are null.
   */
  public final String getTargetName() {
    return null;
  }

  public final String getClassName() {
    return null;
  }

  public final Iterator<String> keyIterator() {
    return bundle.keySet().iterator();
  }

  public final Object get(String key) {
    return bundle.get(key);
  }
}
