/*
 * Polled like the string future but with no result to read: IsAvailable tells whether the call has
 * finished, then HasSucceeded or HasFailed the outcome, and GetError the details of a failure.
 * delete frees the native future only when this wrapper owns it, and clears the ownership flag
 * first so the finalizer cannot free it again.
 */
package com.calranor.playground;

/**
 * The result of an asynchronous SDK call that gives no value. It becomes available on an SDK tick.
 */
public class FutureVoid {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FutureVoid(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FutureVoid obj) {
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
        PlaygroundJNI.delete_FutureVoid(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean IsAvailable() {
    return PlaygroundJNI.FutureVoid_IsAvailable(swigCPtr, this);
  }

  public boolean HasSucceeded() {
    return PlaygroundJNI.FutureVoid_HasSucceeded(swigCPtr, this);
  }

  public boolean HasFailed() {
    return PlaygroundJNI.FutureVoid_HasFailed(swigCPtr, this);
  }

  public ErrorDetails GetError() {
    long cPtr = PlaygroundJNI.FutureVoid_GetError(swigCPtr, this);
    return (cPtr == 0) ? null : new ErrorDetails(cPtr, false);
  }

}
