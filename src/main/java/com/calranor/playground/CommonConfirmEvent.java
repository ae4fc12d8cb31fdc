/*
 * Wraps a native display event that carries a single confirmed flag, with its own pointer beside
 * the upcast pointer held by DisplayEvent.
 */
package com.calranor.playground;

public class CommonConfirmEvent extends DisplayEvent {
  private long swigCPtr;

  protected CommonConfirmEvent(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.CommonConfirmEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CommonConfirmEvent obj) {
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
        PlaygroundJNI.delete_CommonConfirmEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called last so the base wrapper also zeroes its pointer, and because ownership was already
    // cleared above, nothing is freed twice.
    super.delete();
  }

  public CommonConfirmEvent(boolean confirmed) {
    this(PlaygroundJNI.new_CommonConfirmEvent(confirmed), true);
  }

}
