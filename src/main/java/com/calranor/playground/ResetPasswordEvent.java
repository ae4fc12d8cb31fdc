/*
 * Display event that asks for a password reset for the given email: the public constructor passes
 * the string to native code and owns the event it makes, and delete frees it before DisplayEvent's
 * own delete runs.
 */
package com.calranor.playground;

public class ResetPasswordEvent extends DisplayEvent {
  private long swigCPtr;

  protected ResetPasswordEvent(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.ResetPasswordEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ResetPasswordEvent obj) {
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
        PlaygroundJNI.delete_ResetPasswordEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ResetPasswordEvent(String email) {
    this(PlaygroundJNI.new_ResetPasswordEvent(email), true);
  }

}
