/*
 * Java base class for flow and session event handlers. The public constructor creates a native
 * object and connects it to this instance, so native code can call the On methods and reach a
 * subclass override. The ownership methods move the duty of freeing the native object between Java
 * and native code.
 */
package com.calranor.playground;

/**
 * Director: the SDK reports flow and session events to each handler registered with the EventsClient.
 */
public class EventHandlerInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected EventHandlerInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EventHandlerInterface obj) {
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
        PlaygroundJNI.delete_EventHandlerInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first, so delete only zeroes the pointer and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PlaygroundJNI.EventHandlerInterface_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.EventHandlerInterface_change_ownership(this, swigCPtr, true);
  }

  public EventHandlerInterface() {
    this(PlaygroundJNI.new_EventHandlerInterface(), true);
    // Must run after this(...) has stored the pointer, and it links the native object to this Java
    // instance.
    PlaygroundJNI.EventHandlerInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void OnFlowClosed(Flows flow, boolean canceled) {
    // A plain base instance uses the normal native entry, and any subclass uses the explicit
    // entry, which runs the base behaviour directly. This means a call to super.OnFlowClosed from
    // an override does not dispatch back to the override and loop, and the other three On methods
    // follow the same rule.
    if (getClass() == EventHandlerInterface.class) PlaygroundJNI.EventHandlerInterface_OnFlowClosed(swigCPtr, this, flow.swigValue(), canceled); else PlaygroundJNI.EventHandlerInterface_OnFlowClosedSwigExplicitEventHandlerInterface(swigCPtr, this, flow.swigValue(), canceled);
  }

  public void OnFlowClosing(Flows flow, boolean canceled) {
    if (getClass() == EventHandlerInterface.class) PlaygroundJNI.EventHandlerInterface_OnFlowClosing(swigCPtr, this, flow.swigValue(), canceled); else PlaygroundJNI.EventHandlerInterface_OnFlowClosingSwigExplicitEventHandlerInterface(swigCPtr, this, flow.swigValue(), canceled);
  }

  public void OnHardwareBack(Flows flow) {
    if (getClass() == EventHandlerInterface.class) PlaygroundJNI.EventHandlerInterface_OnHardwareBack(swigCPtr, this, flow.swigValue()); else PlaygroundJNI.EventHandlerInterface_OnHardwareBackSwigExplicitEventHandlerInterface(swigCPtr, this, flow.swigValue());
  }

  public void OnLogoutSucceeded() {
    if (getClass() == EventHandlerInterface.class) PlaygroundJNI.EventHandlerInterface_OnLogoutSucceeded(swigCPtr, this); else PlaygroundJNI.EventHandlerInterface_OnLogoutSucceededSwigExplicitEventHandlerInterface(swigCPtr, this);
  }

}
