/*
 * Handle on a native list of Guid values: the public constructor makes and owns an empty one,
 * getCPtr gives its address for native calls (0 for null), and delete frees it only once.
 */
package com.calranor.playground;

public class GuidVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected GuidVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GuidVector obj) {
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
        PlaygroundJNI.delete_GuidVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GuidVector() {
    this(PlaygroundJNI.new_GuidVector(), true);
  }

}
