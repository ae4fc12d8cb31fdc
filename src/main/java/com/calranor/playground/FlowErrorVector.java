/*
 * Native list of FlowError values seen from Java: the public constructor makes and owns an empty
 * list, size and get read it and add appends; delete frees the list only when this wrapper owns
 * it.
 */
package com.calranor.playground;

public class FlowErrorVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FlowErrorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FlowErrorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FlowErrorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FlowErrorVector() {
    this(PlaygroundJNI.new_FlowErrorVector(), true);
  }

  public long size() {
    return PlaygroundJNI.FlowErrorVector_size(swigCPtr, this);
  }

  public FlowError get(int i) {
    // The returned FlowError does not own its element, so deleting it leaves the list unchanged.
    return new FlowError(PlaygroundJNI.FlowErrorVector_get(swigCPtr, this, i), false);
  }

  public void add(FlowError x) {
    PlaygroundJNI.FlowErrorVector_add(swigCPtr, this, FlowError.getCPtr(x), x);
  }

}
