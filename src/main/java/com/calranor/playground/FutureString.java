/*
 * Polled result of a native asynchronous call that ends in a string: IsAvailable says whether it
 * has finished, HasSucceeded and HasFailed tell the outcome, GetError gives the failure's details
 * and GetResult the string. There is no public constructor; instances come through the protected
 * one.
 */
package com.calranor.playground;

public class FutureString {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FutureString(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FutureString obj) {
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
        PlaygroundJNI.delete_FutureString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean IsAvailable() {
    return PlaygroundJNI.FutureString_IsAvailable(swigCPtr, this);
  }

  public boolean HasSucceeded() {
    return PlaygroundJNI.FutureString_HasSucceeded(swigCPtr, this);
  }

  public boolean HasFailed() {
    return PlaygroundJNI.FutureString_HasFailed(swigCPtr, this);
  }

  public ErrorDetails GetError() {
    long cPtr = PlaygroundJNI.FutureString_GetError(swigCPtr, this);
    // A zero address gives null, so a caller tests for null before reading the error.
    return (cPtr == 0) ? null : new ErrorDetails(cPtr, false);
  }

  public String GetResult() {
    return PlaygroundJNI.FutureString_GetResult(swigCPtr, this);
  }

}
