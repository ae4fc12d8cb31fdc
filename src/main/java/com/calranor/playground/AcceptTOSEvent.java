/*
 * Wraps a native display event that records whether terms were accepted, keeping its own pointer
 * next to the upcast pointer held by DisplayEvent.
 */
package com.calranor.playground;

public class AcceptTOSEvent extends DisplayEvent {
  private long swigCPtr;

  protected AcceptTOSEvent(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.AcceptTOSEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AcceptTOSEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the inherited ownership flag first makes super.delete only zero the base
        // pointer instead of freeing the same object a second time.
        swigCMemOwn = false;
        PlaygroundJNI.delete_AcceptTOSEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AcceptTOSEvent(boolean accepted) {
    this(PlaygroundJNI.new_AcceptTOSEvent(accepted), true);
  }

}
