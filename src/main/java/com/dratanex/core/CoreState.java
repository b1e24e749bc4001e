package com.dratanex.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of state objects, one per class. sync() writes each persistent dirty
 * object as JSON under its class name; get() reads such an object back when it is not in memory
 * yet, so it survives a restart of the process.
 */
public class CoreState {

  private final SharedPreferences store;
  private final Gson gson = new Gson();
  private final Map<Class<?>, Object> objects = new HashMap<>();

  CoreState(SharedPreferences store) {
    this.store = store;
  }

  /** The stored object of the given class, or null when there is none */
  public synchronized <T> T get(Class<T> key) {
    Object value = objects.get(key);
    if (value == null && store.contains(key.getName())) {
      value = gson.fromJson(store.getString(key.getName(), null), key);
      objects.put(key, value);
    }
    return key.cast(value);
  }

  public synchronized <T> void set(Class<T> key, T value) {
    objects.put(key, value);
  }

  /** Drops every object, the persisted copies included */
  public synchronized void clear() {
    objects.clear();
    store.edit().clear().apply();
  }

  /** Persists the objects that are persistent and dirty, and marks them clean */
  public synchronized void sync() {
    SharedPreferences.Editor editor = store.edit();
    for (Map.Entry<Class<?>, Object> entry : objects.entrySet()) {
      if (entry.getValue() instanceof DirtyableCoreObject) {
        DirtyableCoreObject object = (DirtyableCoreObject) entry.getValue();
        if (object.isPersistent() && object.isDirty()) {
          editor.putString(entry.getKey().getName(), gson.toJson(object));
          object.clean();
        }
      }
    }
    editor.apply();
  }
}
