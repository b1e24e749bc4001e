package com.dratanex.core;

/**
 * A state object that records whether it changed since it was last stored. Only objects that
 * report isPersistent() are written by CoreState.sync().
 */
public abstract class DirtyableCoreObject {

  /** Transient, so the flag is not stored with the object */
  private transient boolean dirty;

  public void dirty() {
    dirty = true;
  }

  public void clean() {
    dirty = false;
  }

  boolean isDirty() {
    return dirty;
  }

  public boolean isPersistent() {
    return false;
  }
}
